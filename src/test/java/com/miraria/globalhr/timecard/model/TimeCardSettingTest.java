/*
 * Builds a TimeCardSetting from a JavaScript map, saves it and reads it back through
 * getDefaultTimeCardSetting to check each alert's on flag, lead time and repeat. Times are
 * compared in TimeCardSetting.MINUTES units. clearAllSetting then turns the saved alerts off.
 * Preferences is bound to the test application first, as both saving and reading go through it.
 */
package com.miraria.globalhr.timecard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.miraria.globalhr.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeCardSettingTest {

    @Before
    public void setUp() {
        Preferences.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsFromJavaScriptAreKeptAndReadBackByTheAlarms() {
        WritableMap fromJs = Arguments.createMap();
        fromJs.putDouble("alert_clock_in", 1);
        fromJs.putDouble("alert_clock_in_before", 5);
        // A 0 flag switches punch out off even though the key is present.
        fromJs.putDouble("alert_clock_out", 0);
        fromJs.putDouble("alert_tardiness", 1);
        fromJs.putDouble("alert_tardiness_after", 10);
        new TimeCardSetting(fromJs).saveToDisk();

        TimeCardSetting kept = TimeCardSetting.getDefaultTimeCardSetting();
        assertTrue(kept.getNotifyPunchIn().isUseSetting());
        assertEquals(5 * TimeCardSetting.MINUTES, kept.getNotifyPunchIn().getPeriodTimeExecute());
        // Punch in does not repeat, while lateness repeats every 15 minutes without any repeat key
        // in the map.
        assertFalse(kept.getNotifyPunchIn().isRepeat());
        assertFalse(kept.getNotifyPunchOut().isUseSetting());
        assertTrue(kept.getNotifyTardiness().isUseSetting());
        assertEquals(10 * TimeCardSetting.MINUTES, kept.getNotifyTardiness().getPeriodTimeExecute());
        assertEquals(15 * TimeCardSetting.MINUTES, kept.getNotifyTardiness().getRepeatTime());
        // No overtime keys are sent at all.
        assertFalse("a key JavaScript left out stays off", kept.getNotifyOverTime().isUseSetting());
        // The map names no advance setting, yet auto-notify for punch in reads back as on.
        assertTrue(kept.getAdvanceSettingItem().isUseAutoNotifyCanPunchIn());

        // Clears what was saved, so a fresh read finds lateness off.
        kept.clearAllSetting();
        assertFalse(TimeCardSetting.getDefaultTimeCardSetting().getNotifyTardiness().isUseSetting());
    }
}
