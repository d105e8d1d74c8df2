/*
 * Auto-fitting text view that, when inflated from XML outside the layout editor, applies the
 * typeface named in its attributes through the shared TypefaceManager.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selrozo.movescount.util.TypefaceManager;

import me.grantland.widget.AutofitTextView;

public class SelrozoTextView extends AutofitTextView {

    /**
     * Built from code there are no attributes, so the default typeface stays.
     */
    public SelrozoTextView(final Context context) {
        super(context);
    }

    public SelrozoTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypefaceManager.getInstance().applyTypeface(this, context, attrs);
        }
    }

    public SelrozoTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            TypefaceManager.getInstance().applyTypeface(this, context, attrs);
        }
    }
}
