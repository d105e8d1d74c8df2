/*
 * Takes the ids of two sibling ScrollViews from its attributes and drives both from its own scroll
 * position. It also sizes a filler view so it has enough scroll range and replays its touches to
 * the main scroller. Scrolling first moves and fades in the child scroller and its background,
 * then scrolls the main scroller. Touches are first handled here, then forwarded with y pinned to
 * the touch-down point, so the main scroller gets taps but not vertical drags. The listeners added
 * in onAttachedToWindow are removed again in onDetachedFromWindow. Only the two-argument
 * constructor reads the ids; the other constructors leave them at 0.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrozo.movescount.Styleables;
import com.selrozo.movescount.android.R;

/**
 * Scroll view that drives two other scroll views, fading the child one in while scrolling.
 */
public class FadingScrollView extends ScrollView {

	private ScrollView mainScroller;
	private ScrollView childScroller;
	private FrameLayout backgroundView;
	private int mainId = 0;
	private int childId = 0;

	/**
	 * A private copy of the current gesture's ACTION_DOWN, owned by this view and recycled on
	 * ACTION_UP or ACTION_CANCEL.
	 */
	private MotionEvent lastDownEvent;

	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
	private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

	/**
	 * if the movement distance is less than this value, it is considered as a click
	 */
	final int clickAreaSizePx;

	private ScrollView getMainScroller() {
		return mainScroller;
	}

	private ScrollView getChildScroller() {
		return childScroller;
	}

	private FrameLayout getBackgroundView() {
		return backgroundView;
	}

	public FadingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 of the styleable holds the main scroller id and index 1 holds the child scroller
		// id.
		final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, Styleables.PreferenceStyleables.FadingScrollView, 0, 0);
		try {
			mainId = styledAttributes.getResourceId(0, 0);
			childId = styledAttributes.getResourceId(1, 0);
		} finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            styledAttributes.recycle();
        }
        clickAreaSizePx = getResources().getDimensionPixelSize(R.dimen.fading_scroll_view_click_area_threshold);
	}

	public FadingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clickAreaSizePx = getResources().getDimensionPixelSize(R.dimen.fading_scroll_view_click_area_threshold);
	}

	public FadingScrollView(Context context) {
		super(context);

		clickAreaSizePx = getResources().getDimensionPixelSize(R.dimen.fading_scroll_view_click_area_threshold);
	}

	private int getMainId() {
		return mainId;
	}

	private int getChildId() {
		return childId;
	}

	private MotionEvent getLastDownEvent() {
		return lastDownEvent;
	}

	private int getClickAreaSizePx() {
		return clickAreaSizePx;
	}

	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        final ViewGroup parent = (ViewGroup)getParent();
        // Both scrollers are looked up through the parent, so they must be siblings of this view.
        mainScroller = (ScrollView)parent.findViewById(mainId);
        childScroller = (ScrollView)parent.findViewById(childId);

        backgroundView = (FrameLayout)mainScroller.findViewById(R.id.backgroundView);

        // Both start fully transparent and only become visible through the scroll listener.
        childScroller.setAlpha(0);
        backgroundView.setAlpha(0);

        // Size the filler content so that both scrollers can be scrolled through
		globalLayoutListener = () -> {
		    final int mainScrollHeight = mainScroller.getChildAt(0).getHeight();

		    final View childChildView = childScroller.getChildAt(0);
		    TextView filler = (TextView)findViewById(R.id.fading_scroll_view_content);

		    ViewGroup.LayoutParams p = filler.getLayoutParams();
		    // Gives a scroll range covering half the child content and then the whole main
		    // content: a main content of 1000 and a child content of 400 give a height of 1200.
		    final int height = mainScrollHeight + childChildView.getHeight() / 2;
		    // Set only on a change: setting it lays the window out again, and so calls this again.
		    if (p.height != height) {
		        p.height = height;
		        filler.setLayoutParams(p);
		    }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // The scroll listener is installed only when both scrollers were found.
        if(mainScroller != null && childScroller != null) {
        	scrollChangedListener = () -> {
                final int scrollY = getScrollY();
                // Falls back to 0 when either scroller has no child, and then the range check
                // below never passes.
                final int mainScrollHeight = mainScroller.getChildAt(0) != null && childScroller.getChildAt(0) != null ? mainScroller.getChildAt(0).getHeight() : 0;
                // Scroll positions outside [0, main content height) leave both scrollers and the
                // alpha unchanged.
                if(scrollY >= 0 && scrollY < mainScrollHeight) {
                    final float childScrollHeight = childScroller.getChildAt(0).getHeight();
                    final float factor = 0.5f;
					final float middleOfScrollView = childScrollHeight * factor;

					// Alpha reaches 1 at a quarter of the child height: with a child of 400 the
					// midpoint is 200, so scrollY 50 gives 0.5 and scrollY 100 or more gives 1.
					final float alpha = Math.min(1f, scrollY * 2f / middleOfScrollView);
                    childScroller.setAlpha(alpha);
                    backgroundView.setAlpha(alpha);

                    // scroll the child view first, then the main view
                    if (scrollY < middleOfScrollView) {
						mainScroller.scrollTo(0, 0);
						childScroller.scrollTo(0, scrollY);
					} else {
						// Past the midpoint the child stays put and the rest moves the main
						// scroller: scrollY 300 with a midpoint of 200 scrolls the main scroller
						// to 100.
						childScroller.scrollTo(0, (int) middleOfScrollView);
						mainScroller.scrollTo(0, (int) (scrollY - middleOfScrollView));
					}
                }
            };
        	getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

	@Override
	protected void onDetachedFromWindow() {
		// Removing both listeners stops a detached view from still driving the scrollers through
		// the observer.
		getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
		super.onDetachedFromWindow();
	}

    /**
     * intercepts touch event and forwards it to the main scroller
	 *
     * @param event the MotionEvent
     * @return true if the event was handled, false otherwise
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
		// This view handles the event first; its result is what gets returned, whatever the main
		// scroller does with the copy.
		final boolean result = super.dispatchTouchEvent(event);
		MotionEvent copy = null;
		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The passed event is copied because the framework may reuse it after dispatch
				// returns.
				lastDownEvent = MotionEvent.obtain(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				if(lastDownEvent != null) {
					lastDownEvent.recycle();
				}
				lastDownEvent = null;
				break;
			default:
			// Otherwise ignore
		}
		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				// Here we forward the events to the main scroller if needed
				if(lastDownEvent != null) {
					if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
						copy = MotionEvent.obtain(event);
					} else if(event.getActionMasked() == MotionEvent.ACTION_MOVE) {
						// Moves keep the current x but the touch-down y, so the main scroller
						// never sees vertical travel to scroll with.
						copy = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_MOVE, event.getX(), lastDownEvent.getY(), event.getMetaState());
                    } else {
                    	final float offsetX = Math.abs(lastDownEvent.getX() - event.getX());
                    	final float offsetY = Math.abs(lastDownEvent.getY() - event.getY());

						// mostly vertical motion
                    	final boolean isVerticalMotion = offsetX == 0 || offsetY / offsetX > 0.2f;
						// one big motion
                    	final boolean isBigMotion = offsetX >= clickAreaSizePx || offsetY >= clickAreaSizePx;

                    	// A short motion, or one that is not mostly vertical, reaches the main
                    	// scroller as a tap end (UP). A long vertical drag was this view's scroll,
                    	// so the main scroller gets CANCEL instead.
                    	if(!isBigMotion || !isVerticalMotion){
							copy = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_UP, event.getX(), lastDownEvent.getY(), event.getMetaState());

						} else {
							copy = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_CANCEL, event.getX(), lastDownEvent.getY(), event.getMetaState());
						}
					}
					// Each copy was obtained here, so it is recycled right after being dispatched.
					mainScroller.dispatchTouchEvent(copy);
                    copy.recycle();
				}
			default:
			// Otherwise ignore
		}
		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				// Cleared only after the forwarding step, because building the forwarded UP needs
				// the touch-down position.
				if(lastDownEvent != null) {
					lastDownEvent.recycle();
				}
				lastDownEvent = null;
			default:
			// Otherwise ignore
		}
		return result;
	}
}
