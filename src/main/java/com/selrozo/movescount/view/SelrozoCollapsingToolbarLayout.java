/*
 * A CollapsingToolbarLayout that reads the app's font attribute from XML and applies that typeface
 * to both the collapsed and expanded title. Only the two constructors that take attributes do
 * this. The context-only one keeps the default title typefaces.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.TypefaceManager;

public class SelrozoCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public SelrozoCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public SelrozoCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public SelrozoCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    private void applyFont(final Context context, final AttributeSet attrs) {
        // Only one attribute is requested, so index 0 of the typed array is the font. The array is
        // recycled as soon as the string is read.
        final int[] FONT = new int[]{R.attr.font};
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, FONT);
        String font = styledAttributes.getString(0);
        styledAttributes.recycle();

        // Apply typeface to CollapsingToolbarLayout title
        Typeface typeface = TypefaceManager.getInstance().getTypeface(context, font);
        setCollapsedTitleTypeface(typeface);
        setExpandedTitleTypeface(typeface);
    }
}
