package com.selrozo.movescount;

import com.selrozo.movescount.android.R;

/**
 * Attribute sets read by the custom views and settings, like R.styleable. Each array lists its
 * attributes in the index order the readers use, which is also ascending id order as
 * obtainStyledAttributes needs.
 */
public final class Styleables {

    public static final class PreferenceStyleables {

        /** 0 cardinalLabels (boolean). */
        public static final int[] CompassDeclinationPreference = {R.attr.cardinalLabels};

        /** 0 mainScrollId, 1 childScrollId (view ids). */
        public static final int[] FadingScrollView = {R.attr.mainScrollId, R.attr.childScrollId};

        /** 0 glyph (string), 1 glyphSize (dimension), 2 glyphColor (color). */
        public static final int[] GlyphIcon = {R.attr.glyph, R.attr.glyphSize, R.attr.glyphColor};

        /** 0 roundStrokeColor (color), 1 mainText, 2 secondaryText (strings). */
        public static final int[] SelrozoRoundBase = {R.attr.roundStrokeColor, R.attr.mainText, R.attr.secondaryText};

        /** 0 settingTitle, 1 settingLayout (layout), 2 settingContentDescription, 3 settingDialogTitle. */
        public static final int[] SettingBase = {R.attr.settingTitle, R.attr.settingLayout,
                R.attr.settingContentDescription, R.attr.settingDialogTitle};

        /** 0 settingEntries, 1 settingEntryValues (string arrays). */
        public static final int[] StringListSetting = {R.attr.settingEntries, R.attr.settingEntryValues};

        /** 0 pickerMin, 1 pickerMax, 2 pickerDefault (integers), 3 pickerWrap (boolean). */
        public static final int[] StringPickerSetting = {R.attr.pickerMin, R.attr.pickerMax, R.attr.pickerDefault,
                R.attr.pickerWrap};

        private PreferenceStyleables() {
        }
    }

    private Styleables() {
    }
}
