/*
 * Maps one row of tb_digital_login: domain, user id, token key and digital type. An item is built
 * from values or from a cursor's current row, and getContentValues turns it back into values under
 * the same column names for insert or update. The two static methods build the list and single-row
 * MIME types from the package name.
 */
package com.garteno.digital_authentication.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * One user's digital login, stored as a row of tb_digital_login. The token key is the user's
 * password.
 */
public class DigitalItem {

    /**
     * Column names shared by the cursor constructor, getContentValues and the selection strings
     * callers build.
     */
    public static final String COL_DOMAIN = "r_domain";
    public static final String COL_USER_ID = "r_user_id";
    public static final String COL_TOKEN_KEY = "r_token_key";
    public static final String COL_DIGITAL_TYPE = "r_digital_type";

    /**
     * Directory type for a set of rows; CONTENT_ITEM_TYPE below is the one for a single row. Both
     * carry the package name so each app has its own types.
     */
    public static String CONTENT_TYPE(Context context) {
        return "vnd.android.cursor.dir/"
                + ProviderUtil.getPackageName(context) + ".tb_digital_login";
    }

    public static String CONTENT_ITEM_TYPE(Context context) {
        return "vnd.android.cursor.item/"
                + ProviderUtil.getPackageName(context) + ".tb_digital_login";
    }

    private String domain;
    private String userId;
    private String tokenKey;
    private int digitalType;

    public DigitalItem(String domain, String userId, String tokenKey, int digitalType) {
        this.domain = domain;
        this.userId = userId;
        this.tokenKey = tokenKey;
        this.digitalType = digitalType;
    }

    /**
     * Reads the row the cursor is on, so the caller must first move it onto a row, and the query
     * must return all four columns.
     */
    public DigitalItem(Cursor cursor) {
        domain = cursor.getString(cursor.getColumnIndex(COL_DOMAIN));
        userId = cursor.getString(cursor.getColumnIndex(COL_USER_ID));
        tokenKey = cursor.getString(cursor.getColumnIndex(COL_TOKEN_KEY));
        digitalType = cursor.getInt(cursor.getColumnIndex(COL_DIGITAL_TYPE));
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COL_DOMAIN, domain);
        cv.put(COL_USER_ID, userId);
        cv.put(COL_TOKEN_KEY, tokenKey);
        // The type is stored as an integer.
        cv.put(COL_DIGITAL_TYPE, digitalType);
        return cv;
    }

    public String getDomain() {
        return domain;
    }

    public String getUserId() {
        return userId;
    }

    public String getTokenKey() {
        return tokenKey;
    }
}
