/*
 * A Button that, when built from XML attributes, gets its typeface from TypefaceManager and shows
 * its text in capitals.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.selrozo.movescount.util.TypefaceManager;

/**
 * A Selrozo button.
 */
public class SelrozoButton extends Button {

    public SelrozoButton(final Context context) {
        super(context);
    }

    public SelrozoButton(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);

        // Both steps are skipped in the layout editor's edit mode. The context-only constructor
        // applies neither, so it keeps the default typeface and casing.
        if (!isInEditMode()) {
            TypefaceManager.getInstance().applyTypeface(this, context, attributeSet);
            setAllCaps(true);
        }
    }

    public SelrozoButton(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);

        if (!isInEditMode()) {
            TypefaceManager.getInstance().applyTypeface(this, context, attributeSet);
            setAllCaps(true);
        }
    }

}
