package com.miraria.globalhr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.garteno.utilities.utils.OSSetting;

/**
 * Keeps the language the user picked in the app and applies it to contexts. It runs before
 * Preferences.init, so it opens the same preferences file itself; an empty language, as after
 * logout, falls back to the device's language.
 */
public class LocaleManager {

    private final SharedPreferences preferences;

    public LocaleManager(Context context) {
        preferences = context.getSharedPreferences(Preferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getLanguage() {
        String language = preferences.getString(Preferences.KEY_LANGUAGE, "");
        if (TextUtils.isEmpty(language)) {
            language = Resources.getSystem().getConfiguration().locale.getLanguage();
        }
        return language;
    }

    public Context setLocale(Context context) {
        return updateResources(context, getLanguage());
    }

    public Context setNewLocale(Context context, String language) {
        preferences.edit().putString(Preferences.KEY_LANGUAGE, language).commit();
        return updateResources(context, language);
    }

    private Context updateResources(Context context, String language) {
        OSSetting.setConfigurationLanguage(context, language);
        return context.createConfigurationContext(context.getResources().getConfiguration());
    }
}
