/*
 * Builds and posts the app's notifications on four channels. The channel ids are read from
 * manifest meta-data and cached in static fields. The create methods register the channels at
 * startup on Android 8 and later. The show methods build notifications on them for local time-card
 * alarms, a location-range notice and server push messages. A push carrying a changed weekly
 * schedule posts nothing; instead it updates the stored punch state and reschedules alarms.
 * Tapping any notification opens MainActivity through a PendingIntent that carries an action and
 * uses the notification id as its request code.
 */
package com.miraria.globalhr;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.miraria.globalhr.timecard.TimeCardManager;
import com.miraria.globalhr.timecard.model.LoginInformation;
import com.miraria.globalhr.timecard.model.WorkTimeWeek;
import com.miraria.globalhr.timecard.provider.AlarmItem;
import com.miraria.globalhr.timecard.provider.WorkTime;
import com.miraria.globalhr.utils.Preferences;
import com.miraria.globalhr.utils.Util;
import com.garteno.utilities.utils.Debug;

import java.util.Map;

public class GHRMessageNotification {

    /**
     * Holds the in-range state that was last reported. showLocalAlarmInRangeMessage acts only when
     * the new state differs from it.
     */
    public static boolean SHOW_IN_RANGE;
    /**
     * Channel ids cached after the first meta-data lookup. They are static, so every caller in the
     * process shares them.
     */
    private static String CHANNEL_PUSH_SILENT;
    private static String CHANNEL_PUSH_ALARM_EVENT;
    private static String CHANNEL_PUSH_ALARM_REPORT_RANGE_EVENT;
    private static String CHANNEL_COMMON_PUSH_NOTIFICATION;
    private static final String TAG = GHRMessageNotification.class.getSimpleName();
    public static final String ACTION_SERVER_NOTIFICATION_TOUCH = "com.miraria.globalhr.ACTION_SERVER_NOTIFICATION_TOUCH";
    public static final String ACTION_NOTIFICATION_TOUCH = "com.miraria.globalhr.ACTION_NOTIFICATION_TOUCH";
    private static final String TYPE_WORK_TIME_CARD_WEEK = "push_change_worktime";
    public final static int NOTIFICATION_ID_PUNCH_IN = 1;
    public final static int NOTIFICATION_ID_PUNCH_OUT = 2;
    public final static int NOTIFICATION_ID_TARDINESS = 3;
    public final static int NOTIFICATION_ID_OVERTIME = 4;
    public final static int NOTIFICATION_ID_IN_RANGE = 5;

    /**
     * Returns the cached id, or reads it from the application meta-data on first use. If the
     * meta-data bundle is absent, the NullPointerException is caught and a RuntimeException is
     * thrown. If only the key is absent, null is cached and returned; TextUtils.isEmpty treats
     * null as empty, so the lookup runs again on the next call. The other three getters follow the
     * same pattern with their own key.
     */
    public static String getSilentChannel(Context context) {
        if (TextUtils.isEmpty(CHANNEL_PUSH_SILENT)) {
            try {
                CHANNEL_PUSH_SILENT = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                  .getString("CHANNEL_PUSH_SILENT");
                return CHANNEL_PUSH_SILENT;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Reached only after a caught exception, so a failed lookup never returns a value.
            throw new RuntimeException();
        } else {
            return CHANNEL_PUSH_SILENT;
        }
    }

    public static String getAlarmEventChannel(Context context) {
        if (TextUtils.isEmpty(CHANNEL_PUSH_ALARM_EVENT)) {
            try {
                CHANNEL_PUSH_ALARM_EVENT = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                  .getString("CHANNEL_PUSH_ALARM_EVENT");
                return CHANNEL_PUSH_ALARM_EVENT;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            throw new RuntimeException();
        } else {
            return CHANNEL_PUSH_ALARM_EVENT;
        }
    }

    public static String getAlarmReportRangeEventChannel(Context context) {
        if (TextUtils.isEmpty(CHANNEL_PUSH_ALARM_REPORT_RANGE_EVENT)) {
            try {
                CHANNEL_PUSH_ALARM_REPORT_RANGE_EVENT = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                  .getString("CHANNEL_PUSH_ALARM_REPORT_RANGE_EVENT");
                return CHANNEL_PUSH_ALARM_REPORT_RANGE_EVENT;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            throw new RuntimeException();
        } else {
            return CHANNEL_PUSH_ALARM_REPORT_RANGE_EVENT;
        }
    }

    public static String getCommonPushNotificationChannel(Context context) {
        if (TextUtils.isEmpty(CHANNEL_COMMON_PUSH_NOTIFICATION)) {
            try {
                CHANNEL_COMMON_PUSH_NOTIFICATION = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                        .getString("CHANNEL_COMMON_PUSH_NOTIFICATION");
                return CHANNEL_COMMON_PUSH_NOTIFICATION;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            throw new RuntimeException();
        } else {
            return CHANNEL_COMMON_PUSH_NOTIFICATION;
        }
    }

    /**
     * Does nothing below API level 26. The id comes from getSilentChannel, so a missing meta-data
     * bundle makes this throw.
     */
    public static void createSilentChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.channel_silent_title);
            String description = context.getString(R.string.channel_silent_desc);
            NotificationManager notificationManager;
            NotificationChannel channel = new NotificationChannel(getSilentChannel(context), name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            // With vibration off and a null sound, this channel makes no sound or vibration even
            // at default importance.
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setDescription(description);
            notificationManager = context.getSystemService(NotificationManager.class);
            // Registering an existing id keeps the channel and only updates its name and
            // description, so calling this on every app start does no harm.
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    public static void createAlarmEventChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.channel_alarm_notification_title);
            String description = context.getString(R.string.channel_alarm_push_notification_desc);
            NotificationManager notificationManager;
            NotificationChannel channel = new NotificationChannel(getAlarmEventChannel(context), name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            channel.setDescription(description);
            notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    public static void createAlarmReportRangeEventChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.channel_alarm_in_range_notification_title);
            String description = context.getString(R.string.channel_alarm_in_range_notification_desc);
            NotificationManager notificationManager;
            NotificationChannel channel = new NotificationChannel(getAlarmReportRangeEventChannel(context), name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            channel.setDescription(description);
            notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    public static void createCommonPushNotificationEventChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.channel_common_push_notification_title);
            String description = context.getString(R.string.channel_common_push_notification_desc);
            NotificationManager notificationManager;
            NotificationChannel channel = new NotificationChannel(getCommonPushNotificationChannel(context), name, NotificationManager.IMPORTANCE_DEFAULT);
            // Unlike the silent and alarm channels, this one allows a launcher badge.
            channel.setShowBadge(true);
            channel.setDescription(description);
            notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Title follows the event type. punch_out and overtime show endTime instead of msg. Unknown
     * types show the app name, and the text is only the date.
     */
    public static void showLocalAlarmMessage(Context context, int idNotification, AlarmItem alarmItem, String msg, String endTime) {
        String title;
        NotificationCompat.Builder mBuilder;
        Notification notification;
        if (TimeCardManager.EVENT_PUNCH_IN.equals(alarmItem.getEventType())) {
            title = context.getString(R.string.alarm_notify_punch_in_upcoming_title);
        } else if (TimeCardManager.EVENT_PUNCH_OUT.equals(alarmItem.getEventType())) {
            title = context.getString(R.string.alarm_notify_punch_out_upcoming_title);
            msg = endTime;
        } else if (TimeCardManager.EVENT_TARDINESS.equals(alarmItem.getEventType())) {
            title = context.getString(R.string.alarm_notify_tardiness_title);
        } else if (TimeCardManager.EVENT_OVERTIME.equals(alarmItem.getEventType())) {
            title = context.getString(R.string.alarm_notify_overtime_title);
            msg = endTime;
        } else {
            title = context.getString(R.string.app_name);
            msg = "";
        }
        // Example: with a repeat count of 3, the title gets " (3 ", then the common_messages
        // string, then ")" appended.
        if (alarmItem.getNumberOfRepeat() > 0) {
            title += " (" + alarmItem.getNumberOfRepeat() + " " + context.getString(R.string.common_messages) + ")";
        }

        // The text always starts with the alarm's date. For unknown types msg was emptied above,
        // so the text is the date followed by ": ".
        String message = alarmItem.getDate() + ": " + msg;

        mBuilder = new NotificationCompat.Builder(context, getAlarmEventChannel(context));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        mBuilder.setWhen(System.currentTimeMillis());
        // DEFAULT_ALL asks for the default sound, vibration and lights. On Android 8 and later the
        // channel's own settings take over.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        notification = mBuilder.build();
        // The caller's id serves as both the notification id and the PendingIntent request code.
        // Posting again with the same id replaces both the notification and its intent extras.
        notification.contentIntent = getPendingIntent(context, ACTION_NOTIFICATION_TOUCH, new Bundle(), idNotification);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(idNotification, notification);
    }

    /**
     * Posts only when the state changes into range. A change out of range just records the new
     * state and does not cancel the earlier notice.
     */
    public static void showLocalAlarmInRangeMessage(Activity context, boolean punchIn, String typeInRange, boolean is_in_range) {
        // Example: with SHOW_IN_RANGE false, a call with is_in_range false returns here. A call
        // with true continues, records true and posts. A second call with true then returns here.
        if (SHOW_IN_RANGE == is_in_range) return;
        SHOW_IN_RANGE = is_in_range;
        String msg;
        String at;
        // "2" picks the beacon label and "1" the Wi-Fi label. Anything else, including null, picks
        // the GPS label.
        if ("2".equals(typeInRange)) {
            at = context.getString(R.string.common_beacon);
        } else if ("1".equals(typeInRange)) {
            at = context.getString(R.string.common_wifi);
        } else {
            at = context.getString(R.string.common_gps);
        }
        if (is_in_range) {
            // Strings are fetched in the language held by MainApplication's LocaleManager, which
            // attachBaseContext sets up.
            String language = MainApplication.localeManager.getLanguage();
            String title = Util.getStringByLocal(context, punchIn ? R.string.common_punch_in : R.string.common_punch_out, language);
            msg = Util.getStringByLocal(context, R.string.alarm_notify_your_location_in_range, language);
            // The localized string is a format pattern, and the range source label fills its
            // placeholder.
            msg = String.format(msg, at);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, getAlarmReportRangeEventChannel(context));
            mBuilder.setAutoCancel(true);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(msg);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            Notification notification = mBuilder.build();
            // Uses the fixed NOTIFICATION_ID_IN_RANGE, so each new in-range notice replaces the
            // earlier one.
            notification.contentIntent = getPendingIntent(context, ACTION_NOTIFICATION_TOUCH, new Bundle(), NOTIFICATION_ID_IN_RANGE);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID_IN_RANGE, notification);
        }
    }

    /**
     * Handles one push payload given as a string map. A null map is ignored. Every entry is copied
     * into a Bundle, which later becomes the extras of the tap intent.
     */
    public static void showMessage(Context context, Map<String, String> json) {
        if (json == null) return;
        Bundle bundle = new Bundle();
        for (String key : json.keySet()) {
            bundle.putString(key, json.get(key));
        }
        // Without a stored login token, only payloads whose type is "cEMER" get through; all
        // others are dropped.
        if (TextUtils.isEmpty(LoginInformation.loginInformation()
                .getToken()) && !"cEMER".equals(bundle.getString("type"))) {
            return;
        }
        Debug.v(TAG, "Push notification==================================" + bundle.toString());
        String schedule = bundle.getString("schedule");
        String type = bundle.getString("type");
        String sender = bundle.getString("sender");
        String title = bundle.getString("title");
        title = bundle.getString("title");
        // A schedule-change push updates state instead of posting. The schedule field is parsed
        // from JSON into a WorkTimeWeek, and today's punch state, if found, is saved to the login
        // information. The week's work times are then handed to TimeCardManager for alarms. Any
        // exception is printed and swallowed, and the method returns in either case.
        if (TYPE_WORK_TIME_CARD_WEEK.equals(type)) {
            try {
                WorkTimeWeek workTimeWeek = new Gson().fromJson(schedule, WorkTimeWeek.class);
                if (workTimeWeek != null) {
                    WorkTime time = workTimeWeek.checkPunchStatusCurrentDay();
                    if (time != null) {
                        LoginInformation loginInformation = LoginInformation.loginInformation();
                        loginInformation.setDatePunch(time.getDate());
                        loginInformation.setAlreadyPunchIn(time.isPunchIn());
                        loginInformation.setAlreadyPunchOut(time.isPunchOut());
                        loginInformation.saveToDisk();
                    }
                    // Runs whenever the schedule parsed, whether or not an entry for today was
                    // found.
                    TimeCardManager.registerWorkTimeManagerToAlarm(context, workTimeWeek.getWorkTimeList());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    /*Show push notification*/
        String message = bundle.getString("msg");
        NotificationCompat.Builder mBuilder;
        Notification notification;
        // Each push gets a fresh id from Preferences, so separate pushes stack instead of
        // replacing each other.
        int id_notification = Preferences.generateNotificationID();
        mBuilder = new NotificationCompat.Builder(context, getCommonPushNotificationChannel(context));
        mBuilder.setAutoCancel(true);
        // The displayed title is the sender field; the payload's title value is not shown.
        title = sender;
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setTicker(message);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        notification = mBuilder.build();
        // The whole payload bundle goes on the tap intent, with the server-touch action instead of
        // the local one.
        notification.contentIntent = getPendingIntent(context, ACTION_SERVER_NOTIFICATION_TOUCH, bundle, id_notification);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id_notification, notification);

    }

    /**
     * Builds the tap intent for MainActivity. SINGLE_TOP with CLEAR_TOP delivers the intent to an
     * existing MainActivity instead of stacking a new one. NEW_TASK is needed because callers may
     * pass a non-activity context. FLAG_UPDATE_CURRENT replaces the extras of a pending intent
     * with the same request code, and FLAG_ONE_SHOT lets it fire once.
     */
    private static PendingIntent getPendingIntent(Context context, String action, Bundle extra, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(action);
        intent.putExtras(extra);
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Removes every notification this app has posted, whether local or pushed.
     */
    public static void clearAllNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

}
