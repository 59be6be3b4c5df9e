/*
 * Builds one eraser Paint in the constructor and hands out that same instance through
 * getDefaultPaint.
 */
package com.garteno.android.painting.popup;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.garteno.android.painting.utils.OSUtil;

/**
 * The eraser's settings: its default paint, which wipes pixels to transparent.
 */
public class EraseStyleWindows {
    private final Paint paint = new Paint();
    private OnEraseStyleWindowsListener listener;

    public EraseStyleWindows(Activity activity) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR mode sets the pixels the stroke covers to transparent instead of painting a
        // colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 20 dp wide, with the round join and cap set above giving round corners and stroke ends.
        paint.setStrokeWidth(OSUtil.convertDipToPixels(20, activity));
    }

    public void setListener(OnEraseStyleWindowsListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same object each time, so a change made by one caller is seen by all later
     * callers.
     */
    public Paint getDefaultPaint() {
        return paint;
    }

    public interface OnEraseStyleWindowsListener {
        void onSelectEraseStyle(Paint p);

        void onClearAll();
    }
}
