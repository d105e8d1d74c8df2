package com.selrozo.movescount;

import com.selrozo.movescount.android.R;

/**
 * Attribute sets read by the custom views, like R.styleable; see Styleables.
 */
public final class PreferenceStyleables {

    /** 0 peepholeColor (color). */
    public static final int[] SelrozoPeephole = {R.attr.peepholeColor};

    private PreferenceStyleables() {
    }
}
