/*
 * A list setting over strings whose labels and values both come from string-array resources named
 * in its styled attributes.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.selrozo.movescount.Styleables;

public class StringListSetting extends ListSetting<String> {

    public StringListSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public StringListSetting(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, Styleables.PreferenceStyleables.StringListSetting, 0, 0);
        try {
            // Index 0 holds the label array and index 1 the value array. A missing attribute gives
            // id 0, whose lookup throws NotFoundException; that is caught below, so the entries
            // stay unset. Arrays of different lengths still throw from setEntries.
            setEntries(
                    context.getResources().getStringArray(attributes.getResourceId(0, 0)),
                    context.getResources().getStringArray(attributes.getResourceId(1, 0)));

        } catch (Resources.NotFoundException e) {
            //Just ignore
        } finally {
            attributes.recycle();
        }
    }


}
