/*
 * One notification rule: whether it is on, a period in milliseconds, and whether and how often it
 * repeats. The constructor is package-private, so only model-package code such as TimeCardSetting
 * creates items.
 */
package com.miraria.globalhr.timecard.model;

public class TimeCardSettingItem {
    private boolean useSetting;
    private long periodTimeExecute;
    private boolean repeat;
    private long repeatTime;

    /**
     * repeatTime starts at -1 rather than 0; TimeCardSetting replaces it with 15 minutes only for
     * rules it turns on with repeat.
     */
    TimeCardSettingItem() {
        useSetting = false;
        periodTimeExecute = 0;
        repeat = false;
        repeatTime = -1;
    }

    public boolean isUseSetting() {
        return useSetting;
    }

    public void setUseSetting(boolean useSetting) {
        this.useSetting = useSetting;
    }

    public long getPeriodTimeExecute() {
        return periodTimeExecute;
    }

    public void setPeriodTimeExecute(long periodTimeExecute) {
        this.periodTimeExecute = periodTimeExecute;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public long getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(long repeatTime) {
        this.repeatTime = repeatTime;
    }
}
