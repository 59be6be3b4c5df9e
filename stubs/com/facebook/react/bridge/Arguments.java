// Stand-in for React Native's Arguments: makes the maps and arrays passed to JavaScript.
package com.facebook.react.bridge;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * React Native's Arguments has no toJson; here it backs WritableNativeArray.toString, quoting
 * strings and writing other values through String.valueOf.
 */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    static String toJson(Map<String, Object> values) {
        StringBuilder json = new StringBuilder("{");
        Iterator<Map.Entry<String, Object>> entries = values.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Object> entry = entries.next();
            json.append(JSONObject.quote(entry.getKey())).append(':').append(toJsonValue(entry.getValue()));
            if (entries.hasNext()) json.append(',');
        }
        return json.append('}').toString();
    }

    static String toJson(List<Object> values) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) json.append(',');
            json.append(toJsonValue(values.get(i)));
        }
        return json.append(']').toString();
    }

    private static String toJsonValue(Object value) {
        if (value instanceof String) return JSONObject.quote((String) value);
        return String.valueOf(value);
    }
}
