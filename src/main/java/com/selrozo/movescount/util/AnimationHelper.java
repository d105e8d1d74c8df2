package com.selrozo.movescount.util;

import android.view.animation.Interpolator;

public class AnimationHelper {

    /**
     * Plays an animation backwards: the wrapped curve is run from its end to its start, so a slide
     * in becomes the matching slide out.
     */
    public static class ReverseInterpolator implements Interpolator {

        private final Interpolator interpolator;

        public ReverseInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        @Override
        public float getInterpolation(float input) {
            return interpolator.getInterpolation(1.0f - input);
        }
    }
}
