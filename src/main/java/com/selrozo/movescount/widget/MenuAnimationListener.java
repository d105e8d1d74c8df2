/*
 * Drives the menu's open and close transitions from an animation's callbacks. At start it flips
 * the shared open flag in FloatingActionMenu. On opening it shows the menu, tells listeners it
 * opened and makes it focusable and clickable; on closing it makes the menu unfocusable and
 * unclickable. At end it applies the open or close setup again. Listeners hear the open state
 * twice per opening, but the closed state only once, at the end.
 */
package com.selrozo.movescount.widget;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public final class MenuAnimationListener implements Animation.AnimationListener {
    /**
     * The menu whose controller, preferences, scrollView, background and listeners are read in the
     * callbacks below.
     */
    final FloatingActionMenu menu;

    public MenuAnimationListener(final FloatingActionMenu animationFrameLayout) {
        menu = animationFrameLayout;
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        // The flag is toggled before branching, so the first branch runs when this start has just
        // set it to true.
        FloatingActionMenu.menuOpenState = !FloatingActionMenu.isMenuOpen();
        if (FloatingActionMenu.isMenuOpen()) {
            menu.setVisibility(FrameLayout.VISIBLE);
            for (final FloatingActionMenu.MenuStateListener listener : menu.listeners) {
                listener.onMenuStateChanged(true);
            }
            menu.bringToFront();
            menu.setFocusable(true);
            menu.setClickable(true);
        } else {
            menu.setFocusable(false);
            menu.setClickable(false);
            menu.bringToFront();
        }
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // Reads the flag already flipped in onAnimationStart, so this branch matches the branch
        // taken at start.
        if (FloatingActionMenu.isMenuOpen()) {
            menu.setFocusable(true);
            menu.setClickable(true);
            // The tooltip flag is set only for a logged-in user who has not had it set yet; apply
            // stores the change asynchronously.
            if (menu.controller.loggedIn && !menu.preferences.isAddNewWatchTooltipShown()) {
                menu.preferences.sharedPreferences.edit().putBoolean("ADD_NEW_WATCH_TOOLTIP_SHOWN", true).apply();
            }
            menu.setVisibility(FrameLayout.VISIBLE);
            menu.bringToFront();
            menu.scrollView.setVisibility(View.VISIBLE);
            menu.scrollView.bringToFront();
            for (final FloatingActionMenu.MenuStateListener listener : menu.listeners) {
                listener.onMenuStateChanged(true);
            }
        } else {
            menu.setFocusable(false);
            menu.setClickable(false);
            // On close, the background view is raised to the top of its parent's children instead
            // of the menu.
            menu.floatingMenuBackground.bringToFront();
            for (final FloatingActionMenu.MenuStateListener listener : menu.listeners) {
                listener.onMenuStateChanged(false);
            }
        }
    }


    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }
}
