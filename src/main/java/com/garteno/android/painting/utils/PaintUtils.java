package com.garteno.android.painting.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

public class PaintUtils {

    /**
     * The paint that fills the canvas background: plain white paper for 0, otherwise the given
     * drawable repeated as a pattern.
     */
    public static Paint generatePaint(int backgroundId, Context context) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        if (backgroundId == 0) {
            paint.setColor(Color.WHITE);
        } else {
            Bitmap tile = BitmapFactory.decodeResource(context.getResources(), backgroundId);
            paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        return paint;
    }
}
