package com.garteno.android.painting.utils;

import android.content.Context;

public class OSUtil {

    /**
     * Pixels for the given density-independent pixels, rounded to the nearest pixel.
     */
    public static int convertDipToPixels(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
