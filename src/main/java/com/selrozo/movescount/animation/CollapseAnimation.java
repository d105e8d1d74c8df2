package com.selrozo.movescount.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * An animation that expands/collapses a view inside a LinearLayout by adjusting
 * the bottom margin of the view.
 */
public final class CollapseAnimation extends Animation {
    private final View view;

    private final LinearLayout.LayoutParams layoutParams;

    /** The original bottom margin of the view (before starting the animation) */
    private final int originalBottomMargin;

    /** The target bottom margin of the view (at the end of the animation) */
    private int targetBottomMargin;

    /** True if view should receive View.GONE as its visibility when it has been collapsed */
    private boolean hideWhenDone = false;

    /** True once the target margin has been applied at the end of the animation. */
    private boolean finished = false;

    /**
     * Constructs a new CollapseAnimation.
     * @param view the view whose bottom margin to adjust
     * @param offset the height to collapse by when the view has no height yet
     */
    public CollapseAnimation(View view, int offset) {
        setDuration(250);

        this.view = view;

        layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        // A zero bottom margin means the view is fully shown, so this run collapses it and the
        // view ends as GONE.
        hideWhenDone = layoutParams.bottomMargin == 0;

        originalBottomMargin = layoutParams.bottomMargin;

        // Shown view: target is minus its height, e.g. 120 px tall gives -120. Collapsed view
        // (margin -120): target is 0 and it expands back.
        targetBottomMargin = originalBottomMargin == 0 ? 0 - view.getHeight() : 0;

        // A view not yet laid out reports height 0, so the caller's offset sets the collapse
        // distance instead.
        if (targetBottomMargin == 0 && originalBottomMargin == 0 && offset > 0) {
            targetBottomMargin = -offset;
        }

        if (view instanceof LinearLayout) {
            LinearLayout ll = (LinearLayout) view;

            for (int i = 0; i < ll.getChildCount(); i++) {
                ll.getChildAt(i).setVisibility(targetBottomMargin < 0 ? View.INVISIBLE : View.VISIBLE);
            }
        }
        // The view must be visible while the margin animates, even when it ends as GONE.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);

        // Example: from 0 to -120 at time 0.5 the margin is 0 + (int)(-120 * 0.5) = -60.
        if (interpolatedTime < 1.0f) {
            layoutParams.bottomMargin = originalBottomMargin
                    + (int) ((targetBottomMargin - originalBottomMargin) * interpolatedTime);
            view.requestLayout();
        } else if (finished == false) {
            layoutParams.bottomMargin = targetBottomMargin;
            view.requestLayout();
            if (hideWhenDone) {
                view.setVisibility(View.GONE);
            }
            finished = true;
        }
    }
}
