package com.garteno.digital_authentication.toolbox;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import com.garteno.digital_authentication.IDigitalLoginManager;
import com.garteno.digital_authentication.ResultObject;
import com.garteno.digital_authentication.provider.DigitalItem;
import com.garteno.digital_authentication.provider.DigitalProvider;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the fingerprint item of the user that the subclass names, and decides when the app locks:
 * once it has been in the background for the auto-lock time since it left.
 */
public abstract class DigitalController {

    /**
     * JavaScript passes the auto-lock time as a small number that is truncated to whole units
     * (onSaveBiometricInfo) and reads it back as periodTime: it counts minutes.
     */
    private static final TimeUnit AUTO_LOCK_TIME_UNIT = TimeUnit.MINUTES;

    private static final String PREFERENCES_NAME = "digital_authentication";
    private static final String KEY_AUTO_LOCK_APP_TIME = "KEY_AUTO_LOCK_APP_TIME";
    private static final int DIGITAL_TYPE_FINGER_PRINT = ResultObject.fingerPrint.ordinal();
    private static final String SELECTION_ITEM = DigitalItem.COL_DOMAIN + " = ? AND "
            + DigitalItem.COL_USER_ID + " = ? AND " + DigitalItem.COL_DIGITAL_TYPE + " = ?";
    private static final long NOT_IN_BACKGROUND = -1;

    private final Context context;
    private final IDigitalLoginManager fingerLoginManager;
    private boolean allowScheduleBackground = true;
    private long backgroundSince = NOT_IN_BACKGROUND;

    public DigitalController(Context context) {
        this.context = context;
        fingerLoginManager = IDigitalLoginManager.fingerPrint(context);
    }

    protected abstract String domain();

    protected abstract String userName();

    protected abstract String password();

    public IDigitalLoginManager getFingerLoginManager() {
        return fingerLoginManager;
    }

    /**
     * Stores the current user's item, or updates it when the user has one.
     */
    public void registerFingerPrint() {
        Uri uri = DigitalProvider.CONTENT_DIGITAL_URI(context).buildUpon()
                .appendQueryParameter(DigitalProvider.INSERT_OR_UPDATE_DIGITAL, "true").build();
        context.getContentResolver().insert(uri,
                new DigitalItem(domain(), userName(), password(), DIGITAL_TYPE_FINGER_PRINT).getContentValues());
    }

    public DigitalItem getFingerPrintItem() {
        return getFingerPrintItem(domain(), userName());
    }

    /**
     * Null when the user has no item.
     */
    public DigitalItem getFingerPrintItem(String domain, String userName) {
        try (Cursor cursor = context.getContentResolver().query(DigitalProvider.CONTENT_DIGITAL_URI(context),
                null, SELECTION_ITEM, itemArgs(domain, userName), null)) {
            return cursor != null && cursor.moveToFirst() ? new DigitalItem(cursor) : null;
        }
    }

    public void updateTokenAfterChanged(String newPassword) {
        ContentValues values = new ContentValues();
        values.put(DigitalItem.COL_TOKEN_KEY, newPassword);
        context.getContentResolver().update(DigitalProvider.CONTENT_DIGITAL_URI(context), values,
                SELECTION_ITEM, itemArgs(domain(), userName()));
    }

    /**
     * Always cancels the running scan; with removeItem, also deletes the current user's item.
     */
    public void clearFingerPrint(boolean removeItem) {
        fingerLoginManager.clearFinger();
        if (removeItem) {
            context.getContentResolver().delete(DigitalProvider.CONTENT_DIGITAL_URI(context),
                    SELECTION_ITEM, itemArgs(domain(), userName()));
        }
    }

    /**
     * The time is in AUTO_LOCK_TIME_UNIT.
     */
    public void saveAutoLockAppTime(long autoLockAppTime) {
        preferences().edit().putLong(KEY_AUTO_LOCK_APP_TIME, autoLockAppTime).apply();
    }

    public long getAutoLockAppTime() {
        return preferences().getLong(KEY_AUTO_LOCK_APP_TIME, 0);
    }

    /**
     * The app left the foreground. The time counts only while scheduling is allowed.
     */
    public void enterBackground() {
        backgroundSince = allowScheduleBackground ? SystemClock.elapsedRealtime() : NOT_IN_BACKGROUND;
    }

    public void allowScheduleBackground(boolean allow) {
        allowScheduleBackground = allow;
    }

    public void loginSuccess() {
        backgroundSince = NOT_IN_BACKGROUND;
    }

    /**
     * Asked when a screen resumes. A return before the auto-lock time ends the background stretch,
     * so later time in the front does not count.
     */
    public boolean isShowFingerPrint() {
        if (backgroundSince != NOT_IN_BACKGROUND
                && SystemClock.elapsedRealtime() - backgroundSince < AUTO_LOCK_TIME_UNIT.toMillis(getAutoLockAppTime())) {
            backgroundSince = NOT_IN_BACKGROUND;
        }
        return backgroundSince != NOT_IN_BACKGROUND && getFingerPrintItem() != null;
    }

    private String[] itemArgs(String domain, String userName) {
        return new String[]{domain, userName, String.valueOf(DIGITAL_TYPE_FINGER_PRINT)};
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
