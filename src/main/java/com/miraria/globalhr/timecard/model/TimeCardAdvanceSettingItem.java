/*
 * Two switches for automatic notices that punching in or out is possible. Both start true, so a
 * new TimeCardSetting, or one reset by clearAllSetting, has both notices enabled.
 */
package com.miraria.globalhr.timecard.model;

public class TimeCardAdvanceSettingItem {
    private boolean useAutoNotifyCanPunchIn = true;
    private boolean useAutoNotifyCanPunchOut = true;


    public boolean isUseAutoNotifyCanPunchIn() {
        return useAutoNotifyCanPunchIn;
    }

    public void setUseAutoNotifyCanPunchIn(boolean useAutoNotifyCanPunchIn) {
        this.useAutoNotifyCanPunchIn = useAutoNotifyCanPunchIn;
    }

    public boolean isUseAutoNotifyCanPunchOut() {
        return useAutoNotifyCanPunchOut;
    }

    public void setUseAutoNotifyCanPunchOut(boolean useAutoNotifyCanPunchOut) {
        this.useAutoNotifyCanPunchOut = useAutoNotifyCanPunchOut;
    }

}
