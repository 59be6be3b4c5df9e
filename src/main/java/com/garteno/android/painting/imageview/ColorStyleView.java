/*
 * Horizontal row of color buttons, one per entry of COLORS. Each button carries its index as a
 * string tag. A click resets every button to its normal drawable, switches the clicked one to its
 * highlighted drawable, and passes the index to the public listener if one is set. COLORS,
 * RESOURCE_COLORS and RESOURCE_COLORS_HIGHLIGHT are parallel arrays, and index i means the same
 * color in all three.
 */
package com.garteno.android.painting.imageview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garteno.android.painting.R;

public class ColorStyleView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Its length sets the number of buttons created, and the two drawable arrays are indexed by
	 * the same positions.
	 */
	public static final int[] COLORS = new int[]{
		Color.WHITE,
		0xFFFFEA00,
		0xFFFF7800,
		Color.RED,
		0xFF058CFF,
		Color.BLACK,
    };
	
	public final int[] RESOURCE_COLORS = new int[]{
			R.drawable.droid_color_white_cell ,
			R.drawable.droid_color_yellow_cell  ,
			R.drawable.droid_color_orga_cell ,
			R.drawable.droid_color_red_cell ,                                                        
			R.drawable.droid_color_blue_cell ,
			R.drawable.droid_color_black_cell  ,
	};
	
	public final int[] RESOURCE_COLORS_HIGHLIGHT = new int[]{
			R.drawable.droid_color_white_cell_selected ,
			R.drawable.droid_color_yellow_cell_selected  ,
			R.drawable.droid_color_orga_cell_selected ,
			R.drawable.droid_color_red_cell_selected ,
			R.drawable.droid_color_blue_cell_selected ,
			R.drawable.droid_color_black_cell_selected  ,
	};

	/**
	 * Public and possibly null; onClick skips notification when it is unset.
	 */
	public ColorChoosenListener listener;
	
	public ColorStyleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		
		for (int i = 0; i < COLORS.length; i++) {
			Button btn = new Button(context);
			// LayoutParams sizes are in pixels, so each button is a square of 280/6 = 46 pixels
			// after integer division.
			LayoutParams param = new LayoutParams(280/COLORS.length, 280/COLORS.length);
			btn.setLayoutParams(param);
			btn.setBackgroundResource(RESOURCE_COLORS[i]);
			btn.setOnClickListener(this);
			// The index is stored as a String tag and parsed back with Integer.parseInt in
			// onClick.
			btn.setTag(""+i);
			addView(btn);
		}
	}
	
	public ColorStyleView(Context context) {
		super(context);
		for (int i = 0; i < COLORS.length; i++) {
			Button btn = new Button(context);
			// Unlike the XML constructor, this one sizes buttons to their content and leaves the
			// orientation at the LinearLayout default.
			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			btn.setLayoutParams(param);
			btn.setBackgroundResource(RESOURCE_COLORS[i]);
			btn.setOnClickListener(this);
			btn.setTag(""+i);
			addView(btn);
		}
	}
	
	@Override
	public void onClick(View v) {
		int index = Integer.parseInt(v.getTag().toString());
        for (int i = 0; i < this.getChildCount(); i++) {
        	// Child i is assumed to be the button built for index i, which holds only while the
        	// constructors' buttons are the sole children.
        	getChildAt(i).setBackgroundResource(RESOURCE_COLORS[i]);
		}
        // Resetting all buttons first means at most one button is highlighted after any click.
        v.setBackgroundResource(RESOURCE_COLORS_HIGHLIGHT[index]);
        if (listener != null) listener.onSelectedColor(index);
	}
	
	public interface ColorChoosenListener {
		void onSelectedColor(int index);
	}

}
