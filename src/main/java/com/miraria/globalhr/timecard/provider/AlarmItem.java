/*
 * A scheduled reminder record: alarm id, date, event type, last-notification time and repeat
 * count. It maps to a content provider table whose MIME types use ProviderConfig's package name.
 * The Cursor constructor and getContentValues convert to and from the table columns. delayTime and
 * workTime live only in memory, and mID stays -1 unless the item was read from a cursor.
 */
package com.miraria.globalhr.timecard.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class AlarmItem {


    public static final String COL_ID = "COL_ID";
    public static final String COL_ALARM_ID = "COL_ALARM_ID";
    public static final String COL_ALARM_DATE = "COL_ALARM_DATE";
    public static final String COL_ALARM_EVENT_TYPE = "COL_ALARM_EVENT_TYPE";
    /**
     * The stored column name is "COL_ALARM_LAST_SHOW", not the constant's name, so queries must
     * use this constant rather than a hand-typed string.
     */
    public static final String COL_ALARM_LAST_SHOW_NOTIFICATION = "COL_ALARM_LAST_SHOW";
    public static final String COL_ALARM_NUMBER_OF_REPEAT = "COL_ALARM_NUMBER_OF_REPEAT";


    
    /**
     * With package "p" this returns "vnd.android.cursor.dir/p.tb_work_alarm", the type for a set
     * of rows; CONTENT_ITEM_TYPE is the single-row form. Both throw when ProviderConfig cannot
     * read the package meta-data.
     */
    public static String CONTENT_TYPE(Context context) {
        return "vnd.android.cursor.dir/"
                + ProviderConfig.getPackageName(context) + ".tb_work_alarm";
    }

    public static String CONTENT_ITEM_TYPE(Context context) {
        return "vnd.android.cursor.item/"
                + ProviderConfig.getPackageName(context) + ".tb_work_alarm";
    }


    private long mID = -1;
    private int alarmID;
    private String date;
    private String eventType;
    private long lastShowNotification;
    private int numberOfRepeat;
    private long delayTime;
    private WorkTime workTime;



    /**
     * Items built here keep mID -1, delayTime 0 and workTime null until set.
     */
    public AlarmItem(int alarmID, String date, String eventType, long lastShowNotification,int numberOfRepeat) {
        this.alarmID = alarmID;
        this.lastShowNotification = lastShowNotification;
        this.date = date;
        this.eventType = eventType;
        this.numberOfRepeat = numberOfRepeat;
    }

    /**
     * The cursor must be on a row and include all six columns; getColumnIndex gives -1 for an
     * absent column, and reading index -1 fails.
     */
    public AlarmItem(Cursor cursor) {
        mID = cursor.getLong(cursor.getColumnIndex(COL_ID));
        alarmID = cursor.getInt(cursor.getColumnIndex(COL_ALARM_ID));
        date = cursor.getString(cursor.getColumnIndex(COL_ALARM_DATE));
        eventType = cursor.getString(cursor.getColumnIndex(COL_ALARM_EVENT_TYPE));
        lastShowNotification = cursor.getLong(cursor.getColumnIndex(COL_ALARM_LAST_SHOW_NOTIFICATION));
        numberOfRepeat = cursor.getInt(cursor.getColumnIndex(COL_ALARM_NUMBER_OF_REPEAT));

    }

    /**
     * COL_ID, delayTime and workTime are not put, so writes made with these values never set the
     * id or persist the runtime fields.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COL_ALARM_ID, alarmID);
        cv.put(COL_ALARM_DATE, date);
        cv.put(COL_ALARM_EVENT_TYPE, eventType);
        cv.put(COL_ALARM_LAST_SHOW_NOTIFICATION, lastShowNotification);
        cv.put(COL_ALARM_NUMBER_OF_REPEAT, numberOfRepeat);
        return cv;
    }

    public long getID() {
        return mID;
    }

    public int getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(int alarmID) {
        this.alarmID = alarmID;
    }

    public long getLastShowNotification() {
        return lastShowNotification;
    }

    public void setLastShowNotification(long lastShowNotification) {
        this.lastShowNotification = lastShowNotification;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public int getNumberOfRepeat() {
        return numberOfRepeat;
    }

    public void setNumberOfRepeat(int numberOfRepeat) {
        this.numberOfRepeat = numberOfRepeat;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public WorkTime getWorkTime() {
        return workTime;
    }

    public void setWorkTime(WorkTime workTime) {
        this.workTime = workTime;
    }
}
