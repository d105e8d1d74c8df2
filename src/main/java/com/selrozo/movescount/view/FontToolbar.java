/*
 * Toolbar that reads a font asset name from its font attribute, loads it through TypefaceManager,
 * and applies it to every TextView in its subtree. Each addView overload applies it again to the
 * added view, so children added later get the same font. Titles are shown in upper case.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.TypefaceManager;

public class FontToolbar extends Toolbar {

    private Typeface typeface;

    public FontToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public FontToolbar(Context context, AttributeSet attrs, int styleId) {
        super(context, attrs, styleId);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        // Get the font

        TypedArray customAttrs = context.obtainStyledAttributes(attrs, new int[] { R.attr.font });

        // Null when the attribute is absent; the typeface then stays null and none of the addView
        // overrides change any fonts.
        String fontInAssets = customAttrs.getString(0);
        customAttrs.recycle();

        if (fontInAssets != null) {
            // Set the typeface and apply on fontToolbar view and it's children.
            typeface = TypefaceManager.getInstance().getTypeface(context, fontInAssets);
            // Covers only the children present at construction time; children added later get the
            // font through the addView overrides.
            applyTypefaceRecursively(this);
        }
    }

    private void applyTypefaceRecursively(View childView) {
        if (typeface != null) {
            if (childView instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) childView;

                // Group views are never given the typeface themselves; it is applied only to the
                // TextViews inside them, at any depth.
                for (int index = parentView.getChildCount() - 1; index >= 0; --index) {
                    applyTypefaceRecursively(parentView.getChildAt(index));
                }
            } else if (childView != null && childView instanceof TextView) {
                // Apply the typeface with the normal style.
                ((TextView) childView).setTypeface(typeface, 0);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // All five addView overloads apply the font after adding, so a child gets it whichever
        // overload is used.
        applyTypefaceRecursively(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyTypefaceRecursively(child);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        applyTypefaceRecursively(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        applyTypefaceRecursively(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        applyTypefaceRecursively(child);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Upper-cases the title with the default locale before the Toolbar displays it.
        super.setTitle(title.toString().toUpperCase());
    }
}
