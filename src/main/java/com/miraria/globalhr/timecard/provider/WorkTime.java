/*
 * One day's schedule: a date, start and end time strings parsed into hour and minute ints, a
 * reminder flag, and runtime punch-in and punch-out flags. The Cursor constructor and
 * getContentValues map to the tb_work_time columns; punch flags and parsed ints are not stored.
 * Setters return this so calls chain, as WorkTimeWeek does.
 */
package com.miraria.globalhr.timecard.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class WorkTime {
    public static final String COL_ID = "COL_ID";
    public static final String COL_DATE = "COL_DATE";
    public static final String COL_START_TIME = "COL_START_TIME";
    public static final String COL_END_TIME = "COL_END_TIME";
    /**
     * Stores isWorkDay as 1 or 0; the Cursor constructor reads any value above 0 as true.
     */
    public static final String COL_USE_REMINDER = "COL_USE_REMINDER";

    public static String CONTENT_TYPE(Context context) {
        return "vnd.android.cursor.dir/"
                + ProviderConfig.getPackageName(context) + ".tb_work_time";
    }

    public static String CONTENT_ITEM_TYPE(Context context) {
        return "vnd.android.cursor.item/"
                + ProviderConfig.getPackageName(context) + ".tb_work_time";
    }

    private long mID = -1;

    private String date = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * These four ints are derived by setStartTime and setEndTime and stay 0 when parsing fails on
     * a new object.
     */
    private int sHours;
    private int sMinutes;
    private int eHours;
    private int eMinutes;
    private boolean isWorkDay = true;
    private boolean isPunchIn = false;
    private boolean isPunchOut = false;

    public WorkTime() {

    }

    /**
     * date is assigned directly, but the times go through the setters so the hour and minute
     * fields are filled too.
     */
    public WorkTime(Cursor cursor) {
        mID = cursor.getLong(cursor.getColumnIndex(COL_ID));
        date = cursor.getString(cursor.getColumnIndex(COL_DATE));
        setStartTime(cursor.getString(cursor.getColumnIndex(COL_START_TIME)));
        setEndTime(cursor.getString(cursor.getColumnIndex(COL_END_TIME)));
        isWorkDay = cursor.getInt(cursor.getColumnIndex(COL_USE_REMINDER)) > 0;
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COL_DATE, date);
        cv.put(COL_START_TIME, startTime);
        cv.put(COL_END_TIME, endTime);
        cv.put(COL_USE_REMINDER, isWorkDay ? 1 : 0);
        return cv;
    }

    public long getID() {
        return mID;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getsHours() {
        return sHours;
    }

    public int getsMinutes() {
        return sMinutes;
    }

    public int geteHours() {
        return eHours;
    }

    public int geteMinutes() {
        return eMinutes;
    }

    public boolean isWorkDay() {
        return isWorkDay;
    }

    public WorkTime setDate(String date) {
        this.date = date;
        return this;
    }

    /**
     * Splits on ':': "09:30" gives sHours 9 and sMinutes 30, and "09:30:00" ignores the seconds.
     * With "09", sHours becomes 9 before parts[1] throws, so sMinutes keeps its previous value.
     * With null, both fields are left unchanged.
     */
    public WorkTime setStartTime(String startTime) {
        this.startTime = startTime;
        try {
            String[] parts = startTime.split(":");
            sHours = Integer.parseInt(parts[0]);
            sMinutes = Integer.parseInt(parts[1]);
        } catch (Exception e) {

        }
        return this;
    }

    /**
     * Parses the same way as setStartTime, into eHours and eMinutes.
     */
    public WorkTime setEndTime(String endTime) {
        this.endTime = endTime;
        try {
            String[] parts = endTime.split(":");
            eHours = Integer.parseInt(parts[0]);
            eMinutes = Integer.parseInt(parts[1]);
        } catch (Exception e) {

        }
        return this;
    }

    /**
     * Sets isWorkDay, so isWorkDay() returns the reminder flag given here.
     */
    public WorkTime setUseReminder(boolean isUseReminder) {
        this.isWorkDay = isUseReminder;
        return this;
    }

    public boolean isPunchIn() {
        return isPunchIn;
    }

    public WorkTime setPunchIn(boolean punchIn) {
        isPunchIn = punchIn;
        return this;
    }

    public boolean isPunchOut() {
        return isPunchOut;
    }

    public WorkTime setPunchOut(boolean punchOut) {
        isPunchOut = punchOut;
        return this;
    }
}
