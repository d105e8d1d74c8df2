/*
 * A string list setting that can drop one entry and the value at the same index: the entry whose
 * label matches the bound resource string chinese, when main language changes are not available.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageSetting extends StringListSetting {

    @BindString(R.string.watch_settings_language_chinese)
    String chinese;

    public LanguageSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ButterKnife.bind(this, this);
    }

    public LanguageSetting(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ButterKnife.bind(this, this);
    }

    public final void filterChinese(final boolean isMainLanguageChangeAvailable) {
        // Copied into ArrayLists because Arrays.asList gives a fixed-size list, whose remove would
        // throw. The copies keep labels and values at matching indexes.
        List<String> strings = new ArrayList<>(Arrays.asList(getEntries()));
        List<String> values = new ArrayList<>(Arrays.asList(getEntryValues()));

        if (!isMainLanguageChangeAvailable) {
            // Matching is by displayed label, and only the first match goes. Filtering starts from
            // the current entries, so a later call with true does not bring the entry back.
            int chine_index_to_remove = strings.indexOf(chinese);
            if (chine_index_to_remove >=0) {
                strings.remove(chine_index_to_remove);
                values.remove(chine_index_to_remove);
                setEntries(strings.toArray(new String[strings.size()]), values.toArray(new String[values.size()]));
            }
        }
    }

}
