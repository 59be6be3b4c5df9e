/*
 * Draws a grid of colour cells, eight colour columns plus an arrow column, with one row while
 * collapsed and three while expanded. Only a finished touch (ACTION_UP) acts. A colour cell
 * becomes selectedColor and goes to the listener. The arrow in the first row flips isExpand, calls
 * requestLayout so onMeasure picks the new height, and tells the listener. selectedColor is shared
 * by onDraw, which frames every cell of that exact colour, and by the touch code, while
 * setInitColor changes it without notifying anyone.
 */
package com.garteno.android.painting.imageview.penstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garteno.android.painting.utils.OSUtil;

/**
 * Rows of colour cells with an arrow cell at the end of the first row. Collapsed, only the first
 * row of plain colours shows; the arrow expands a row of light and a row of dark shades. The
 * picked colour is framed.
 */
public class ColorPickerView extends View {
    private static final int[] BASE_COLORS = new int[]{
            Color.BLACK, Color.WHITE, Color.RED, 0xFFFF7800, 0xFFFFEA00, 0xFF00A000, 0xFF058CFF, 0xFF8000C0,
    };
    /**
     * Nine columns: the eight colours and one more for the arrow.
     */
    private static final int COLUMNS = BASE_COLORS.length + 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    /**
     * Rows keep this fixed 32 dp height, while the cell width follows the view's width.
     */
    private final int cellHeight;
    private boolean isExpand;
    /**
     * Matched by exact ARGB value, so several cells can be framed at once: mixing gives white in
     * row 1 for white, black in row 2 for black, and 0xFF7F7F7F for both black in row 1 and white
     * in row 2.
     */
    private int selectedColor;
    private ColorPickerListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellHeight = OSUtil.convertDipToPixels(32, context);
    }

    public void setListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public void setInitColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public boolean isExpandColor() {
        return isExpand;
    }

    /**
     * Row 0 holds the plain colours, row 1 the same mixed half with white, row 2 half with black.
     */
    private static int colorAt(int row, int column) {
        int c = BASE_COLORS[column];
        // Averages each channel with 255 or 0, e.g. red 0xFFFF0000 gives (255, 127, 127) in row 1
        // and (127, 0, 0) in row 2; Color.rgb makes the result fully opaque.
        int mix = row == 1 ? 255 : 0;
        if (row == 0) {
            return c;
        }
        return Color.rgb((Color.red(c) + mix) / 2, (Color.green(c) + mix) / 2, (Color.blue(c) + mix) / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height depends on isExpand, so any change to it needs requestLayout to take effect.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), cellHeight * (isExpand ? 3 : 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. a width of 900 px gives cells 100 px wide.
        float cellWidth = (float) getWidth() / COLUMNS;
        int rows = isExpand ? 3 : 1;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < BASE_COLORS.length; column++) {
                int color = colorAt(row, column);
                float left = column * cellWidth, top = row * cellHeight;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                // The 2 px inset leaves a gap between neighbouring cells.
                canvas.drawRect(left + 2, top + 2, left + cellWidth - 2, top + cellHeight - 2, paint);
                paint.setStyle(Paint.Style.STROKE);
                // The selected colour gets a 4 px blue frame; every other cell gets a 1 px grey
                // one.
                paint.setStrokeWidth(color == selectedColor ? 4 : 1);
                paint.setColor(color == selectedColor ? 0xFF058CFF : Color.GRAY);
                canvas.drawRect(left + 2, top + 2, left + cellWidth - 2, top + cellHeight - 2, paint);
            }
        }
        // The arrow points down while collapsed and up while expanded.
        float left = BASE_COLORS.length * cellWidth, mid = cellHeight / 2f, size = cellHeight / 4f;
        // Screen y grows downward. With cellHeight 64, mid is 32 and size 16: collapsed puts the
        // tip at 48 below the base at 16, so the arrow points down.
        float tip = isExpand ? mid - size : mid + size, base = isExpand ? mid + size : mid - size;
        arrow.reset();
        arrow.moveTo(left + cellWidth / 2 - size, base);
        arrow.lineTo(left + cellWidth / 2 + size, base);
        arrow.lineTo(left + cellWidth / 2, tip);
        arrow.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawPath(arrow, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming the down and move events keeps the rest of the gesture coming to this view
        // until its ACTION_UP.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Multiplying before dividing keeps the precision, e.g. x 450 on a 900 px width gives 450
        // * 9 / 900 = 4, the yellow cell.
        int column = (int) (event.getX() * COLUMNS / getWidth());
        int row = (int) (event.getY() / cellHeight);
        // Releases outside the drawn rows do nothing, such as below the single row while
        // collapsed.
        if (column < 0 || column >= COLUMNS || row < 0 || row >= (isExpand ? 3 : 1)) {
            return true;
        }
        // The arrow column has nothing in rows 1 and 2, so taps there do nothing.
        if (column == BASE_COLORS.length) {
            if (row == 0) {
                isExpand = !isExpand;
                requestLayout();
                if (listener != null) {
                    listener.onCollapseExpandArrow(isExpand);
                }
            }
        } else {
            // setInitColor also redraws the view so the frame moves before the listener hears of
            // the colour.
            setInitColor(colorAt(row, column));
            if (listener != null) {
                listener.onSelectedColor(selectedColor);
            }
        }
        return true;
    }

    public interface ColorPickerListener {
        void onCollapseExpandArrow(boolean isExpand);

        /**
         * The colour is an ARGB value.
         */
        void onSelectedColor(int color);
    }
}
