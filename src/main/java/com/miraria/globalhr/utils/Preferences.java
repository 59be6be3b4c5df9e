/*
 * Wraps one SharedPreferences file behind static getters and setters. init must run before any
 * other method, since every access goes through the static preferences field, which stays null
 * until then. Plain strings read as "" when absent. The three object getters parse Gson JSON and
 * return a new default object when nothing is stored, so they never return null.
 * generateNotificationID keeps a running counter in the same file.
 */
package com.miraria.globalhr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.miraria.globalhr.android_permission.model.PermissionSaveModelList;
import com.miraria.globalhr.timecard.model.LoginInformation;
import com.miraria.globalhr.timecard.model.TimeCardSetting;

/**
 * The app's settings, kept in one SharedPreferences file. Objects are stored as Gson JSON.
 */
public class Preferences {

    /**
     * LocaleManager reads the language from the same file and key, before init has run.
     */
    public static final String PREFERENCES_NAME = "globalhr_preferences";
    /**
     * Public because LocaleManager reads this key directly. setLanguage writes it with apply,
     * while LocaleManager.setNewLocale writes it with commit.
     */
    public static final String KEY_LANGUAGE = "KEY_LANGUAGE";

    private static final String KEY_TYPE_PUNCH = "KEY_TYPE_PUNCH";
    private static final String KEY_NOTIFICATION_DATA = "KEY_NOTIFICATION_DATA";
    private static final String KEY_PUSH_TOKEN = "KEY_PUSH_TOKEN";
    private static final String KEY_LOGIN_INFORMATION = "KEY_LOGIN_INFORMATION";
    private static final String KEY_TIME_CARD_SETTING = "KEY_TIME_CARD_SETTING";
    private static final String KEY_PERMISSION_CONFIG = "KEY_PERMISSION_CONFIG";
    private static final String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID";

    /**
     * Local notifications use the ids 1 to 5, so server pushes count on from here.
     */
    private static final int FIRST_PUSH_NOTIFICATION_ID = 100;

    /**
     * One Gson instance serves every object getter and setter.
     */
    private static final Gson gson = new Gson();
    /**
     * Set only by init, from the application context, so this static field does not keep an
     * activity alive.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        // An absent key reads as "", which getObject takes to mean nothing is stored.
        return preferences.getString(key, "");
    }

    private static void setString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    private static <T> T getObject(String key, Class<T> type) {
        String json = getString(key);
        // An empty string gives null; malformed JSON makes Gson throw instead.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, type);
    }

    public static String getTypePunch() {
        return getString(KEY_TYPE_PUNCH);
    }

    public static void setTypePunch(String typePunch) {
        setString(KEY_TYPE_PUNCH, typePunch);
    }

    public static String getNotificationData() {
        return getString(KEY_NOTIFICATION_DATA);
    }

    public static void setNotificationData(String notificationData) {
        setString(KEY_NOTIFICATION_DATA, notificationData);
    }

    public static String getPushToken() {
        return getString(KEY_PUSH_TOKEN);
    }

    public static void setPushToken(String pushToken) {
        setString(KEY_PUSH_TOKEN, pushToken);
    }

    public static void setLanguage(String language) {
        setString(KEY_LANGUAGE, language);
    }

    public static LoginInformation getLoginInformation() {
        LoginInformation loginInformation = getObject(KEY_LOGIN_INFORMATION, LoginInformation.class);
        return loginInformation != null ? loginInformation : new LoginInformation();
    }

    public static void setLoginInformation(LoginInformation loginInformation) {
        setString(KEY_LOGIN_INFORMATION, gson.toJson(loginInformation));
    }

    public static TimeCardSetting getTimeCardSetting() {
        TimeCardSetting setting = getObject(KEY_TIME_CARD_SETTING, TimeCardSetting.class);
        return setting != null ? setting : new TimeCardSetting();
    }

    public static void setTimeCardSetting(TimeCardSetting setting) {
        setString(KEY_TIME_CARD_SETTING, gson.toJson(setting));
    }

    public static PermissionSaveModelList getPermissionConfig() {
        PermissionSaveModelList config = getObject(KEY_PERMISSION_CONFIG, PermissionSaveModelList.class);
        return config != null ? config : new PermissionSaveModelList();
    }

    public static void setPermissionConfig(PermissionSaveModelList config) {
        setString(KEY_PERMISSION_CONFIG, gson.toJson(config));
    }

    public static int generateNotificationID() {
        // The first call finds no stored value, reads 99 and returns 100; later calls return 101,
        // 102 and so on.
        int id = preferences.getInt(KEY_NOTIFICATION_ID, FIRST_PUSH_NOTIFICATION_ID - 1) + 1;
        // Keeps ids out of the local range when the stored value is lower than expected, or when
        // the counter has passed Integer.MAX_VALUE and wrapped to a negative number.
        if (id < FIRST_PUSH_NOTIFICATION_ID) id = FIRST_PUSH_NOTIFICATION_ID;
        preferences.edit().putInt(KEY_NOTIFICATION_ID, id).apply();
        return id;
    }
}
