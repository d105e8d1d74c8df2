package com.selrozo.movescount;

import com.selrozo.movescount.android.R;

/**
 * Attribute sets read by the custom views, like R.styleable; see Styleables.
 */
public final class ViewStyleables {

    public static final class DrawerStyleables {

        /** 0 cardinalLabels (boolean). */
        public static final int[] CompassDeclinationPreference = Styleables.PreferenceStyleables.CompassDeclinationPreference;

        /** 0 drawerItems (string array). */
        public static final int[] DrawerMenuView = {R.attr.drawerItems};

        /** 0 peepholeColor (color). */
        public static final int[] SelrozoPeephole = PreferenceStyleables.SelrozoPeephole;

        /**
         * 0 sliderThumbColor, 1 sliderThumbRadius, 2 sliderTrackHeight, 3 sliderTrackColor,
         * 4 sliderProgressColor, 5 sliderMaxValue, 6 sliderTouchSlop.
         */
        public static final int[] SelrozoSlider = {R.attr.sliderThumbColor, R.attr.sliderThumbRadius,
                R.attr.sliderTrackHeight, R.attr.sliderTrackColor, R.attr.sliderProgressColor, R.attr.sliderMaxValue,
                R.attr.sliderTouchSlop};

        private DrawerStyleables() {
        }
    }

    private ViewStyleables() {
    }
}
