/*
 * The constructor builds a vertical panel of a text preview, a colour grid and a size bar. They
 * share one Paint: a colour or size change edits it, then onStyleChanged refreshes the preview and
 * hands the same Paint object to the listener. show also sends the style and stores the anchor
 * that onSizeChanged needs to place the panel again.
 */
package com.garteno.android.painting.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.garteno.android.painting.imageview.ColorStyleView;
import com.garteno.android.painting.imageview.penstyle.PreviewLineView;
import com.garteno.android.painting.utils.OSUtil;

/**
 * The memo panel, shown above the bottom bar: a sample of the text, the six text colours and the
 * size. The text size in pixels travels as the paint's stroke width.
 */
public class TextStyleWindows extends PopupWindow implements ColorStyleView.ColorChoosenListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Used both for the starting paint size and the bar's starting progress, so the two agree.
     */
    private static final int DEFAULT_SIZE_DP = 20;
    private final Activity activity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PreviewLineView preview;
    private OnTextStyleWindowsListener listener;
    private View anchor;

    public TextStyleWindows(Activity activity) {
        super(activity);
        this.activity = activity;
        paint.setColor(Color.BLACK);
        // The stroke width field carries the text size in pixels, not a line width.
        paint.setStrokeWidth(OSUtil.convertDipToPixels(DEFAULT_SIZE_DP, activity));

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        preview = new PreviewLineView(activity);
        preview.setMode(PreviewLineView.TEXT_MODE);
        preview.setPainBrush(paint, PreviewLineView.PEN_STYLE);
        content.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, OSUtil.convertDipToPixels(60, activity));
        ColorStyleView colors = new ColorStyleView(activity, null);
        // Assigned as a field; ColorStyleView reports cell indexes to onSelectedColor.
        colors.listener = this;
        colors.setBackgroundColor(Color.GRAY);
        content.addView(colors);
        SeekBar size = new SeekBar(activity);
        // Progress runs from 0 to 60 dp, and onProgressChanged raises values below 8.
        size.setMax(60);
        // Set before the change listener is attached, so construction fires no onProgressChanged.
        size.setProgress(DEFAULT_SIZE_DP);
        size.setOnSeekBarChangeListener(this);
        content.addView(size, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setListener(OnTextStyleWindowsListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the panel above the anchor's bar and hands the current text style to the listener,
     * since opening the memo tool takes it up.
     */
    public void show(View anchor) {
        this.anchor = anchor;
        // With bottom gravity, a y offset of the anchor's height lifts the panel to sit just above
        // the bar.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchor.getHeight());
        onStyleChanged();
    }

    /**
     * Does nothing unless the panel is showing, which means show has already stored the anchor. It
     * places the panel again without sending the style to the listener a second time.
     */
    public void onSizeChanged() {
        if (isShowing()) {
            dismiss();
            showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchor.getHeight());
        }
    }

    private void onStyleChanged() {
        // Passed again because the same paint object has changed fields. The listener receives the
        // shared Paint, so it sees later edits unless it copies the paint.
        preview.setPainBrush(paint, PreviewLineView.PEN_STYLE);
        if (listener != null) {
            listener.onSelectTextStyle(paint);
        }
    }

    @Override
    public void onSelectedColor(int index) {
        // The index must lie within ColorStyleView.COLORS.
        paint.setColor(ColorStyleView.COLORS[index]);
        onStyleChanged();
    }

    /**
     * The bar's progress is the size in dp; below 8 dp the text would not be readable.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // E.g. progress 3 is raised to 8 dp, which is 16 px at density 2. Progress 20 at density
        // 2.625 gives 53 px.
        paint.setStrokeWidth(OSUtil.convertDipToPixels(Math.max(progress, 8), activity));
        onStyleChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface OnTextStyleWindowsListener {
        void onSelectTextStyle(Paint p);
    }
}
