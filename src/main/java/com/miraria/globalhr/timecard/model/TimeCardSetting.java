/*
 * Builds four notification rules (punch in, punch out, tardiness, overtime) and the advanced
 * switches from a React Native ReadableMap, and saves or loads them through Preferences. For each
 * rule, the constructor reads an on/off int; when it is above 0, it reads the matching minutes
 * value and stores it as milliseconds. Tardiness and overtime also repeat every 15 minutes.
 * clearAllSetting swaps in default items and saves.
 */
package com.miraria.globalhr.timecard.model;

import com.facebook.react.bridge.ReadableMap;
import com.miraria.globalhr.utils.Preferences;

public class TimeCardSetting {
    /**
     * Milliseconds in one minute. Because it is a long, an int from the map times MINUTES is
     * computed in long; for example 10 * MINUTES = 600000.
     */
    public static final long MINUTES = 1000 * 60;
    public static final int MAXIMUM_REPEAT = 5;

    private TimeCardSettingItem notifyPunchIn = new TimeCardSettingItem();
    private TimeCardSettingItem notifyPunchOut = new TimeCardSettingItem();
    private TimeCardSettingItem notifyTardiness = new TimeCardSettingItem();
    private TimeCardSettingItem notifyOverTime = new TimeCardSettingItem();

    private TimeCardAdvanceSettingItem advanceSettingItem = new TimeCardAdvanceSettingItem();


    /**
     * A missing flag key leaves that item at its defaults: off, period 0, no repeat, repeatTime
     * -1. The *_before or *_after key is read only when the flag is above 0. Example:
     * alert_clock_in = 1 and alert_clock_in_before = 10 give useSetting true and a period of
     * 600000 ms.
     */
    public TimeCardSetting(ReadableMap data) {
        if (data.hasKey("alert_clock_in")) {
            notifyPunchIn.setUseSetting(data.getInt("alert_clock_in") > 0);
            if (notifyPunchIn.isUseSetting())
                notifyPunchIn.setPeriodTimeExecute(data.getInt("alert_clock_in_before") * MINUTES);
        }
        if (data.hasKey("alert_clock_out")) {
            notifyPunchOut.setUseSetting(data.getInt("alert_clock_out") > 0);
            if (notifyPunchOut.isUseSetting())
                notifyPunchOut.setPeriodTimeExecute(data.getInt("alert_clock_out_before") * MINUTES);
        }
        if (data.hasKey("alert_tardiness")) {
            notifyTardiness.setUseSetting(data.getInt("alert_tardiness") > 0);
            if (notifyTardiness.isUseSetting()) {
                notifyTardiness.setPeriodTimeExecute(data.getInt("alert_tardiness_after") * MINUTES);
                // The repeat interval is fixed at 15 * MINUTES = 900000 ms and is set only when
                // the rule is on.
                notifyTardiness.setRepeat(true);
                notifyTardiness.setRepeatTime(15 * MINUTES);
            }
        }
        if (data.hasKey("alert_over_time")) {
            notifyOverTime.setUseSetting(data.getInt("alert_over_time") > 0);
            if (notifyOverTime.isUseSetting()) {
                notifyOverTime.setPeriodTimeExecute(data.getInt("alert_over_time_after") * MINUTES);
                notifyOverTime.setRepeat(true);
                notifyOverTime.setRepeatTime(15 * MINUTES);
            }
        }
    }

    public TimeCardSettingItem getNotifyPunchIn() {
        return notifyPunchIn;
    }

    public TimeCardSettingItem getNotifyPunchOut() {
        return notifyPunchOut;
    }

    public TimeCardSettingItem getNotifyTardiness() {
        return notifyTardiness;
    }

    public TimeCardSettingItem getNotifyOverTime() {
        return notifyOverTime;
    }

    public TimeCardAdvanceSettingItem getAdvanceSettingItem() {
        return advanceSettingItem;
    }

    public void saveToDisk() {
        Preferences.setTimeCardSetting(this);
    }

    /**
     * Assigns new item objects rather than resetting the old ones, so items taken earlier through
     * the getters keep their old values.
     */
    public void clearAllSetting() {
        notifyPunchIn = new TimeCardSettingItem();
        notifyPunchOut = new TimeCardSettingItem();
        notifyTardiness = new TimeCardSettingItem();
        notifyOverTime = new TimeCardSettingItem();

        advanceSettingItem = new TimeCardAdvanceSettingItem();
        saveToDisk();
    }

    /**
     * Counterpart of saveToDisk: returns the setting stored through Preferences.
     */
    public static TimeCardSetting getDefaultTimeCardSetting() {
        return Preferences.getTimeCardSetting();
    }

    public TimeCardSetting() {
    }
}
