package com.module.hanbiro.punchsupport.utils;

import android.util.Log;

/**
 * Log wrapper of the punch library.
 */
public class Debug {

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
