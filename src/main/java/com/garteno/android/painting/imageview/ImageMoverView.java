/*
 * Shows a framed image that the finger drags: each move adds the raw pointer's shift since the
 * last event to the view's margins. The frame is padding over a solid background, so
 * getBorderWidth lets callers turn margins into the image's own corner.
 */
package com.garteno.android.painting.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garteno.android.painting.R;

/**
 * A framed image the finger drags over the canvas before it is placed. Like
 * {@link EditTextMoverView}, it moves by changing its margins, so its parent must use FrameLayout
 * params.
 */
public class ImageMoverView extends FrameLayout {
    private static final int DEFAULT_BORDER_COLOR = 0xFFA29885;
    private final Bitmap bitmap;
    private final int borderWidth;
    private int lastX, lastY;

    public ImageMoverView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        borderWidth = (int) context.getResources().getDimension(R.dimen.mover_view_border_width);
        setBackgroundColor(DEFAULT_BORDER_COLOR);
        setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        // The child takes the bitmap's size, so the view is that size plus a border on each side;
        // a 100x60 bitmap with border 4 gives 108x68.
        addView(image, new LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The border width around the image, in pixels.
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, so they do not shift as the view
                // moves under the finger.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                LayoutParams params = (LayoutParams) getLayoutParams();
                // A move from raw x 200 to 215 adds 15 to leftMargin, and 215 becomes the base for
                // the next event.
                params.leftMargin += (int) event.getRawX() - lastX;
                params.topMargin += (int) event.getRawY() - lastY;
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                setLayoutParams(params);
                break;
        }
        // Returning true for every action keeps the rest of the gesture on this view.
        return true;
    }
}
