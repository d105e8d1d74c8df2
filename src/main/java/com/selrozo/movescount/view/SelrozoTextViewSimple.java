/*
 * Chooses its typeface from the font attribute at inflation time: with no font set it loads the
 * Roboto Regular asset in bold, otherwise it hands the attributes to TypefaceManager outside the
 * layout editor. Both attribute constructors repeat the same steps.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.TypefaceManager;

/***
 * TextView that applies its font attribute through the TypefaceManager, or bold Roboto Regular when no font is set.
 */
public class SelrozoTextViewSimple extends TextView {

    public SelrozoTextViewSimple(final Context context) {
        super(context);
    }

    public SelrozoTextViewSimple(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { R.attr.font });
        String fontName = ta.getString(0);
        // A missing or empty font attribute gets bold Roboto, and this asset is loaded on every
        // inflation, in the layout editor too.
        if (fontName == null || fontName.isEmpty()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.BOLD);
        } else {
            if (!isInEditMode()) {
                TypefaceManager.getInstance().applyTypeface(this, context, attrs);
            }
        }
        ta.recycle();
    }

    public SelrozoTextViewSimple(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Same steps as the two-argument constructor, so a change to one must be copied to the
        // other.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { R.attr.font });
        String fontName = ta.getString(0);
        if (fontName == null || fontName.isEmpty()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.BOLD);
        } else {
            if (!isInEditMode()) {
                TypefaceManager.getInstance().applyTypeface(this, context, attrs);
            }
        }
        ta.recycle();

    }
}
