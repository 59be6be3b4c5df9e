/*
 * A progress bar that applies an opaque white MULTIPLY color filter to its indeterminate drawable
 * when it is built. The one- and two-argument constructors both chain into the three-argument one.
 */
package com.miraria.globalhr;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ColorProgressBar extends ProgressBar {

    public ColorProgressBar(Context context) {
        this(context, null);
    }
    public ColorProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ColorProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
    }
}
