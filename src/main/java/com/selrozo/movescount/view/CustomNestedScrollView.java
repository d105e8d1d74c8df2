/*
 * Scroll view whose touch interception follows the nested-scrolling flag: while nested scrolling
 * is disabled it never intercepts touch events, so children see every gesture, and otherwise it
 * intercepts as NestedScrollView does.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomNestedScrollView extends NestedScrollView {

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves touches with the children; events a child does not consume still
        // reach this view's own touch handling.
        if (!isNestedScrollingEnabled()) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
