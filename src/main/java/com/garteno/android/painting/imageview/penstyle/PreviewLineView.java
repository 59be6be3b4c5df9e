/*
 * Renders a sample of the Paint it is given, in draw mode as a horizontal line followed by the
 * current style's icon at the bottom right, in text mode as DEFAULT_TEXT sized by the stroke
 * width. setPainBrush keeps the caller's Paint and redraws at once when the bitmap exists; before
 * the first usable layout it only stores the paint and style, and onLayout draws them later. Both
 * drawing paths switch the paint's cap to square for the duration and put the old cap back.
 */
package com.garteno.android.painting.imageview.penstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.garteno.android.painting.R;

/**
 * Draws a sample stroke into an off-screen bitmap. The bitmap is made at layout, again when the
 * size changes, and copied to the screen in onDraw.
 */
public class PreviewLineView extends View {

	private Paint mPaintBrush;
	private Paint mPaintBitmap;
	private Path mPath;
	/**
	 * bmp is the off-screen target drawn through canvasBmp; the other three are the style icons,
	 * decoded once in init.
	 */
	private Bitmap bmp, bmpDraw, bmpBrush, bmpErase;
	private Canvas canvasBmp;
	/**
	 * Defaults to drawing; a new mode shows only at the next setPainBrush or layout, since setMode
	 * does not redraw.
	 */
	private int mode = DRAW_MODE;
	private int style;

	public static final int TEXT_MODE = 0x01;
	public static final int DRAW_MODE = 0x02;
	public static final String DEFAULT_TEXT = "Text Size";

	public static final int PEN_STYLE = 0x01;
	public static final int BRUSH_STYLE = 0x02;
	public static final int ERASE_STYLE = 0x03;

	public PreviewLineView(Context context) {
		super(context);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bmp != null) {
			canvas.drawBitmap(bmp, 0, 0, mPaintBitmap);
		}
	}

	public PreviewLineView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init();
	}

	public PreviewLineView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	/**
	 * Keeps a reference, not a copy, so later edits to the paint show only when this is called
	 * again. A null paint clears the stored one and leaves the current sample on screen.
	 */
	public void setPainBrush(Paint mPaint, int style) {
		mPaintBrush = mPaint;
		if (mPaintBrush == null) {
			return;
		}
		this.style = style;
		int currentAlpha = mPaintBrush.getAlpha();
		Paint.Cap cap = mPaintBrush.getStrokeCap();
		mPaintBrush.setStrokeCap(Paint.Cap.SQUARE);
		if (bmp != null) {
			// The bitmap is cleared first so the previous sample does not stay under the new one.
			canvasBmp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			switch (mode) {
			case TEXT_MODE:
				mPaintBrush.setStyle(Paint.Style.FILL);
				mPaintBrush.setTextAlign(Paint.Align.CENTER);
				mPaintBrush.setTextSize(mPaintBrush.getStrokeWidth());
				int xPos = canvasBmp.getWidth() / 2;
				// ascent is negative, so subtracting half of descent plus ascent moves the
				// baseline down to center the text; with ascent -30 and descent 8 the baseline
				// lands 11 pixels below the middle.
				int yPos = (int) ((canvasBmp.getHeight() / 2) - ((mPaintBrush.descent() + mPaintBrush.ascent()) / 2));
				canvasBmp.drawText(DEFAULT_TEXT, xPos, yPos, mPaintBrush);
				break;
			case DRAW_MODE:
				int w = 0;
				Bitmap b = null;
				if (style == PEN_STYLE) {
					w = bmpDraw.getWidth();
					b = bmpDraw;
				} else if (style == BRUSH_STYLE) {
					w = bmpBrush.getWidth();
					b = bmpBrush;
				} else if (style == ERASE_STYLE) {
					w = bmpErase.getWidth();
					b = bmpErase;
				}
				mPath.reset();
				mPath.moveTo(30, 35);
				// The line ends 10 pixels plus the icon's width from the right edge; in a 300-wide
				// view with a 40-wide icon it ends at x 250, where the icon starts. With an
				// unknown style there is no icon and the line runs to width minus 10.
				mPath.lineTo(getWidth() - 10 - w, 35);
				canvasBmp.drawPath(mPath, mPaintBrush);
				if (b != null) {
					canvasBmp.drawBitmap(b, getWidth() - 10 - b.getWidth(), getHeight() - b.getHeight(), null);
				}
				break;
			}
			invalidate();
		}
		mPaintBrush.setAlpha(currentAlpha);
		mPaintBrush.setStrokeCap(cap);
	}

	private void init() {
		mPaintBitmap = new Paint();
		mPath = new Path();

		bmpDraw = BitmapFactory.decodeResource(getResources(), R.drawable.ic_color_picker_mode_pen);
		bmpBrush = BitmapFactory.decodeResource(getResources(), R.drawable.ic_color_picker_mode_brush);
		bmpErase = BitmapFactory.decodeResource(getResources(), R.drawable.color_picker_mode_erase);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A zero width or height would make createBitmap throw, so such a layout draws nothing.
		if (right - left <= 0 || bottom - top <= 0) {
			return;
		}
		if (bmp == null || bmp.getWidth() != right - left || bmp.getHeight() != bottom - top) {
			// Made again whenever the size changes, so the sample fits the view.
			bmp = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
			canvasBmp = new Canvas(bmp);
		}
		// Each layout draws the sample afresh, so a translucent stroke does not darken.
		canvasBmp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (mPaintBrush == null) {
			return;
		}
		Paint.Cap cap = mPaintBrush.getStrokeCap();
		mPaintBrush.setStrokeCap(Paint.Cap.SQUARE);
		// Same drawing as in setPainBrush, repeated so the freshly sized bitmap shows the stored
		// paint.
		switch (mode) {
		case TEXT_MODE:
			mPaintBrush.setStyle(Paint.Style.FILL);
			mPaintBrush.setTextAlign(Paint.Align.CENTER);
			mPaintBrush.setTextSize(mPaintBrush.getStrokeWidth());
			int xPos = canvasBmp.getWidth() / 2;
			int yPos = (int) ((canvasBmp.getHeight() / 2) - ((mPaintBrush.descent() + mPaintBrush.ascent()) / 2));
			canvasBmp.drawText(DEFAULT_TEXT, xPos, yPos, mPaintBrush);
			break;
		case DRAW_MODE:
			int w = 0;
			Bitmap b = null;
			if (style == PEN_STYLE) {
				w = bmpDraw.getWidth();
				b = bmpDraw;
			} else if (style == BRUSH_STYLE) {
				w = bmpBrush.getWidth();
				b = bmpBrush;
			} else if (style == ERASE_STYLE) {
				w = bmpErase.getWidth();
				b = bmpErase;
			}
			mPath.reset();
			mPath.moveTo(30, 35);
			mPath.lineTo(getWidth() - 10 - w, 35);
			canvasBmp.drawPath(mPath, mPaintBrush);
			if (b != null) {
				canvasBmp.drawBitmap(b, getWidth() - 10 - b.getWidth(), getHeight() - b.getHeight(), null);
			}
			break;
		}
		mPaintBrush.setStrokeCap(cap);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

}
