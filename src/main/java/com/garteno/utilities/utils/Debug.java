/*
 * Forwards debug, verbose and error messages to android.util.Log under the caller's tag.
 * String.valueOf turns a null message into the text "null" before it is logged.
 */
package com.garteno.utilities.utils;

import android.util.Log;

/**
 * Log wrapper shared by the app and its libraries.
 */
public class Debug {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
