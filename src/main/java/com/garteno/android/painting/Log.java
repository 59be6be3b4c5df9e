package com.garteno.android.painting;

import com.garteno.utilities.utils.Debug;

/**
 * The painting library's verbose log, under one tag.
 */
public class Log {
    private static final String TAG = "Painting";

    public static void v(String msg) {
        Debug.v(TAG, msg);
    }
}
