/*
 * Movable, resizable text box: a RelativeLayout holding an EditText framed by four border strips
 * and an arrow handle above them. Touching the arrow or the top or bottom strip drags the whole
 * view by changing its FrameLayout margins, so the view's parent must be a FrameLayout. The left
 * and right strips change its width. lastX and lastY are recorded on ACTION_DOWN and consumed by
 * ACTION_MOVE, and myLayoutParam holds the params being edited during a gesture. Both resizing and
 * typing grow or shrink the height when the EditText's line count changes, and getImageBitMap
 * returns the EditText's drawing cache.
 */
package com.garteno.android.painting.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garteno.android.painting.R;

public class EditTextMoverView extends RelativeLayout implements View.OnTouchListener, TextWatcher{
	private EditText activeEditText;
	/**
	 * Drag gestures store raw screen coordinates here, while resize gestures store coordinates
	 * local to the touched strip. lastLineCount starts at one line.
	 */
	private int lastX, lastY, lastLineCount = 1;
	/**
	 * Cast from getLayoutParams(), which throws ClassCastException unless the parent gives
	 * FrameLayout params.
	 */
	private FrameLayout.LayoutParams myLayoutParam;
	/**
	 * Border thickness in pixels, read from a dimension resource and truncated to an int.
	 */
	private final int BORDER_WIDTH;

	/**
	 * Distinct ids that let onTouch tell which strip or handle was touched; IMG_VIEW_ID is given
	 * to the EditText.
	 */
	private static final int LEFT_VIEW_ID   = 0x10101;
	private static final int RIGHT_VIEW_ID  = 0x10102;
	private static final int TOP_VIEW_ID    = 0x10103;
	private static final int BOTTOM_VIEW_ID = 0x10104;
	private static final int IMG_VIEW_ID    = 0x10105;
	private static final int ARROW_VIEW_ID  = 0x10106;
	private static final int DEFAULT_BORDER_COLOR = 0xFFA29885;
	/**
	 * Smallest width in pixels a resize may reach; a move that would go below it is ignored.
	 */
	public static final int MIN_SIZE = 10;
	/**
	 * Static, so every instance shares these values and they hold whatever the last measurement by
	 * any instance produced.
	 */
	private static int height, width;

	public EditTextMoverView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		BORDER_WIDTH = (int) context.getResources().getDimension(R.dimen.mover_view_border_width);
		init(context);
	}

	public EditTextMoverView(Context context) {
		super(context);
		BORDER_WIDTH = (int) context.getResources().getDimension(R.dimen.mover_view_border_width);
		init(context);
	}

	public EditTextMoverView(Context context, AttributeSet attrSet, int defStyle) {
		super(context, attrSet, defStyle);
		BORDER_WIDTH = (int) context.getResources().getDimension(R.dimen.mover_view_border_width);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void setEdittextParams(EditText edittext) {
		RelativeLayout.LayoutParams editTextPrams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The top margin is 3 × BORDER_WIDTH (for example 4 becomes 8 + 4 = 12), which leaves room
		// for the arrow, 2 × BORDER_WIDTH tall, plus the top strip.
		editTextPrams.setMargins(BORDER_WIDTH, (BORDER_WIDTH << 1) + BORDER_WIDTH,
				BORDER_WIDTH, BORDER_WIDTH);
		edittext.setLayoutParams(editTextPrams);
		edittext.addTextChangedListener(this);
		// Needed so that getImageBitMap can return the EditText's rendered drawing cache.
		edittext.setDrawingCacheEnabled(true);
		edittext.setId(IMG_VIEW_ID);
		edittext.setHint(R.string.insert_text_hint);
		edittext.setBackgroundDrawable(null);
	}

	private void init(Context context) {
		activeEditText = new EditText(context);  
		activeEditText.setPadding(0, 0, 0, 0);
		setEdittextParams(activeEditText);  
		// Measuring with UNSPECIFIED specs gives the EditText's natural size before it is added to
		// this layout.
		activeEditText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		height = activeEditText.getMeasuredHeight();
		width = activeEditText.getMeasuredWidth();
		setEdittextParams(activeEditText);
		addView(activeEditText);  
		// Borders are added after the EditText, so they are drawn on top of it.
		initBorder(context);
	}

	public Point getEditTextSize() {
		Point sizeEditText = new Point();
		activeEditText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		height = activeEditText.getMeasuredHeight();
		width = activeEditText.getMeasuredWidth();
		// Only the width is capped: a natural width of 420 is reported as 300, while the height is
		// returned as measured.
		if(width > 300)
			width = 300;
		sizeEditText.set(width, height);
		return sizeEditText;
	}
	
	public EditText getEditText() {
		return activeEditText;
	}

	public String getString() {
		return activeEditText.getText().toString();
	}

	public Bitmap getImageBitMap() {
		// Hiding the cursor and clearing composing text first keeps both out of the captured
		// bitmap.
		activeEditText.setCursorVisible(false);
		activeEditText.clearComposingText();
		return activeEditText.getDrawingCache();
	}
	
	public void setTextColor(int color) {
		activeEditText.setTextColor(color);
	}
	
	public void setText(String string) {
		activeEditText.setText(string);
		activeEditText.setScroller(null);
	}
	
	public void setTextSize(float textsize) {
		activeEditText.setTextSize(textsize);
	}
	
	private void initBorder(Context context) {
		
		//Top arrow
		View topArrow = new View(context);
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams myParam = new RelativeLayout.LayoutParams(
				BORDER_WIDTH << 1, BORDER_WIDTH << 1);
		myParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		myParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		topArrow.setId(ARROW_VIEW_ID);
		topArrow.setBackgroundResource(R.drawable.mover_arrows_v2);
		topArrow.setLayoutParams(myParam);
		topArrow.setOnTouchListener(this);
		
		//Left
		View leftBorderView = new View(context);
		leftBorderView.setId(LEFT_VIEW_ID);
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams leftParam = new RelativeLayout.LayoutParams(
				BORDER_WIDTH,LayoutParams.MATCH_PARENT);
		leftParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The side strips start below the arrow and stretch to the full height.
		leftParam.addRule(RelativeLayout.BELOW,ARROW_VIEW_ID);
		leftBorderView.setBackgroundColor(DEFAULT_BORDER_COLOR);
		leftBorderView.setLayoutParams(leftParam);
		leftBorderView.setOnTouchListener(this);
		
		
		// Right
		View rightBorderView = new View(context);
		rightBorderView.setId(RIGHT_VIEW_ID);
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(
				BORDER_WIDTH, LayoutParams.MATCH_PARENT);
		rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParam.addRule(RelativeLayout.BELOW,ARROW_VIEW_ID);
		rightBorderView.setBackgroundColor(DEFAULT_BORDER_COLOR);
		rightBorderView.setLayoutParams(rightParam);
		rightBorderView.setOnTouchListener(this);
		
		//Top
		View topBorderView = new View(context);
		topBorderView.setId(TOP_VIEW_ID);
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams topParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,BORDER_WIDTH);
		// The top strip sits just below the arrow, and the bottom strip is pinned to the parent's
		// bottom edge.
		topParam.addRule(RelativeLayout.BELOW,ARROW_VIEW_ID);
		topBorderView.setBackgroundColor(DEFAULT_BORDER_COLOR);
		topBorderView.setLayoutParams(topParam);
		topBorderView.setOnTouchListener(this);
		
		//Bottom
		View bottomBorderView = new View(context);
		bottomBorderView.setId(BOTTOM_VIEW_ID);
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams bottomParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,BORDER_WIDTH);
		bottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBorderView.setBackgroundColor(DEFAULT_BORDER_COLOR);
		bottomBorderView.setLayoutParams(bottomParam);
		bottomBorderView.setOnTouchListener(this);
		
		// Children are drawn in the order they are added, so the arrow added last appears above
		// the strips.
		this.addView(leftBorderView);
		this.addView(topBorderView);
		this.addView(rightBorderView);
		this.addView(bottomBorderView);				
		this.addView(topArrow);
	}

	public interface OnImageTouchMove{
		public abstract void onImageTouchMove(int x, int y);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int newX, newY, oldLeftMargin, oldTopMargin, oldWidth, newWidth;
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//save the x, y coordinates
			switch(v.getId()) {
			case ARROW_VIEW_ID:
			case TOP_VIEW_ID:
			case BOTTOM_VIEW_ID:
				// Drag handles use raw screen coordinates because the whole view moves during a
				// drag, and view-local coordinates would shift with it.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			default:
				lastX = (int) event.getX();
				lastY = (int) event.getY();
			}    		
			//Obtain the corresponding LayoutParams
			myLayoutParam = (FrameLayout.LayoutParams) getLayoutParams();  
			break;
		case MotionEvent.ACTION_MOVE:
			switch(v.getId()) {
			case ARROW_VIEW_ID:
			case TOP_VIEW_ID:
			case BOTTOM_VIEW_ID:
				//only changing x,y coordinates
				//get current x and y coordinates
				newX = (int) event.getRawX();
				newY = (int) event.getRawY();
				//get current left and top coordinates 
				oldLeftMargin = myLayoutParam.leftMargin;
				oldTopMargin = myLayoutParam.topMargin;

				//set new left and top coordinates
				myLayoutParam.leftMargin = oldLeftMargin + (newX - lastX);
				myLayoutParam.topMargin = oldTopMargin + (newY - lastY);

				lastX = newX;
				lastY = newY;
				break;
			case LEFT_VIEW_ID:
				//only changing with and width margin
				//get horizontal offset
				newX = (int) event.getX() - lastX;
				oldWidth = myLayoutParam.width;
				oldLeftMargin = myLayoutParam.leftMargin;
				newWidth = oldWidth - newX;
				int newLeftMargin = oldLeftMargin + newX;
				// A rejected move leaves both width and margin as they were; setLayoutParams below
				// still runs with the unchanged params.
				if(newWidth < MIN_SIZE) {
					break;
				}
				myLayoutParam.width = newWidth;
				myLayoutParam.leftMargin = newLeftMargin;			
				if(lastLineCount != activeEditText.getLineCount()) {
					// Height is lines × lineHeight + 4 × BORDER_WIDTH. For example, 3 lines of 40
					// with a border of 4 gives 120 + 16 = 136, and the resize path adds 5 more to
					// give 141.
					int newHeight = (activeEditText.getLineCount() * activeEditText.getLineHeight()) + (BORDER_WIDTH << 2);					
					myLayoutParam.height = newHeight + 5;
					lastLineCount = activeEditText.getLineCount();
				}

				break;
			case RIGHT_VIEW_ID:				
				//only changing with and width margin
				//get horizontal offset
				newX = (int) event.getX() - lastX;
				oldWidth = myLayoutParam.width;
				// The right strip moves with the right edge, so only the width changes and the
				// left margin stays fixed.
				newWidth = oldWidth + newX;
				if(newWidth < MIN_SIZE) {
					break;
				}
				myLayoutParam.width = newWidth;
				if(lastLineCount != activeEditText.getLineCount()) {
					int newHeight = (activeEditText.getLineCount() * activeEditText.getLineHeight()) + (BORDER_WIDTH << 2);					
					myLayoutParam.height = newHeight + 5;
					lastLineCount = activeEditText.getLineCount();
				}

				break;
			}
			//Apply the changes to this view
			setLayoutParams(myLayoutParam);
			break;		
		}
		// Consuming every event, ACTION_DOWN included, keeps the following move events coming to
		// this listener.
		return true;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty text leaves the height as it is.
		if (s.toString() != null && !"".equals(s.toString())) {
			if (lastLineCount != activeEditText.getLineCount()) {
				// Fetched again here because text can change before any touch has set
				// myLayoutParam. It is null while the view is not attached to a parent, and then
				// nothing changes.
				myLayoutParam = (FrameLayout.LayoutParams) getLayoutParams();
				if (myLayoutParam != null) {
					int newHeight = (activeEditText.getLineCount() * activeEditText
							.getLineHeight())
							+ (BORDER_WIDTH << 2);
					// The same height formula as in resizing, but without the extra 5 pixels.
					myLayoutParam.height = newHeight;
					setLayoutParams(myLayoutParam);
					lastLineCount = activeEditText.getLineCount();
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}

}
