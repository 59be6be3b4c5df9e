package com.garteno.utilities.utils;

import android.os.Build;

public class Compatible {

    /**
     * True when the device runs the given API level or a newer one.
     */
    public static boolean isCompatible(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
