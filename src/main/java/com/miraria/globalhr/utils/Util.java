/*
 * Static helpers for the React Native bridge: the device's ANDROID_ID setting, conversion of
 * org.json objects into React Native maps and arrays, and a string resource looked up in a chosen
 * language. The JSON conversion works recursively, with convertJsonToMap and convertJsonToArray
 * calling each other for nested objects and arrays.
 */
package com.miraria.globalhr.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

public class Util {

    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The JSON object as a map for JavaScript; numbers become doubles, as JavaScript has no other.
     */
    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            // Nested objects and arrays recurse; booleans keep their type, and any other value,
            // such as a string, is stored as its toString text.
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value != JSONObject.NULL) {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    private static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else {
                // Only nested objects are converted; every other element, including nested arrays,
                // numbers, booleans and JSONObject.NULL, is pushed as its text, so [1, true, null]
                // arrives as ["1", "true", "null"].
                array.pushString(value.toString());
            }
        }
        return array;
    }

    /**
     * The string resource in the given language, whatever the context's own language.
     */
    public static String getStringByLocal(Context context, int resId, String languageCode) {
        // Works on a copy of the configuration, so the context's own resources keep their language
        // and only the derived context uses the new locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(languageCode));
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }
}
