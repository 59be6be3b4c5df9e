/*
 * Stops the ScrollView from taking over a gesture whose touches fall inside its registered
 * ColorPickerView, so that the picker gets the whole gesture, including the ACTION_UP it acts on.
 */
package com.garteno.android.painting.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.garteno.android.painting.imageview.penstyle.ColorPickerView;

/**
 * A ScrollView that leaves touches starting on its colour picker to the picker, so picking a
 * colour never scrolls the panel.
 */
public class MyScrollView extends ScrollView {
    private ColorPickerView colorPickerView;
    /**
     * Reused on every touch event instead of a new Rect each time.
     */
    private final Rect pickerRect = new Rect();

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorPickerView(ColorPickerView colorPickerView) {
        this.colorPickerView = colorPickerView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checks only while the picker and all its ancestors are visible; without a picker set,
        // scrolling works as usual.
        if (colorPickerView != null && colorPickerView.isShown()) {
            colorPickerView.getGlobalVisibleRect(pickerRect);
            if (pickerRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                // Not intercepting leaves the move and up events to the child views, so the drag
                // never scrolls the panel.
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
