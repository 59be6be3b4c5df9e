package com.module.hanbiro.punchsupport.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The punch library's settings, kept in their own SharedPreferences file.
 */
public class PunchPreferences {

    private static final String PREFERENCES_NAME = "punch_preferences";
    private static final String KEY_PREVIOUS_MOCK_LOCATION = "KEY_PREVIOUS_MOCK_LOCATION";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Set once a mock location was seen; false until then.
     */
    public static boolean isPreviousMockLocation() {
        return preferences.getBoolean(KEY_PREVIOUS_MOCK_LOCATION, false);
    }

    public static void setPreviousMockLocation(boolean previousMockLocation) {
        preferences.edit().putBoolean(KEY_PREVIOUS_MOCK_LOCATION, previousMockLocation).apply();
    }
}
