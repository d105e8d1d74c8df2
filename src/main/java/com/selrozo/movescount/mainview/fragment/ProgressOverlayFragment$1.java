package com.selrozo.movescount.mainview.fragment;

import android.view.animation.Animation;

/**
 * Animation listener for ProgressOverlayFragment that hides the overlay when the animation ends.
 */
final class ProgressOverlayFragment$1 implements Animation.AnimationListener {
    final ProgressOverlayFragment fragment;

    ProgressOverlayFragment$1(ProgressOverlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        String logTag = ProgressOverlayFragment.tag;
        // 8 is View.GONE, the same hidden state onCreateView uses when nothing is pending.
        this.fragment.progressOverlay.setVisibility(8);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
