/*
 * Base for settings that show a collapsible panel supplied by the subclass through
 * getExpandableView. On attach, a collapsed panel is hidden by setting its bottom margin to the
 * negative of its declared height. A click, or collapse() while open, flips the expanded flag,
 * runs a CollapseAnimation on the panel and tells the optional listener the new state.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selrozo.movescount.animation.CollapseAnimation;

public abstract class ExpandableSetting<T> extends SettingBase<T> {

    /**
     * Starts collapsed; only toggleExpanded changes it.
     */
    private boolean expanded = false;
    private ViewGroup expandableView;
    private ViewExpandedListener viewExpandedListener;

    public ExpandableSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract ViewGroup getExpandableView();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        expandableView = getExpandableView();
        if (!expanded) {
            ((ViewGroup.MarginLayoutParams) expandableView.getLayoutParams()).bottomMargin = -expandableView.getLayoutParams().height;
            expandableView.requestLayout();
        }
    }

    public final void setOnViewExpandedListener(ViewExpandedListener listener) {
        this.viewExpandedListener = listener;
    }

    /**
     * Does nothing when already collapsed, so it is safe to call on every setting.
     */
    public final void collapse() {
        if (expanded) {
            toggleExpanded();
        }
    }

    @Override
    protected void onSettingClick() {
        toggleExpanded();
    }

    protected final void toggleExpanded() {
        // Flipped before the listener runs, so the listener receives the new state.
        expanded = !expanded;
        CollapseAnimation animation = new CollapseAnimation(expandableView, 135);
        expandableView.startAnimation(animation);
        if (viewExpandedListener != null) {
            viewExpandedListener.onViewExpanded(this, expanded);
        }
    }

    /**
     * Called after each toggle with the setting and whether it is now expanded.
     */
    public interface ViewExpandedListener {
        <T> void onViewExpanded(final ExpandableSetting<T> sender, final boolean expanded);
    }
}
