/*
 * A NumberPicker that styles each TextView child added through the overridden addView methods with
 * the app's background colour and 14 sp text. It also keeps its own saved state out of its
 * parent's.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

/**
 * A number picker with text color and size applied to its children.
 */
public class SelrozoNumberPicker extends NumberPicker {

    public SelrozoNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Save the picker's state on its own instead of through the parent.
        setSaveFromParentEnabled(false);
        // With save-from-parent off, the parent's state saving skips this picker. Saving stays on,
        // so saveHierarchyState called directly on the picker still stores it.
        setSaveEnabled(true);
    }


    @Override
    public void addView(final View child) {
        // The child is attached first and styled after, in each of the three overloads.
        super.addView(child);
        applyTextStyle(child);
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyTextStyle(child);
    }

    @Override
    public void addView(final View child, final ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyTextStyle(child);
    }

    /**
     * Style number picker text
     */
    private static void applyTextStyle(final View view) {
        // Children that are not TextViews are added unchanged. Because the method is static, the
        // colour is read through the application's resources rather than this view's.
        if (view instanceof TextView) {
            TextView input = (TextView) view;
            input.setTextColor(SelrozoApplication.getAppResources().getColor(R.color.selrozo_background));
            input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }
}
