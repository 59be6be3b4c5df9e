/*
 * Drives the time-card alarms the way JavaScript and the device do and reads the results back from
 * the Robolectric shadows. Each test starts logged in with MainActivity running. Helpers build
 * JavaScript-style weeks, settings and punch maps and pass them through GlobalHRReactModule.
 * alarms reads the scheduled alarms of AlarmManager under "type date" keys taken from each alarm's
 * saved intent, and fire triggers one by key and lets its receiver run. The content provider tests
 * go through the provider URIs, with a query-parameter flag picking the operation. Other tests
 * cover in-range notifications and what logout clears.
 */
package com.miraria.globalhr.timecard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.miraria.globalhr.GHRMessageNotification;
import com.miraria.globalhr.HostDevice;
import com.miraria.globalhr.MainActivity;
import com.miraria.globalhr.MainApplication;
import com.miraria.globalhr.modules.GlobalHRReactModule;
import com.miraria.globalhr.timecard.model.LoginInformation;
import com.miraria.globalhr.timecard.model.TimeCardSetting;
import com.miraria.globalhr.timecard.provider.AlarmItem;
import com.miraria.globalhr.timecard.provider.WorkTime;
import com.miraria.globalhr.timecard.provider.WorkTimeProvider;
import com.miraria.globalhr.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Time-card alarms as JavaScript sets them up and as the device fires them. Most weeks start
 * tomorrow, so every trigger lies ahead whatever the hour of the run.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeCardManagerTest {
    /**
     * Milliseconds, for comparing against alarm trigger times.
     */
    private static final long MINUTE = 60_000;
    private ActivityController<MainActivity> main;
    private GlobalHRReactModule js;
    private final List<Object> answers = new ArrayList<>();
    /**
     * Keeps the second callback argument of every call in call order; tests read answers by
     * position, so the order of calls matters.
     */
    private final Callback answer = (Object... a) -> answers.add(a[1]);

    @Before
    public void startLoggedIn() {
        HostDevice.ready();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        js = HostDevice.module(GlobalHRReactModule.class);
        js.onLoginFinished(true, "https://hr.example.com", "kim", "pw", "1001", "kim@example.com");
    }

    /**
     * Today plus fromToday days in TimeCardManager.df, the same format the manager reads; day(0)
     * is today.
     */
    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return TimeCardManager.df.format(c.getTime());
    }

    /** Rows "date,arrival,depart,work day" as JavaScript's arrays. */
    static WritableNativeArray days(String... rows) {
        WritableNativeArray week = new WritableNativeArray();
        for (String row : rows) {
            WritableNativeArray cells = new WritableNativeArray();
            // The -1 limit keeps trailing empty cells, so a row ending in a comma still gives a
            // cell for every field.
            for (String cell : row.split(",", -1)) cells.pushString(cell);
            week.pushArray(cells);
        }
        return week;
    }

    /** Five work days from tomorrow, then a weekend, 09:00 to 18:00. */
    static WritableNativeArray week() {
        String[] rows = new String[7];
        // i runs 0 to 6, giving days 1 to 7; days 1 to 5 get work flag 1, days 6 and 7 flag 0.
        for (int i = 0; i < 7; i++) rows[i] = day(i + 1) + ",09:00,18:00," + (i < 5 ? 1 : 0);
        return days(rows);
    }

    /** Minutes before punch in, before punch out, after start, after end; below 0 is off. */
    static WritableNativeMap settings(int in, int out, int late, int over) {
        WritableNativeMap map = new WritableNativeMap();
        String[] keys = {"alert_clock_in", "alert_clock_out", "alert_tardiness", "alert_over_time"};
        int[] minutes = {in, out, late, over};
        for (int i = 0; i < 4; i++) {
            // The on flag is 1 only for minutes of 0 or more, but the minutes key is written
            // either way; settings(10, 5, 10, 30) gives alert_clock_in_before 10 and
            // alert_over_time_after 30.
            map.putDouble(keys[i], minutes[i] >= 0 ? 1 : 0);
            map.putDouble(keys[i] + (i < 2 ? "_before" : "_after"), minutes[i]);
        }
        return map;
    }

    static WritableNativeMap punch(String date, boolean in, boolean out) {
        WritableNativeMap map = new WritableNativeMap();
        map.putString("date", date);
        map.putBoolean("in", in);
        map.putBoolean("out", out);
        return map;
    }

    private void setUp(WritableNativeArray week, WritableNativeMap settings, WritableNativeMap punch) {
        js.onSetupApplicationCompletedWithData(week, settings, punch, answer);
    }

    /**
     * The expected trigger: hour and minute set on the parsed date, the smaller fields left as the
     * parse gave them.
     */
    private static long at(String date, int hour, int minute) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(TimeCardManager.df.parse(date));
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    private static long now() {
        return new Date().getTime();
    }

    private ShadowAlarmManager device() {
        return shadowOf(main.get().getSystemService(AlarmManager.class));
    }

    private static String key(ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // For example "punch_in " + day(1), the same form the tests ask for.
        return intent.getStringExtra(TimeCardManager.BUNDLE_EVENT_TYPE) + " " + intent.getStringExtra(TimeCardManager.BUNDLE_EVENT_DATE);
    }

    /** "type date" of every alarm set, to its trigger time. */
    private Map<String, Long> alarms() {
        // Alarms sharing a key collapse into one, so size counts distinct type and date pairs; the
        // sorted keys keep failure output stable.
        Map<String, Long> set = new TreeMap<>();
        for (ScheduledAlarm alarm : device().getScheduledAlarms()) set.put(key(alarm), alarm.triggerAtTime);
        return set;
    }

    /** The device fires the alarm: its broadcast reaches EventAlarmReceiver. */
    private void fire(String key) {
        for (ScheduledAlarm alarm : device().getScheduledAlarms()) {
            if (key.equals(key(alarm))) {
                device().fireAlarm(alarm);
                // Idling the main looper lets the receiver post its notification and reschedule
                // before the test looks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no alarm " + key + " in " + alarms());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(main.get().getSystemService(NotificationManager.class));
    }

    /** Title and text of the notification shown under this id. */
    private String[] shown(int id) {
        Bundle extras = notifications().getNotification(id).extras;
        return new String[]{extras.getString(Notification.EXTRA_TITLE), extras.getString(Notification.EXTRA_TEXT)};
    }

    private Uri table(String flag) {
        // A flag containing "ALARM" picks the alarm table, any other the work-time table; the flag
        // goes in as a query parameter set to "true".
        Uri table = flag.contains("ALARM") ? WorkTimeProvider.CONTENT_WORK_ALARM_MANAGER_URI(main.get()) : WorkTimeProvider.CONTENT_WORK_TIME_MANAGER_URI(main.get());
        return table.buildUpon().appendQueryParameter(flag, "true").build();
    }

    private int rows(String flag) {
        // try-with-resources closes the cursor once it is counted.
        try (Cursor c = main.get().getContentResolver().query(table(flag), null, null, null, null)) {
            return c.getCount();
        }
    }

    private int clearAndInsert(String flag, ContentValues... rows) {
        return main.get().getContentResolver().bulkInsert(table(flag), rows);
    }

    @Test
    public void clearAndInsertAnswersTheNumberOfRowsWritten() {
        ContentValues day = new WorkTime().getContentValues(), alarm = new AlarmItem(1, day(1), "punch_in", 0, 0).getContentValues();
        // The same empty WorkTime row inserted twice counts as two rows written.
        assertEquals(2, clearAndInsert(WorkTimeProvider.CLEAR_INSERT_ALL_WORK_TIME, day, day));
        assertEquals(1, clearAndInsert(WorkTimeProvider.CLEAR_INSERT_ALL_WORK_ALARM, alarm));
        // No rows gives 0 while still clearing the table.
        assertEquals(0, clearAndInsert(WorkTimeProvider.CLEAR_INSERT_ALL_WORK_TIME));
        assertEquals(0, clearAndInsert(WorkTimeProvider.CLEAR_INSERT_ALL_WORK_ALARM));
    }

    @Test
    public void theWeekFromJavaScriptSetsTheAlarmsTheSettingsAskFor() throws Exception {
        // Punch in 10 minutes before, punch out 5 before, lateness 10 after, overtime 30 after;
        // nothing punched today, and the week starts tomorrow.
        setUp(week(), settings(10, 5, 10, 30), punch(day(0), false, false));
        assertEquals(1, answers.get(0));
        assertEquals(7, rows(WorkTimeProvider.QUERY_ALL_WORK_TIME));
        Map<String, Long> set = alarms();
        // Five work days each with punch in at 08:50 and lateness at 09:10; the weekend days get
        // none.
        assertEquals("punch in and lateness on each work day", 10, set.size());
        for (int i = 1; i <= 5; i++) {
            assertEquals((Long) at(day(i), 8, 50), set.get("punch_in " + day(i)));
            assertEquals((Long) at(day(i), 9, 10), set.get("tardiness " + day(i)));
        }

        // Punching in on day 1 replaces that day's punch in and lateness with punch out at 17:55
        // (18:00 less 5) and overtime at 18:30 (18:00 plus 30), so the count stays 10.
        js.onPunchStatusChanged(punch(day(1), true, false));
        set = alarms();
        assertEquals(10, set.size());
        assertEquals((Long) at(day(1), 17, 55), set.get("punch_out " + day(1)));
        assertEquals((Long) at(day(1), 18, 30), set.get("overtime " + day(1)));

        // Only punch in stays on, now 15 minutes before, so days 2 to 5 each get 08:45; day 1 is
        // skipped because it is already punched in.
        js.onReceivedSettingChanged(settings(15, -1, -1, -1), answer);
        assertEquals(1, answers.get(1));
        set = alarms();
        assertEquals("punch in only, and not on the day already punched", 4, set.size());
        assertEquals((Long) at(day(2), 8, 45), set.get("punch_in " + day(2)));
    }

    @Test
    public void aFiredAlarmShowsItsTimeAndLatenessComesBackIn15Minutes() {
        setUp(week(), settings(10, -1, 10, -1), punch(day(0), false, false));
        fire("punch_in " + day(1));
        String[] punchIn = shown(GHRMessageNotification.NOTIFICATION_ID_PUNCH_IN);
        assertTrue(punchIn[0].startsWith("Time to punch in soon"));
        assertEquals(day(1) + ": 09:00", punchIn[1]);
        assertNull("punch in does not repeat", alarms().get("punch_in " + day(1)));

        // next must be 15 minutes after the firing, which happens between before and now(), hence
        // the range check.
        long before = now();
        fire("tardiness " + day(1));
        long next = alarms().get("tardiness " + day(1));
        assertTrue(next >= before + 15 * MINUTE && next <= now() + 15 * MINUTE);
        String[] late = shown(GHRMessageNotification.NOTIFICATION_ID_TARDINESS);
        assertTrue(late[0].startsWith("You are late: punch in"));
        assertEquals(day(1) + ": 09:00", late[1]);
    }

    /** Today's lateness time (start 00:00) has passed: shown at once, then five times in all. */
    @Test
    public void latenessAlreadyDueIsShownNowAndNoMoreThanFiveTimesHoweverOftenItIsSetAgain() {
        // The day starts at 00:00 with lateness 0 minutes after, so its time has already passed
        // and the alarm is expected between start and now.
        long start = now();
        setUp(days(day(0) + ",00:00,23:59,1"), settings(-1, -1, 0, -1), punch(day(0), false, false));
        String key = "tardiness " + day(0);
        assertTrue(alarms().get(key) >= start && alarms().get(key) <= now());
        // Fires five times: after firings 1 to 4 the next alarm is 15 minutes on, after the fifth
        // none is left. Sending the same settings again must leave that state alone, including not
        // bringing the alarm back after the fifth.
        for (int time = 1; time <= 5; time++) {
            long before = now();
            fire(key);
            Long next = alarms().get(key);
            if (time < 5) {
                assertTrue(next >= before + 15 * MINUTE && next <= now() + 15 * MINUTE);
            } else {
                assertNull(next);
            }
            js.onReceivedSettingChanged(settings(-1, -1, 0, -1), answer);
            assertEquals("set again", next, alarms().get(key));
        }
        // The title counts the messages shown so far.
        assertTrue(shown(GHRMessageNotification.NOTIFICATION_ID_TARDINESS)[0].endsWith("(5 messages)"));
    }

    @Test
    public void punchingInStopsLatenessAndPunchingOutStopsOvertime() {
        setUp(week(), settings(-1, -1, 10, 30), punch(day(0), false, false));
        // Firing lateness once sets its repeat; punching in must drop day 1's lateness only.
        fire("tardiness " + day(1));
        js.onPunchStatusChanged(punch(day(1), true, false));
        assertFalse(alarms().containsKey("tardiness " + day(1)));
        assertTrue(alarms().containsKey("tardiness " + day(2)));

        // Overtime repeats every 15 minutes until the day is punched out.
        fire("overtime " + day(1));
        assertEquals(day(1) + ": 18:00", shown(GHRMessageNotification.NOTIFICATION_ID_OVERTIME)[1]);
        assertTrue("again in 15 minutes", alarms().containsKey("overtime " + day(1)));
        js.onPunchStatusChanged(punch(day(1), true, true));
        assertFalse(alarms().containsKey("overtime " + day(1)));
    }

    @Test
    public void aWorkDayWithOnlyAnArrivalTimeStillReminds() {
        // The empty departure cell still gives a work day whose punch in reminder fires with the
        // arrival time.
        setUp(days(day(1) + ",09:00,,1"), settings(10, -1, -1, -1), punch(day(0), false, false));
        fire("punch_in " + day(1));
        assertEquals(day(1) + ": 09:00", shown(GHRMessageNotification.NOTIFICATION_ID_PUNCH_IN)[1]);
    }

    /** JavaScript reports where the user can punch; today runs from 00:00. */
    private String[] inRange(String type, String end, boolean punchedIn) {
        // Today runs from 00:00 to end with every alert off; gives null when the in-range report
        // posted nothing, else the title and text.
        setUp(days(day(0) + ",00:00," + end + ",1"), settings(-1, -1, -1, -1), punch(day(0), punchedIn, false));
        js.onYourLocationInRange(type, true);
        return notifications().getAllNotifications().isEmpty() ? null : shown(GHRMessageNotification.NOTIFICATION_ID_IN_RANGE);
    }

    @Test
    public void inRangeIsPostedOncePerChangeInTheAppsLanguage() {
        js.onLanguageChanged("ko");
        // With "ko" set, type "1" gives a Korean punch-in title and its own range text.
        assertArrayEquals(new String[]{"출근", "와이파이 범위 안에 있습니다."}, inRange("1", "18:00", false));

        // Reporting in range again for the same type, or leaving range, must post nothing; a
        // change of type to "2" posts its own text.
        main.get().getSystemService(NotificationManager.class).cancelAll();
        js.onYourLocationInRange("1", true);
        js.onYourLocationInRange("1", false);
        assertTrue("no change to in range, nothing posted", notifications().getAllNotifications().isEmpty());
        js.onYourLocationInRange("2", true);
        assertEquals("비콘 범위 안에 있습니다.", shown(GHRMessageNotification.NOTIFICATION_ID_IN_RANGE)[1]);
    }

    @Test
    public void inRangeOffersPunchOutOnceTheDayHasEndedAndNothingWithoutALogin() {
        // The day ending at 00:00 has passed and the user is punched in, so punch out is offered,
        // in English as no language was set.
        assertArrayEquals(new String[]{"Punch out", "You are in range by GPS."}, inRange("0", "00:00", true));
        js.onLogoutApp();
        // After logout the same report posts nothing.
        assertNull(inRange("0", "00:00", false));
    }

    @Test
    public void loggingOutCancelsTheAlarmsAndForgetsTheUser() {
        // Gives the activity a server notification so the logout below has one to forget.
        main.newIntent(new Intent(GHRMessageNotification.ACTION_SERVER_NOTIFICATION_TOUCH).putExtra("sender", "HR Team"));
        js.onLanguageChanged("ko");
        setUp(week(), settings(10, 5, 10, 30), punch(day(0), false, false));
        // Firing stores notification data and, with the language change, gives logout state to
        // clear.
        fire("punch_in " + day(1));
        assertFalse(Preferences.getNotificationData().isEmpty());
        assertEquals("ko", MainApplication.localeManager.getLanguage());

        js.onLogoutApp();
        assertTrue(alarms().isEmpty());
        assertEquals(0, rows(WorkTimeProvider.QUERY_ALL_WORK_TIME));
        assertEquals(0, rows(WorkTimeProvider.QUERY_ALL_WORK_ALARM));
        assertFalse(TimeCardSetting.getDefaultTimeCardSetting().getNotifyPunchIn().isUseSetting());
        assertFalse(LoginInformation.loginInformation().isAuthenticated());
        // Logout falls back to the device's language, "en" in this environment.
        assertEquals("the device's language", "en", MainApplication.localeManager.getLanguage());
        js.getCurrentNotification(answer);
        // After logout getCurrentNotification answers an empty map.
        assertEquals("{}", answers.get(answers.size() - 1).toString());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }
}
