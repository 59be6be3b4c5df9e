/*
 * Schedules, fires and cancels the time-card reminder alarms (punch in, punch out, tardiness,
 * overtime) and stores their state through WorkTimeProvider. registerWorkTimeManagerToAlarm
 * cancels every alarm recorded in the alarm table, works out one trigger time per enabled event
 * and work day, rewrites the work-time and alarm tables, and then sets the alarms. When an alarm
 * fires, showNotificationEvent checks the punch state held by LoginInformation, shows the
 * notification, bumps the stored repeat count and may set a follow-up alarm with the same ID.
 * Dates move between these steps as yyyy-MM-dd strings, and the alarm ID doubles as the
 * PendingIntent request code, so cancelling only has to rebuild an intent with that code.
 */
package com.miraria.globalhr.timecard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.AlarmManagerCompat;

import com.miraria.globalhr.GHRMessageNotification;
import com.miraria.globalhr.timecard.model.LoginInformation;
import com.miraria.globalhr.timecard.model.TimeCardSetting;
import com.miraria.globalhr.timecard.model.TimeCardSettingItem;
import com.miraria.globalhr.timecard.provider.AlarmItem;
import com.miraria.globalhr.timecard.provider.WorkTime;
import com.miraria.globalhr.timecard.provider.WorkTimeProvider;
import com.garteno.utilities.utils.Debug;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeCardManager {

    /**
     * Shared by every method for work dates. Because the pattern is zero-padded and
     * most-significant first, comparing the formatted strings with compareTo gives calendar order,
     * and that is how past dates are found.
     */
    public static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static final String TAG = "TimeCardManager";

    public static final String ACTION_ALARM = "com.miraria.globalhr.timecard.Event";
    public static final String EVENT_PUNCH_IN = "punch_in";
    public static final String EVENT_PUNCH_OUT = "punch_out";
    public static final String EVENT_TARDINESS = "tardiness";
    public static final String EVENT_OVERTIME = "overtime";
    public static final String BUNDLE_EVENT_TYPE = "BUNDLE_EVENT_TYPE";
    public static final String BUNDLE_EVENT_DATE = "BUNDLE_EVENT_DATE";
    public static final String BUNDLE_EVENT_START_TIME = "BUNDLE_EVENT_START_TIME";
    public static final String BUNDLE_EVENT_END_TIME = "BUNDLE_EVENT_END_TIME";
    public static final String BUNDLE_ALARM_ID = "BUNDLE_ALARM_ID";

    /**
     * The first alarm ID in each registration pass. IDs count up from here and go up only for
     * alarms that are actually scheduled, so one pass uses the run 999, 1000, 1001 and so on.
     */
    private final static int START_REQUEST_CODE = 999;

    /**
     * Rebuilds every alarm from the work times already stored, which are read back and written
     * again unchanged.
     */
    public static int restartWorkTimeManagerToAlarm(Context context) {
        return registerWorkTimeManagerToAlarm(context, TimeCardManager.getAllWorkTime(context));
    }

    /**
     * Returns 1 once the pass completes and 0 if any exception is thrown; the exception is only
     * printed. The old alarms are cancelled first because their IDs come from the alarm table,
     * which is replaced further down. If that order were reversed, the earlier PendingIntents
     * could no longer be found.
     */
    public static int registerWorkTimeManagerToAlarm(Context context, List<WorkTime> workTimeList) {

        try {
            long timeStart = System.currentTimeMillis();

            TimeCardSetting timeCardSetting = TimeCardSetting.getDefaultTimeCardSetting();

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (alarmManager != null) {
                // Past this point the alarm table still holds the previous pass, so the per-event
                // lookups below can carry forward repeat counts and last-shown times.
                cancelAllWorkTimeAlarm(context, alarmManager);

                List<AlarmItem> alarmItemList = new ArrayList<>();

                // Without an authenticated login the list stays empty, so the stored alarms are
                // cleared and nothing new is set, but the work times are still saved.
                if (LoginInformation.loginInformation().isAuthenticated()) {

                    int requestCode = START_REQUEST_CODE;
                    TimeCardSettingItem notifyPunchIn = timeCardSetting.getNotifyPunchIn();
                    TimeCardSettingItem notifyPunchOut = timeCardSetting.getNotifyPunchOut();
                    TimeCardSettingItem notifyTardiness = timeCardSetting.getNotifyTardiness();
                    TimeCardSettingItem notifyOverTime = timeCardSetting.getNotifyOverTime();


                    final Calendar cal = Calendar.getInstance();
                    Date dtNow = cal.getTime();
                    // Today's date in the same format as WorkTime dates, used both to skip past
                    // days and to detect "today" when computing catch-up alarms.
                    String dateCompareString = df.format(dtNow);

                    for (WorkTime workTime : workTimeList) {

                        // Work days dated today or later are kept; the string comparison relies on
                        // the yyyy-MM-dd ordering.
                        if (!workTime.isWorkDay() || workTime.getDate().compareTo(dateCompareString) < 0) {
                            continue;
                        }

                        if (notifyPunchIn.isUseSetting()) {

                            AlarmItem alarmItemTemp = getWorkAlarmByDateEventType(context, workTime.getDate(), EVENT_PUNCH_IN);

                            // A stored item for the same date and event keeps its repeat count and
                            // last-shown time, so a re-registration does not reset how often a
                            // reminder has already been shown.
                            int repeat = alarmItemTemp != null ? alarmItemTemp.getNumberOfRepeat() : 0;

                            long lastShow = alarmItemTemp != null ? alarmItemTemp.getLastShowNotification() : 0;
                            AlarmItem alarmItem = new AlarmItem(requestCode, workTime.getDate(), EVENT_PUNCH_IN, lastShow, repeat);

                            // Despite the variable name, the value returned is an absolute trigger
                            // time in epoch milliseconds, or -1 when the event needs no alarm. It
                            // is what addAlarm receives below.
                            long timeDelay = buildDelayTimeFromWorkTime(context, EVENT_PUNCH_IN, workTime, notifyPunchIn, dtNow, dateCompareString, alarmItemTemp);
                            if (timeDelay >= 0) {
                                alarmItem.setDelayTime(timeDelay);
                                alarmItem.setWorkTime(workTime);
                                alarmItemList.add(alarmItem);

                                // Incrementing only after a successful add keeps IDs unique within
                                // the pass, with no gaps.
                                requestCode++;
                            }
                        }

                        if (notifyPunchOut.isUseSetting()) {

                            AlarmItem alarmItemTemp = getWorkAlarmByDateEventType(context, workTime.getDate(), EVENT_PUNCH_OUT);

                            int repeat = alarmItemTemp != null ? alarmItemTemp.getNumberOfRepeat() : 0;

                            long lastShow = alarmItemTemp != null ? alarmItemTemp.getLastShowNotification() : 0;
                            AlarmItem alarmItem = new AlarmItem(requestCode, workTime.getDate(), EVENT_PUNCH_OUT, lastShow, repeat);

                            // The same pattern as punch in. buildDelayTimeFromWorkTime returns -1
                            // for punch out unless the user has punched in, but not out, on this
                            // work date.
                            long timeDelay = buildDelayTimeFromWorkTime(context, EVENT_PUNCH_OUT, workTime, notifyPunchOut, dtNow, dateCompareString, alarmItemTemp);
                            if (timeDelay >= 0) {
                                alarmItem.setDelayTime(timeDelay);
                                alarmItem.setWorkTime(workTime);
                                alarmItemList.add(alarmItem);

                                requestCode++;
                            }
                        }

                        if (notifyTardiness.isUseSetting()) {
                            AlarmItem alarmItemTemp = getWorkAlarmByDateEventType(context, workTime.getDate(), EVENT_TARDINESS);

                            int repeat = alarmItemTemp != null ? alarmItemTemp.getNumberOfRepeat() : 0;

                            long lastShow = alarmItemTemp != null ? alarmItemTemp.getLastShowNotification() : 0;
                            AlarmItem alarmItem = new AlarmItem(requestCode, workTime.getDate(), EVENT_TARDINESS, lastShow, repeat);

                            // Tardiness is timed after the start time and may be brought forward
                            // to "now" when the start has already passed today; see
                            // buildDelayTimeFromWorkTime.
                            long timeDelay = buildDelayTimeFromWorkTime(context, EVENT_TARDINESS, workTime, notifyTardiness, dtNow, dateCompareString, alarmItemTemp);
                            if (timeDelay >= 0) {
                                alarmItem.setDelayTime(timeDelay);
                                alarmItem.setWorkTime(workTime);
                                alarmItemList.add(alarmItem);

                                requestCode++;
                            }

                        }

                        if (notifyOverTime.isUseSetting()) {
                            AlarmItem alarmItemTemp = getWorkAlarmByDateEventType(context, workTime.getDate(), EVENT_OVERTIME);
                            int repeat = alarmItemTemp != null ? alarmItemTemp.getNumberOfRepeat() : 0;

                            long lastShow = alarmItemTemp != null ? alarmItemTemp.getLastShowNotification() : 0;
                            AlarmItem alarmItem = new AlarmItem(requestCode, workTime.getDate(), EVENT_OVERTIME, lastShow, repeat);

                            // Overtime is timed after the end time and, like punch out, is only
                            // produced for the date the user has punched in on.
                            long timeDelay = buildDelayTimeFromWorkTime(context, EVENT_OVERTIME, workTime, notifyOverTime, dtNow, dateCompareString, alarmItemTemp);
                            if (timeDelay >= 0) {
                                alarmItem.setDelayTime(timeDelay);
                                alarmItem.setWorkTime(workTime);
                                alarmItemList.add(alarmItem);

                                requestCode++;
                            }
                        }

                    }
                }

                //Insert to database
                TimeCardManager.clearAndInsertWorkTime(context, workTimeList);
                // The alarm rows are written before the alarms are set, so a fired alarm can find
                // its row by date and event type in showNotificationEvent.
                TimeCardManager.clearAndInsertWorkAlarm(context, alarmItemList);

                for (AlarmItem alarmItem : alarmItemList) {
                    // Each PendingIntent carries the alarm ID as request code and the work date
                    // and times as extras, which showNotificationEvent reads back.
                    addAlarm(alarmManager, alarmItem.getEventType(), alarmItem.getDelayTime(), TimeCardManager.getPendingIntent(context, alarmItem.getAlarmID(), alarmItem.getEventType(), alarmItem.getWorkTime()));
                }
            }

            long timeEnd = System.currentTimeMillis();
            Debug.v(TAG, "Process time is " + (timeEnd - timeStart));
            return 1;

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Handles one fired alarm. Every path either returns early or shows the notification, and a
     * repeating setting may add a follow-up alarm. Alarms for dates before today, or for a day
     * already punched in and out, are cancelled without any notification.
     */
    public static void showNotificationEvent(Context context, Intent intent) {
        // -1 when the extra is absent; that value is still passed to cancelWorkTimeAlarm.
        int alarmID = intent.getIntExtra(TimeCardManager.BUNDLE_ALARM_ID, -1);
        String eventType = intent.getStringExtra(TimeCardManager.BUNDLE_EVENT_TYPE);

        String date = intent.getStringExtra(TimeCardManager.BUNDLE_EVENT_DATE);
        String startTime = intent.getStringExtra(TimeCardManager.BUNDLE_EVENT_START_TIME);
        String endTime = intent.getStringExtra(TimeCardManager.BUNDLE_EVENT_END_TIME);
        Debug.v(TAG, "Received event type = " + eventType + " alarm id = " + alarmID);

        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        String dateCompare = df.format(currentDate);

        if(date.compareTo(dateCompare) < 0){
            cancelWorkTimeAlarm(context, alarmID);
            return;
        }

        long repeatTime = -1;

        TimeCardSetting timeCardSetting = TimeCardSetting.getDefaultTimeCardSetting();

        LoginInformation loginInformation = LoginInformation.loginInformation();
        boolean isPunchIn = false, isPunchOut = false;

        // Punch state only counts when the stored punch date matches this alarm's date, so punches
        // on another day have no effect here.
        if (loginInformation.isAlreadyPunchIn() && date.equals(loginInformation.getDatePunch())) {
            //Check punchIn once
            isPunchIn = true;
        }

        if (loginInformation.isAlreadyPunchOut() && date.equals(loginInformation.getDatePunch())) {
            //Check punchOut once
            isPunchOut = true;
        }

        if (isPunchIn && isPunchOut) {
            //Don't need show alarm notification again because already punchIn and Out for day. Cancel all notification
            cancelWorkTimeAlarm(context, alarmID);
            return;
        }

        // Message type passed to the notification: 1 punch in, 2 punch out, 3 tardiness, 4 overtime
        int messageType = 0;

        if (EVENT_PUNCH_IN.equals(eventType)) {

            // The repeat time is taken only when the setting repeats, is enabled and the user has
            // not punched in. In every other case the alarm is cancelled right away, even if a
            // notification is still shown below.
            if(timeCardSetting.getNotifyPunchIn().isRepeat() && !isPunchIn && timeCardSetting.getNotifyPunchIn().isUseSetting()){
                repeatTime = timeCardSetting.getNotifyPunchIn().getRepeatTime();
            }else{
                //Dont need repeat
                TimeCardManager.cancelWorkTimeAlarm(context, alarmID);
            }

            //Cancel with punch event finish
            if (isPunchIn) {
                // Returning here skips the notification once the user has punched in.
                return;
            }

            if (!timeCardSetting.getNotifyPunchIn().isUseSetting()) {
                return;
            }

            messageType = GHRMessageNotification.NOTIFICATION_ID_PUNCH_IN;
        }

        if (EVENT_PUNCH_OUT.equals(eventType)) {
            // The message type is set before the checks here, unlike punch in; this has no effect,
            // because the early returns skip the notification.
            messageType = GHRMessageNotification.NOTIFICATION_ID_PUNCH_OUT;

            if(timeCardSetting.getNotifyPunchOut().isRepeat() && !isPunchOut && timeCardSetting.getNotifyPunchOut().isUseSetting()){
                repeatTime = timeCardSetting.getNotifyPunchOut().getRepeatTime();
            }else{
                //Dont need repeat
                TimeCardManager.cancelWorkTimeAlarm(context, alarmID);
            }

            //Cancel with punch event finish
            if (!isPunchIn  || isPunchOut) {
                return;
            }

            if (!timeCardSetting.getNotifyPunchOut().isUseSetting()) {
                return;
            }
        }

        if (EVENT_TARDINESS.equals(eventType)) {
            messageType = GHRMessageNotification.NOTIFICATION_ID_TARDINESS;

            // Tardiness repeats until the user punches in, the same rule as punch in.
            if(timeCardSetting.getNotifyTardiness().isRepeat() && !isPunchIn && timeCardSetting.getNotifyTardiness().isUseSetting()){
                repeatTime = timeCardSetting.getNotifyTardiness().getRepeatTime();
            }else{
                //Dont need repeat
                TimeCardManager.cancelWorkTimeAlarm(context, alarmID);
            }

            //Cancel with punch event finish
            if (isPunchIn) {
                return;
            }

            if (!timeCardSetting.getNotifyTardiness().isUseSetting()) {
                return;
            }
        }

        if (EVENT_OVERTIME.equals(eventType)) {
            messageType = GHRMessageNotification.NOTIFICATION_ID_OVERTIME;

            // Overtime repeats until the user punches out.
            if(timeCardSetting.getNotifyOverTime().isRepeat() && !isPunchOut && timeCardSetting.getNotifyOverTime().isUseSetting()){
                repeatTime = timeCardSetting.getNotifyOverTime().getRepeatTime();
            }else{
                //Dont need repeat
                TimeCardManager.cancelWorkTimeAlarm(context, alarmID);
            }

            //Cancel with punch event finish
            if (!isPunchIn || isPunchOut) {
                return;
            }

            if (!timeCardSetting.getNotifyOverTime().isUseSetting()) {
                return;
            }
        }

        // The row written during registration. Without it there is nothing to count repeats
        // against, so no notification is shown.
        AlarmItem alarmItemTemp = getWorkAlarmByDateEventType(context, date, eventType);
        if(alarmItemTemp == null){
            return;
        }
        // The count is saved before the notification is shown, so the MAXIMUM_REPEAT check below
        // and any later re-registration both see this showing.
        alarmItemTemp.setNumberOfRepeat(alarmItemTemp.getNumberOfRepeat() + 1);
        alarmItemTemp.setLastShowNotification(currentDate.getTime());
        updateWorkAlarm(context, alarmItemTemp);

        GHRMessageNotification.showLocalAlarmMessage(context, messageType, alarmItemTemp, startTime, endTime);

        // repeatTime is still -1 when the repeat branch was not taken. For example, with a repeat
        // time of 300000 ms, an alarm firing at 09:10 sets the next one for 09:15.
        if(repeatTime > 0){

            if(alarmItemTemp.getNumberOfRepeat() < TimeCardSetting.MAXIMUM_REPEAT){
                //Create new alarm with delay time
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    Debug.v(TAG, " Start repeat " + eventType +" " + date);
                    // The same ID and the same extras are reused with FLAG_UPDATE_CURRENT, so the
                    // follow-up replaces this alarm's PendingIntent and can later be cancelled by
                    // ID.
                    addAlarm(alarmManager, eventType, currentDate.getTime() + repeatTime, TimeCardManager.getPendingIntent(context, alarmID, eventType, date, startTime, endTime, PendingIntent.FLAG_UPDATE_CURRENT));

                }
            }
        }

    }

    //Utils
    private static Date dateFromString(String dateString) {
        try {
            return df.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the absolute trigger time in epoch milliseconds, or -1 when no alarm is wanted.
     * Punch in and punch out fire getPeriodTimeExecute() milliseconds before the start and end
     * times, while tardiness and overtime fire that long after them. For example, with a start of
     * 09:00 and a period of 600000 ms, punch in fires at 08:50 and tardiness at 09:10. A time
     * already past yields -1, except for the today catch-up cases below.
     */
    private static long buildDelayTimeFromWorkTime(Context context, String eventType, WorkTime workTime, TimeCardSettingItem settingItem, Date dtNow, String dateCompareString, AlarmItem alarmItemTemp) {

        Date date = dateFromString(workTime.getDate());
        if (date == null) {
            return -1;
        }
        long resultTime = -1;
        long timeDelay = -1;
        Calendar calendar = Calendar.getInstance();
        // The parsed date is at midnight, so seconds and milliseconds stay zero after the hour and
        // minute are set.
        calendar.setTime(date);

        LoginInformation loginInformation = LoginInformation.loginInformation();
        boolean isPunchIn = false, isPunchOut = false;
        // The punch flags apply only to the stored punch date. On any other date the user counts
        // as not punched in, so punch out and overtime are never scheduled for future days.
        boolean isToday = workTime.getDate().equals(loginInformation.getDatePunch());

        //Case punchIn
        if (loginInformation.isAlreadyPunchIn() && isToday) {
            //Check punchIn once
            isPunchIn = true;

        }
        //Case punchOut
        if (loginInformation.isAlreadyPunchOut() && isToday) {
            //Check punchOut once
            isPunchOut = true;
        }

        //Don't need do pending alarm
        if (isPunchOut && isPunchIn) {
            return -1;
        }

        if (EVENT_PUNCH_IN.equals(eventType) && !isPunchIn) {
            calendar.set(Calendar.HOUR_OF_DAY, workTime.getsHours());
            calendar.set(Calendar.MINUTE, workTime.getsMinutes());
            // timeDelay only decides whether the moment is still ahead of now; resultTime is the
            // value the caller uses.
            timeDelay = calendar.getTimeInMillis() - dtNow.getTime() - settingItem.getPeriodTimeExecute();
            resultTime = calendar.getTimeInMillis() - settingItem.getPeriodTimeExecute();
        }


        if (EVENT_PUNCH_OUT.equals(eventType) && isPunchIn && !isPunchOut) {
            calendar.set(Calendar.HOUR_OF_DAY, workTime.geteHours());
            calendar.set(Calendar.MINUTE, workTime.geteMinutes());
            timeDelay = calendar.getTimeInMillis() - dtNow.getTime() - settingItem.getPeriodTimeExecute();
            resultTime = calendar.getTimeInMillis() - settingItem.getPeriodTimeExecute();
        }


        if (EVENT_TARDINESS.equals(eventType) && !isPunchIn) {

            calendar.set(Calendar.HOUR_OF_DAY, workTime.getsHours());
            calendar.set(Calendar.MINUTE, workTime.getsMinutes());

            // The period is added rather than subtracted: tardiness fires after the start time has
            // gone by.
            timeDelay = calendar.getTimeInMillis() - dtNow.getTime() + settingItem.getPeriodTimeExecute();
            resultTime = calendar.getTimeInMillis() + settingItem.getPeriodTimeExecute();

            // A tardiness time already past is still scheduled when the work date is today and
            // either the setting repeats and has been shown fewer than five times, or it has never
            // been shown. A past time on any other date stays at -1.
            if (timeDelay < 0 && dateCompareString.equals(workTime.getDate()) && ((settingItem.isRepeat() && (alarmItemTemp == null || alarmItemTemp.getNumberOfRepeat() < TimeCardSetting.MAXIMUM_REPEAT)) || (!settingItem.isRepeat() && (alarmItemTemp == null || alarmItemTemp.getLastShowNotification() <= 0)))) {

                // An earlier showing exists. For example, with now 09:30, last shown 09:12 and a
                // repeat time of 5 minutes, 18 minutes have passed, so the alarm fires now. Had it
                // been shown at 09:28, the next trigger would be 09:33.
                if(alarmItemTemp != null && alarmItemTemp.getLastShowNotification() > 0){

                    if(dtNow.getTime() - alarmItemTemp.getLastShowNotification() > settingItem.getRepeatTime()){
                        //Can start after reached repeat time, set Alarm with dt now
                        timeDelay = 0;
                        resultTime = dtNow.getTime();
                    }else{
                        //Can reset alarm wit lastTime + repeat time
                        timeDelay = 0;
                        resultTime =  alarmItemTemp.getLastShowNotification() + settingItem.getRepeatTime();
                    }
                }else{
                    //Can start now.

                    timeDelay = 0;
                    resultTime =  dtNow.getTime();
                }
            }
        }


        if (EVENT_OVERTIME.equals(eventType) && isPunchIn && !isPunchOut) {
            calendar.set(Calendar.HOUR_OF_DAY, workTime.geteHours());
            calendar.set(Calendar.MINUTE, workTime.geteMinutes());
            timeDelay = calendar.getTimeInMillis() - dtNow.getTime() + settingItem.getPeriodTimeExecute();
            resultTime = calendar.getTimeInMillis() + settingItem.getPeriodTimeExecute();



            // The same catch-up rule as tardiness, applied after the end time. It is reached only
            // while punched in and not yet out.
            if (timeDelay < 0 && dateCompareString.equals(workTime.getDate()) && ((settingItem.isRepeat() && (alarmItemTemp == null || alarmItemTemp.getNumberOfRepeat() < TimeCardSetting.MAXIMUM_REPEAT)) || (!settingItem.isRepeat() && (alarmItemTemp == null || alarmItemTemp.getLastShowNotification() <= 0)))) {

                if(alarmItemTemp != null && alarmItemTemp.getLastShowNotification() > 0){

                    if(dtNow.getTime() - alarmItemTemp.getLastShowNotification() > settingItem.getRepeatTime()){
                        //Can start after reached repeat time, set Alarm with dt now
                        timeDelay = 0;
                        resultTime = dtNow.getTime();
                    }else{
                        //Can reset alarm wit lastTime + repeat time
                        timeDelay = 0;
                        resultTime =  alarmItemTemp.getLastShowNotification() + settingItem.getRepeatTime();
                    }
                }else{
                    //Can start now.

                    timeDelay = 0;
                    resultTime =  dtNow.getTime();
                }
            }

        }

        // Past events that no catch-up rule accepted keep a negative timeDelay and therefore
        // return -1.
        return timeDelay >= 0 ? resultTime : -1;
    }

    //Alarm

    public static void cancelWorkTimeAlarm(Context context, AlarmManager alarmManager, int alarmID) {
        if (alarmManager != null) {
            // PendingIntent matching ignores extras and compares the action, the component and the
            // request code, so an intent without extras still matches the alarm that was set with
            // date and time extras.
            alarmManager.cancel(getPendingIntentEmpty(context, alarmID));
        }
    }

    private static void cancelWorkTimeAlarm(Context context, int alarmID) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(getPendingIntentEmpty(context, alarmID));
        }
    }

    /**
     * Only IDs stored in the alarm table can be cancelled here; an alarm missing from the table
     * stays set.
     */
    private static void cancelAllWorkTimeAlarm(Context context, AlarmManager alarmManager) {
        if (alarmManager != null) {

            List<AlarmItem> listRequest = getAllAlarmAlive(context);

            for (AlarmItem alarmItem : listRequest) {
                alarmManager.cancel(getPendingIntentEmpty(context, alarmItem.getAlarmID()));
            }
        }
    }

    /**
     * delayTime is an absolute wall-clock time in epoch milliseconds, not an offset. Cancelling
     * first stops an alarm with the same ID from firing twice.
     */
    private static void addAlarm(AlarmManager alarmManager, String eventType, long delayTime, PendingIntent pendingIntent) {

        alarmManager.cancel(pendingIntent);

        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 on, the alarm is set as an alarm clock, which fires at the exact time
            // even in idle modes. The same PendingIntent serves as the show intent.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(delayTime, pendingIntent), pendingIntent);
        } else {
            // Older devices get an exact RTC_WAKEUP alarm through the compat helper instead.
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, delayTime, pendingIntent);
        }
    }

    private static PendingIntent getPendingIntentEmpty(Context context, int requestCode) {
        // The empty event type, the null work time and flags of 0 give an intent used only to look
        // up an existing alarm for cancellation.
        return getPendingIntent(context, requestCode, "", null);
    }

    private static PendingIntent getPendingIntent(Context context, int requestCode, String eventType, WorkTime workTime) {

        if (workTime != null) {
            // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with this ID,
            // so a re-registered alarm carries the current work times.
            return getPendingIntent(context, requestCode, eventType, workTime.getDate(), workTime.getStartTime(), workTime.getEndTime(), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return getPendingIntent(context, requestCode, eventType, "", "", "", 0);
        }
    }

    private static PendingIntent getPendingIntent(Context context, int requestCode, String eventType, String date, String startTime, String endTime, int flags) {

        Intent intent = new Intent(context, EventAlarmReceiver.class);
        intent.setAction(ACTION_ALARM);

        intent.putExtra(TimeCardManager.BUNDLE_ALARM_ID, requestCode);
        intent.putExtra(TimeCardManager.BUNDLE_EVENT_TYPE, eventType);
        // Extras are added only when the date is non-empty, so the empty variant used for
        // cancelling carries none.
        if (!TextUtils.isEmpty(date)) {
            intent.putExtra(TimeCardManager.BUNDLE_EVENT_DATE, date);
            intent.putExtra(TimeCardManager.BUNDLE_EVENT_START_TIME, startTime);
            intent.putExtra(TimeCardManager.BUNDLE_EVENT_END_TIME, endTime);

            Debug.v(TAG, "event type = " + eventType + " date =" + date + " start time = " + startTime + " end time = " + endTime + " flags = " + flags);
        }

        // The request code is the alarm ID, which is what makes alarms with different IDs separate
        // PendingIntents.
        return PendingIntent.getBroadcast(context,
                requestCode,
                intent,
                flags);
    }

    /**
     * WorkTime
     */
    private static List<WorkTime> getAllWorkTime(Context context) {
        List<WorkTime> workTimes = new ArrayList<>();
        Cursor cr = null;
        try {
            Uri uri = WorkTimeProvider.CONTENT_WORK_TIME_MANAGER_URI(context).buildUpon()
                    .appendQueryParameter(WorkTimeProvider.QUERY_ALL_WORK_TIME, "true")
                    .build();
            cr = context.getContentResolver().query(uri, null, null, null, null);
            if (cr != null && cr.moveToFirst()) {
                do {
                    workTimes.add(new WorkTime(cr));
                } while (cr.moveToNext());
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return workTimes;
    }

    /**
     * The query flag tells the provider to clear the table and insert these rows. An empty list
     * still issues the call, with an empty array.
     */
    public static void clearAndInsertWorkTime(Context context, List<WorkTime> workTimes) {

        ContentValues[] arrayContentValues = new ContentValues[workTimes.size()];
        for (int index = 0; index < arrayContentValues.length; index++) {
            arrayContentValues[index] = workTimes.get(index).getContentValues();
        }

        Uri uri = WorkTimeProvider.CONTENT_WORK_TIME_MANAGER_URI(context).buildUpon()
                .appendQueryParameter(WorkTimeProvider.CLEAR_INSERT_ALL_WORK_TIME, "true")
                .build();
        context.getContentResolver().bulkInsert(uri, arrayContentValues);
    }

    /**
     * WorkAlarm
     */
    private static List<AlarmItem> getAllAlarmAlive(Context context) {
        List<AlarmItem> alarmItems = new ArrayList<>();
        Cursor cr = null;
        try {
            Uri uri = WorkTimeProvider.CONTENT_WORK_ALARM_MANAGER_URI(context).buildUpon()
                    .appendQueryParameter(WorkTimeProvider.QUERY_ALL_WORK_ALARM, "true")
                    .build();
            cr = context.getContentResolver().query(uri, null, null, null, null);
            if (cr != null && cr.moveToFirst()) {
                do {
                    alarmItems.add(new AlarmItem(cr));
                } while (cr.moveToNext());
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return alarmItems;
    }

    /**
     * Replaces the whole alarm table the same way work times are replaced, so rows left out of the
     * list are dropped.
     */
    public static void clearAndInsertWorkAlarm(Context context, List<AlarmItem> alarmItemList) {

        ContentValues[] arrayContentValues = new ContentValues[alarmItemList.size()];
        for (int index = 0; index < arrayContentValues.length; index++) {
            arrayContentValues[index] = alarmItemList.get(index).getContentValues();
        }

        Uri uri = WorkTimeProvider.CONTENT_WORK_ALARM_MANAGER_URI(context).buildUpon()
                .appendQueryParameter(WorkTimeProvider.CLEAR_INSERT_ALL_WORK_ALARM, "true")
                .build();
        context.getContentResolver().bulkInsert(uri, arrayContentValues);
    }

    /**
     * Looks up the row for one date and event type and returns the first match, or null when there
     * is none. Both registration and the fired-alarm handler use it to carry repeat state forward.
     */
    private static AlarmItem getWorkAlarmByDateEventType(Context context, String date, String eventType) {

        Cursor cr = null;
        try {
            Uri uri = WorkTimeProvider.CONTENT_WORK_ALARM_MANAGER_URI(context).buildUpon()
                    .appendQueryParameter(WorkTimeProvider.QUERY_WORK_ALARM_BY_DATE_AND_EVENT_TYPE, "true")
                    .appendQueryParameter(WorkTimeProvider.EXTRA_DATE, date)
                    .appendQueryParameter(WorkTimeProvider.EXTRA_EVENT_TYPE, eventType)
                    .build();

            cr = context.getContentResolver().query(uri, null, null, null, null);
            if (cr != null && cr.moveToFirst()) {
                return new AlarmItem(cr);
            }
            return null;
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
    }

    /**
     * Formats today's date with the shared formatter so it matches the stored work-time keys.
     */
    private static WorkTime getWorkTimeToday(Context context) {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        String dateCompare = df.format(currentDate);
        return getWorkTimeByDate(context, dateCompare);
    }

    private static WorkTime getWorkTimeByDate(Context context, String date) {
        Cursor cr = null;
        try {
            Uri uri = WorkTimeProvider.CONTENT_WORK_TIME_MANAGER_URI(context).buildUpon()
                    .appendQueryParameter(WorkTimeProvider.QUERY_WORK_TIME_BY_DATE, "true")
                    .appendQueryParameter(WorkTimeProvider.EXTRA_DATE, date)
                    .build();

            cr = context.getContentResolver().query(uri, null, null, null, null);
            if (cr != null && cr.moveToFirst()) {
                return new WorkTime(cr);

            }
            return null;
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
    }

    /**
     * Writes back only the repeat count and last-shown time of the row keyed by date and event
     * type; the alarm ID and every other column are left unchanged.
     */
    private static void updateWorkAlarm(Context context, AlarmItem alarmItem) {

        Uri uri = WorkTimeProvider.CONTENT_WORK_ALARM_MANAGER_URI(context).buildUpon()
                .appendQueryParameter(WorkTimeProvider.UPDATE_ALARM_ITEM, "true")
                .appendQueryParameter(WorkTimeProvider.EXTRA_DATE, alarmItem.getDate())
                .appendQueryParameter(WorkTimeProvider.EXTRA_EVENT_TYPE, alarmItem.getEventType())
                .build();

        ContentValues content = new ContentValues();
        content.put(AlarmItem.COL_ALARM_NUMBER_OF_REPEAT, alarmItem.getNumberOfRepeat());
        content.put(AlarmItem.COL_ALARM_LAST_SHOW_NOTIFICATION, alarmItem.getLastShowNotification());

        context.getContentResolver().update(uri, content, null, null);

    }

    /**
     * Returns false when no work time is stored for today. Otherwise it compares the current hour
     * and minute with the end time: with an end of 18:00 it returns false at 17:59 and true from
     * 18:00 on, because an equal minute counts as reached.
     */
    public static boolean isReachPunchOutTimeToday(Context context){

        WorkTime workTimeToday = TimeCardManager.getWorkTimeToday(context);

        if(workTimeToday == null){
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        if(workTimeToday.geteHours() > hour){
            return false;
        }
        if(workTimeToday.geteHours() < hour){
            return true;
        }

        //hour equal

        if(workTimeToday.geteMinutes() > minute){
            return false;
        }

        return true;

    }

}
