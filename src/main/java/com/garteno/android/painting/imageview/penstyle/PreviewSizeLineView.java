/*
 * Draws a round swatch for a paint: a fixed ring of diameter MAX_SIZE, and inside it either a disc
 * as wide as the stroke or, for translucent brushes, a full-size disc over a tiled pattern so the
 * alpha can be seen. setPainBrush copies color, width and alpha out of the given paint and
 * invalidates, and onDraw paints only from those copies, so later changes to the source paint do
 * not show until it is called again.
 */
package com.garteno.android.painting.imageview.penstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.garteno.android.painting.R;

public class PreviewSizeLineView extends View {
    private Paint mPaintPen;
    private Paint mPaintTransparent;
    private Paint mPaintBorder;
    private float strokeWidth;
    private boolean isAlpha;
    /**
     * Applied in onDraw over the copied color's own alpha; 255 whenever the swatch is not in alpha
     * mode.
     */
    private int alpha;
    public static final int MAX_SIZE = 42;

    public PreviewSizeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PreviewSizeLineView(Context context) {
        super(context);
        init();
    }

    public PreviewSizeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaintPen = new Paint();
        mPaintPen.setAntiAlias(true);
        mPaintPen.setStyle(Paint.Style.FILL);
        mPaintBorder = new Paint();
        mPaintBorder.setAntiAlias(true);
        mPaintBorder.setStyle(Paint.Style.FILL);

        mPaintTransparent = new Paint();
        mPaintTransparent.setAntiAlias(true);
        mPaintTransparent.setStyle(Paint.Style.FILL);
        Bitmap bmp = BitmapFactory.decodeResource(super.getContext().getResources(), R.drawable.transparent);
        BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mPaintTransparent.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2;
        float y = getHeight() / 2;

        // Two discs of radius 21, the second offset one pixel down and right, form the ring behind
        // the swatch.
        mPaintBorder.setColor(0xff050505);
        canvas.drawCircle(x, y, (float) MAX_SIZE / 2, mPaintBorder);
        mPaintBorder.setColor(0xff2f2f2f);
        canvas.drawCircle(x + 1, y + 1, (float) MAX_SIZE / 2, mPaintBorder);
        mPaintPen.setAlpha(alpha);
        if (isAlpha) {
            // Radius is 42 / 2 - 3 = 18 in integer math, inside the ring; the pattern is drawn
            // first so the translucent color on top lets it show through.
            canvas.drawCircle(x, y, MAX_SIZE / 2 - 3, mPaintTransparent);
            canvas.drawCircle(x, y, MAX_SIZE / 2 - 3, mPaintPen);
        } else {
            // The stroke width is halved, so a width of 10 draws a disc of radius 5.
            canvas.drawCircle(x, y, strokeWidth / 2, mPaintPen);
        }
    }

    public void setPainBrush(Paint mPaint, boolean isAlpha) {
        mPaintPen.setColor(mPaint.getColor());
        strokeWidth = mPaint.getStrokeWidth();
        this.isAlpha = isAlpha;
        if (isAlpha) {
            alpha = mPaint.getAlpha();
        } else {
            // Forces opaque output: a paint colored 0x80FF0000 passed with isAlpha false is drawn
            // as solid red.
            alpha = 255;
        }
        invalidate();
    }
}
