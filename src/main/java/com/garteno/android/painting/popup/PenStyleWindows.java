package com.garteno.android.painting.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garteno.android.painting.imageview.penstyle.PenStyleContentView;

/**
 * The pen panel, shown above the bottom bar: the three tools with their size, alpha and colour.
 * Every change is handed on to the listener at once.
 */
public class PenStyleWindows extends PopupWindow implements PenStyleContentView.OnPenStyleContentViewListener {
    private final PenStyleContentView content;
    private OnPenStyleWindowsListener listener;
    private View anchor;

    public PenStyleWindows(Activity activity) {
        super(activity);
        content = new PenStyleContentView(activity);
        content.setListener(this);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setListener(OnPenStyleWindowsListener listener) {
        this.listener = listener;
    }

    public int getDefaultStyle() {
        return content.getCurrentStyle();
    }

    public Paint getDefaultPaint() {
        return content.getDefaultPaint();
    }

    /**
     * Shows the panel across the screen, its bottom on the top of the anchor's bar.
     */
    public void show(View anchor) {
        this.anchor = anchor;
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchor.getHeight());
    }

    /**
     * Lays the shown panel out again for a new screen size.
     */
    public void onSizeChanged() {
        if (isShowing()) {
            dismiss();
            show(anchor);
        }
    }

    @Override
    public void onSelectStyle(Paint paint, int style) {
        if (listener != null) {
            listener.onSelectStyle(paint, style);
        }
    }

    @Override
    public void onExit() {
        dismiss();
    }

    @Override
    public void onExpandCollapse(boolean isExpand, boolean isAlpha, boolean isErase) {
        if (isShowing()) {
            update();
        }
    }

    public interface OnPenStyleWindowsListener {
        void onSelectStyle(Paint p, int style);
    }
}
