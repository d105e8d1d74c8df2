package com.selrozo.movescount.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.TypefaceManager;

/**
 * Custom implementation of {@link android.support.design.widget.BottomNavigationView}
 * with config xml options included
 */
public class SelrozoBottomBar extends BottomNavigationView {

    public SelrozoBottomBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelrozoBottomBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // read the font attribute and apply its typeface to the child views
        final int[] FONT = new int[]{R.attr.font};
        // The font is read only from the XML attrs; the TypedArray is recycled as soon as the
        // string is copied.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, FONT);
        String font = styledAttributes.getString(0);
        styledAttributes.recycle();

        Typeface typeface;
        // A missing or empty font attribute falls back to Roboto Regular loaded from assets.
        if (font != null && !font.isEmpty()) {
            typeface = TypefaceManager.getInstance().getTypeface(context, font);
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        // Applied once at construction; TextViews added to the bar later keep their own typeface.
        applyTypeface(this, typeface);
    }

    /**
     * Set the given Typeface to all views recursively.
     *
     * @param container {@link ViewGroup} which contains other views to be styled
     * @param typeface  {@link Typeface} which is going to be set.
     */
    private void applyTypeface(ViewGroup container, Typeface typeface) {
        // Order does not matter here, because every TextView at every depth gets the same
        // typeface.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            final View child = container.getChildAt(i);
            if (child instanceof ViewGroup) {
                // recursive call
                applyTypeface((ViewGroup) child, typeface);
            } else if (child != null && child instanceof TextView) {
                ((TextView) child).setTypeface(typeface, Typeface.NORMAL);
            }
        }
    }

}
