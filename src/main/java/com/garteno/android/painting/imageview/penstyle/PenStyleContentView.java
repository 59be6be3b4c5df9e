/*
 * Pen-style panel that holds three paints (a round-capped pen, a translucent brush and a clearing
 * eraser), lets the user switch among them with three tab buttons, and edits the current one
 * through a size bar, an alpha bar and a color picker. Each change edits the chosen paint in
 * place, redraws the sample through PreviewLineView.setPainBrush, and passes that same Paint
 * object and the style code to the listener's onSelectStyle. mCurrentStyle decides which paint a
 * bar or color event touches. The size each style last had is kept, so switching tabs restores it
 * on the single shared size bar.
 */
package com.garteno.android.painting.imageview.penstyle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.garteno.android.painting.R;
import com.garteno.android.painting.utils.OSUtil;
import com.garteno.android.painting.views.MyScrollView;

public class PenStyleContentView extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
		ColorPickerView.ColorPickerListener {

	/**
	 * Style codes sent to onSelectStyle and held in mCurrentStyle; PreviewLineView has its own
	 * separate constants, whose values 1 to 3 happen to match these.
	 */
	public static final int STYLE_PEN = 1;
	public static final int STYLE_ALPHA = 2;
	public static final int STYLE_ERASE = 3;

	private final static int DEFAULT_COLOR = Color.BLACK;

	private View tabPen, tabPenAlpha, tabPenErase;
	private ImageButton btPen, btBrush, btErase;
	private SeekBar mSeekBar, mSeekBarAlpha;
	private LinearLayout mlinearSeekBarAlpha;
	private PreviewLineView mPreviewLineView;
	/**
	 * mPaintPenErasePreview draws the eraser sample; it has no clearing transfer mode, so its line
	 * stays visible in the preview, while mPaintErase, which clears what it covers, is the paint
	 * sent to the listener.
	 */
	private Paint mPaintPen, mPaintPenErasePreview;
	private Paint mPaintPenAlpha, mPaintErase;
	private ColorPickerView mColorPickerView;
	private MyScrollView mScroller;

	private int mCurrentStyle;

	/**
	 * Size-bar progress last set for each style, written back to the bar when that style's tab is
	 * chosen.
	 */
	private int currentDPPen, currentDPAlpha, currentDPErase;

	public Paint getDefaultPaint() {
		return mPaintPen;
	}

	public int getCurrentStyle() {
		return mCurrentStyle;
	}

	public ColorPickerView getColorPicker() {
		return mColorPickerView;
	}

	/**
	 * May stay null; every callback checks it before calling out.
	 */
	private OnPenStyleContentViewListener listener;

	public void setListener(OnPenStyleContentViewListener listener) {
		this.listener = listener;
	}

	public interface OnPenStyleContentViewListener {
		public void onSelectStyle(Paint paint, int style);

		public void onExit();

		/**
		 * isExpand is the color picker's expanded state; isAlpha and isErase come from the current
		 * style.
		 */
		public void onExpandCollapse(boolean isExpand, boolean isAlpha, boolean isErase);
	}

	public PenStyleContentView(Context context) {
		super(context);
		init();
	}

	@SuppressLint("NewApi")
	public PenStyleContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PenStyleContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The layout must be inflated before any findViewById, and the paints must exist before their
	 * widths and colors are set, which is why the initPaint calls come before the setters.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pen_style_content_view, this, true);

		// ------------------------- init value default -------------------------
		mScroller = (MyScrollView) findViewById(R.id.mScroller);
		mColorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
		mColorPickerView.setListener(this);
		mScroller.setColorPickerView(mColorPickerView);
		initPenStylePicker();
		mPreviewLineView = (PreviewLineView) findViewById(R.id.previewLine);
		mSeekBar = (SeekBar) findViewById(R.id.seekBarSize);
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBarAlpha = (SeekBar) findViewById(R.id.seekBarAlpha);
		mSeekBarAlpha.setOnSeekBarChangeListener(this);
		mlinearSeekBarAlpha = (LinearLayout) findViewById(R.id.lnSeekBarAlpha);
		mCurrentStyle = STYLE_PEN;
		// The alpha row starts hidden because the starting style is the pen, and only brush style
		// shows it.
		mlinearSeekBarAlpha.setVisibility(View.GONE);
		initPaintPen();
		initPaintPenAlpha();
		initPaintPenErase();
		initPaintPenErasePreview();
		mColorPickerView.setInitColor(DEFAULT_COLOR);
		// One pixel is added to the converted size, the same rule onProgressChanged uses, so the
		// starting widths match what moving the bar would give.
		int penSize = OSUtil.convertDipToPixels(mSeekBar.getProgress(), getContext()) + 1;
		mPaintPen.setColor(DEFAULT_COLOR);
		mPaintPen.setStrokeWidth(penSize);
		mPreviewLineView.setPainBrush(mPaintPen, PreviewLineView.PEN_STYLE);
		mPaintPenAlpha.setColor(DEFAULT_COLOR);
		mPaintPenAlpha.setStrokeWidth(penSize);
		// The alpha bar's progress is used directly as the brush's alpha value.
		mPaintPenAlpha.setAlpha(mSeekBarAlpha.getProgress());
		mPaintErase.setStrokeWidth(penSize);
		mPaintPen.setStrokeWidth(penSize);
		// All three styles start with the same remembered size, the bar's starting progress.
		currentDPErase = currentDPAlpha = currentDPPen = mSeekBar.getProgress();
	}

	private void initPenStylePicker() {
		tabPen = findViewById(R.id.tabPen);
		tabPenAlpha = findViewById(R.id.tabPenAlpha);
		tabPenErase = findViewById(R.id.tabPenErase);
		btPen = (ImageButton) findViewById(R.id.btPen);
		btBrush = (ImageButton) findViewById(R.id.btPenAlpha);
		btErase = (ImageButton) findViewById(R.id.btPenErase);
		// The pen tab is drawn as selected to match the STYLE_PEN start set in init.
		btPen.setImageResource(R.drawable.ic_pen_selected);
		tabPen.setBackgroundResource(R.color.tabbar_color);
		btPen.setOnClickListener(this);
		btBrush.setOnClickListener(this);
		btErase.setOnClickListener(this);
	}

	private void initPaintPen() {
		mPaintPen = new Paint();
		mPaintPen.setAntiAlias(true);
		mPaintPen.setDither(true);
		mPaintPen.setStyle(Paint.Style.STROKE);
		mPaintPen.setStrokeJoin(Paint.Join.ROUND);
		mPaintPen.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Unlike the pen and the eraser, the brush keeps Paint's default butt cap.
	 */
	private void initPaintPenAlpha() {
		mPaintPenAlpha = new Paint();
		mPaintPenAlpha.setAntiAlias(true);
		mPaintPenAlpha.setDither(true);
		mPaintPenAlpha.setStyle(Paint.Style.STROKE);
		mPaintPenAlpha.setStrokeJoin(Paint.Join.ROUND);
	}

	private void initPaintPenErase() {
		mPaintErase = new Paint();
		mPaintErase.setAntiAlias(true);
		mPaintErase.setDither(true);
		// CLEAR mode makes each stroke reset the pixels it covers to transparent in the canvas it
		// is drawn into.
		mPaintErase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaintErase.setStyle(Paint.Style.STROKE);
		mPaintErase.setStrokeJoin(Paint.Join.ROUND);
		mPaintErase.setStrokeCap(Paint.Cap.ROUND);

	}

	private void initPaintPenErasePreview() {
		mPaintPenErasePreview = new Paint();
		mPaintPenErasePreview.setAntiAlias(true);
		mPaintPenErasePreview.setDither(true);
		mPaintPenErasePreview.setStyle(Paint.Style.STROKE);
		mPaintPenErasePreview.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Paint selectedPaint = null;
		int penSize = OSUtil.convertDipToPixels(progress, getContext());
		if (seekBar == mSeekBar) {
			switch (mCurrentStyle) {
			case STYLE_PEN:
				mPaintPen.setStrokeWidth(penSize + 1);
				mPreviewLineView.setPainBrush(mPaintPen, PreviewLineView.PEN_STYLE);
				currentDPPen = progress;
				selectedPaint = mPaintPen;
				break;
			case STYLE_ALPHA:
				mPaintPenAlpha.setStrokeWidth(penSize + 1);
				mPreviewLineView.setPainBrush(mPaintPenAlpha, PreviewLineView.BRUSH_STYLE);
				currentDPAlpha = progress;
				selectedPaint = mPaintPenAlpha;
				break;
			case STYLE_ERASE:
				mPaintErase.setStrokeWidth(penSize + 1);
				// The eraser's preview paint gets the same width so the sample matches the real
				// eraser.
				mPaintPenErasePreview.setStrokeWidth(penSize + 1);
				mPreviewLineView.setPainBrush(mPaintPenErasePreview, PreviewLineView.ERASE_STYLE);
				currentDPErase = progress;
				selectedPaint = mPaintErase;
				break;
			}
		} else if (mCurrentStyle == STYLE_ALPHA) {
			mPaintPenAlpha.setAlpha(progress);
			mPreviewLineView.setPainBrush(mPaintPenAlpha, PreviewLineView.BRUSH_STYLE);
			selectedPaint = mPaintPenAlpha;
		}
		if (listener != null) {
			listener.onSelectStyle(selectedPaint, mCurrentStyle);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {
		// Stays null if the clicked id matches none of the three buttons; the listener is still
		// called with it.
		Paint selectedPaint = null;
		if (v.getId() == R.id.btPen) {
			btPen.setImageResource(R.drawable.ic_pen_selected);
			tabPen.setBackgroundColor(getResources().getColor(R.color.tabbar_color));
			btBrush.setImageResource(R.drawable.ic_pen_alpha_normal);
			tabPenAlpha.setBackgroundColor(Color.TRANSPARENT);
			btErase.setImageResource(R.drawable.ic_eraser_normal);
			tabPenErase.setBackgroundColor(Color.TRANSPARENT);
			selectedPaint = mPaintPen;
			// The style is set before setProgress below because setProgress calls
			// onProgressChanged when the value changes, and that call must write the restored
			// width into this style's paint; if the value is unchanged the paint already has that
			// width.
			mCurrentStyle = STYLE_PEN;
			mlinearSeekBarAlpha.setVisibility(View.GONE);
			mColorPickerView.setVisibility(View.VISIBLE);
			// The picker is moved to the pen's own color, which may differ from the brush's.
			mColorPickerView.setInitColor(mPaintPen.getColor());
			mPreviewLineView.setPainBrush(mPaintPen, PreviewLineView.PEN_STYLE);
			mSeekBar.setProgress(currentDPPen);
		} else {
			if (v.getId() == R.id.btPenAlpha) {
				btPen.setImageResource(R.drawable.ic_pen_brush_normal);
				tabPen.setBackgroundColor(Color.TRANSPARENT);
				btBrush.setImageResource(R.drawable.ic_pen_alpha_selected);
				tabPenAlpha.setBackgroundColor(getResources().getColor(R.color.tabbar_color));
				btErase.setImageResource(R.drawable.ic_eraser_normal);
				tabPenErase.setBackgroundColor(Color.TRANSPARENT);
				selectedPaint = mPaintPenAlpha;
				mCurrentStyle = STYLE_ALPHA;
				mlinearSeekBarAlpha.setVisibility(View.VISIBLE);
				mColorPickerView.setVisibility(View.VISIBLE);
				mColorPickerView.setInitColor(mPaintPenAlpha.getColor());
				mPreviewLineView.setPainBrush(mPaintPenAlpha, PreviewLineView.BRUSH_STYLE);
				mSeekBar.setProgress(currentDPAlpha);
				// Syncs the alpha bar to the brush's alpha; since the style is already brush, a
				// changed value runs the alpha branch of onProgressChanged.
				mSeekBarAlpha.setProgress(mPaintPenAlpha.getAlpha());
			} else if (v.getId() == R.id.btPenErase) {
				btPen.setImageResource(R.drawable.ic_pen_brush_normal);
				tabPen.setBackgroundColor(Color.TRANSPARENT);
				btBrush.setImageResource(R.drawable.ic_pen_alpha_normal);
				tabPenAlpha.setBackgroundColor(Color.TRANSPARENT);
				btErase.setImageResource(R.drawable.ic_eraser_selected);
				tabPenErase.setBackgroundColor(getResources().getColor(R.color.tabbar_color));
				selectedPaint = mPaintErase;
				mCurrentStyle = STYLE_ERASE;
				mlinearSeekBarAlpha.setVisibility(View.GONE);
				// The eraser has no color, so the picker is hidden and the eraser preview is used
				// instead of the eraser paint.
				mColorPickerView.setVisibility(View.GONE);
				mPreviewLineView.setPainBrush(mPaintPenErasePreview, PreviewLineView.ERASE_STYLE);
				mSeekBar.setProgress(currentDPErase);
			}
		}
		if (listener != null) {
			listener.onSelectStyle(selectedPaint, mCurrentStyle);
			// The expand state is reported on every tab change because the alpha row and picker
			// visibility just changed.
			listener.onExpandCollapse(mColorPickerView.isExpandColor(), isAlphaStyle(), mCurrentStyle == STYLE_ERASE);
		}

	}

	private boolean isAlphaStyle() {
		return mCurrentStyle == STYLE_ALPHA;
	}

	@Override
	public void onCollapseExpandArrow(boolean isExpand) {
		if (listener != null) {
			listener.onExpandCollapse(isExpand, isAlphaStyle(), mCurrentStyle == STYLE_ERASE);
		}
	}

	@Override
	public void onSelectedColor(int color) {
		Paint selectedPaint = null;
		int red = Color.red(color);
		int blue = Color.blue(color);
		int green = Color.green(color);
		switch (mCurrentStyle) {
		case STYLE_PEN:
			selectedPaint = mPaintPen;
			selectedPaint.setColor(Color.rgb(red, green, blue));
			mPreviewLineView.setPainBrush(mPaintPen, PreviewLineView.PEN_STYLE);
			break;
		case STYLE_ALPHA:
			selectedPaint = mPaintPenAlpha;
			selectedPaint.setColor(Color.argb(mSeekBarAlpha.getProgress(), red, green, blue));
			mPreviewLineView.setPainBrush(mPaintPenAlpha, PreviewLineView.BRUSH_STYLE);
			break;
		}
		if (listener != null) {
			listener.onSelectStyle(selectedPaint, mCurrentStyle);
		}
	}

}
