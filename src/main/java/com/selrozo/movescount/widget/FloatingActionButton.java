/*
 * An image button that follows the open state of a FloatingActionMenu through its listener
 * callback. When told the menu opened, it records that, marks itself not visible and raises itself
 * above its siblings. A close event only updates the recorded flag.
 */
package com.selrozo.movescount.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton implements FloatingActionMenu.MenuStateListener {

    private boolean menuOpen = false;
    /**
     * Cleared when the menu opens; nothing in this class sets it back to true.
     */
    private boolean visible = true;

    public FloatingActionButton(final Context context) {
        super(context);
    }

    public FloatingActionButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public FloatingActionButton(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setIsFloatinActionMenuOpen(final boolean isFloatinActionMenuOpen) {
        menuOpen = isFloatinActionMenuOpen;
    }

    public void setFloatingActionButtonVisibility(final Boolean set) {

    }

    @Override
    public final void onMenuStateChanged(final boolean isOpen) {
        setIsFloatinActionMenuOpen(isOpen);
        if (isOpen) {
            /* hide floatinAction Button when Menu is open */
            visible = false;
            setFloatingActionButtonVisibility(true);
            bringToFront();
        }
    }
}
