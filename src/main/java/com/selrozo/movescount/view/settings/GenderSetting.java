/*
 * Offers two list entries, male and female, with labels read from string resources and Gender
 * values at matching indexes.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.storage.preferences.Gender;

public class GenderSetting extends ListSetting<Gender> {

    public GenderSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupOptions(context);
    }

    public GenderSetting(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setupOptions(context);
    }

    private void setupOptions(final Context context) {
        String[] labels = new String[]{context.getString(R.string.profile_settings_gender_selection_male), context.getString(R.string.profile_settings_gender_selection_female)};
        // Must stay in the same order as labels, since setEntries pairs the two arrays by index.
        Gender[] values = new Gender[]{Gender.Male, Gender.Female};
        setEntries(labels, values);
    }
}
