package com.garteno.android.painting.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UniqueId {
    private static long lastTime;

    /**
     * A name made of the date and time to the millisecond, such as "20240131_154502_123". Two
     * calls in the same millisecond still get different names.
     */
    public static synchronized String generateNoteName() {
        long time = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = time;
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date(time));
    }
}
