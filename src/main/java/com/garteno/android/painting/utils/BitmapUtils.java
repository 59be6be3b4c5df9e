package com.garteno.android.painting.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * A copy of the bitmap scaled to the given width and height.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
