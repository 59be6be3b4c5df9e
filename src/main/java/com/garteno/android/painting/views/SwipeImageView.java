/*
 * An image view that turns horizontal drags into swipe-left or swipe-right callbacks and double
 * taps into a double-tap callback, all sent to one optional listener. onTouchEvent records the x
 * position on finger down and compares it on finger up against a 150-pixel threshold. It then
 * passes every event on to a GestureDetector, whose listener handles double taps. It returns true
 * so the view keeps getting the rest of each gesture.
 */
package com.garteno.android.painting.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class SwipeImageView extends AppCompatImageView {

    /**
     * x1 is the x position at ACTION_DOWN and x2 the x position at ACTION_UP, both in view-local
     * pixels.
     */
    private float x1, x2;
    static final int MIN_DISTANCE = 150;
    GestureDetector gestureDetector;

    public void setDoubleTapListener(SwipeImageViewDoubleTap listenerDoubleTap) {
        this.listenerDoubleTap = listenerDoubleTap;
    }

    private SwipeImageViewDoubleTap listenerDoubleTap;

    public interface SwipeImageViewDoubleTap {
        void onDoubleTap();

        void onSwipeLeft();

        void onSwipeRight();
    }

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listenerDoubleTap != null) {
                listenerDoubleTap.onDoubleTap();
            }
            return super.onDoubleTap(e);
        }
    };

    public SwipeImageView(Context context) {
        super(context);
        init(context);
    }

    public SwipeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // gestureListener is a field initializer, so it already exists when the constructors call
        // this.
        gestureDetector = new GestureDetector(super.getContext(), gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                float deltaX = x2 - x1;

                // Down at 400 and up at 200 gives deltaX -200, which is over 150 and not positive,
                // so this is a left swipe; a move of exactly 150 fires nothing.
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    if (deltaX <= 0) {
                        if (listenerDoubleTap != null) {
                            listenerDoubleTap.onSwipeLeft();
                        }
                    } else {
                        if (listenerDoubleTap != null) {
                            listenerDoubleTap.onSwipeRight();
                        }
                    }
                }
                break;
        }

        gestureDetector.onTouchEvent(event);
        // Returning true claims the touch stream; if ACTION_DOWN were not consumed, the matching
        // ACTION_UP would never reach this view.
        return true;
    }
}
