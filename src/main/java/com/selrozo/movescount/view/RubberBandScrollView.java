/*
 * A ScrollView whose vertical over-scroll limit is fixed at 120 density-independent pixels, and
 * which drops calls to scrollTo while it is disabled. The limit is computed once in the
 * constructor and replaces the one ScrollView passes to overScrollBy.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class RubberBandScrollView extends ScrollView {
    public interface ScrollListener {
    }

    private int overScrollDistance;

    @SuppressWarnings("FieldCanBeLocal")
    private final Context context;

    @SuppressWarnings("UnusedDeclaration")
    private ScrollListener scrollListener = null;

    /**
     * Chains to the three-argument constructor with the platform scroll-view style, so the
     * over-scroll distance is set in one place.
     */
    public RubberBandScrollView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public RubberBandScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Multiplying by density converts 120 dp to pixels. A density of 2.0 gives 240 px,
        // truncated to an int.
        overScrollDistance = (int) (this.context.getResources().getDisplayMetrics().density * 120);
    }

    public void setOnScrollListener(final ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected boolean overScrollBy(final int deltaX, final int deltaY, final int scrollX, final int scrollY,
                                   final int scrollRangeX, final int scrollRangeY,
                                   final int maxOverScrollX, final int maxOverScrollY, final boolean isTouchEvent) {
        // Only the vertical limit is replaced. The horizontal limit from ScrollView is passed on
        // unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, overScrollDistance, isTouchEvent);
    }

    @Override
    public void scrollTo(int x, int y) {
        // While the view is disabled, the call is dropped and the scroll position stays where it
        // is.
        if (isEnabled()) {
            super.scrollTo(x, y);
        }
    }
}
