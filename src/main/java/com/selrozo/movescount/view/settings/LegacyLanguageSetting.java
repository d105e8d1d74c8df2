/*
 * A string list setting that can remove two groups of entries, matched by display label against
 * strings bound from resources. It drops ch, jp and ko when Asian language changes are
 * unavailable, and no, ru and pl when main language changes are unavailable. The kept labels and
 * values are rebuilt in their original order and installed through setEntries.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import java.util.ArrayList;
import java.util.List;

public class LegacyLanguageSetting extends StringListSetting {

    @BindString(R.string.watch_settings_language_norwegian)
    String no;

    @BindString(R.string.watch_settings_language_russian)
    String ru;

    @BindString(R.string.watch_settings_language_polish)
    String pl;

    @BindString(R.string.watch_settings_language_chinese)
    String ch;

    @BindString(R.string.watch_settings_language_japanese)
    String jp = SelrozoApplication.getStringRes(R.string.watch_settings_language_japanese);

    @BindString(R.string.watch_settings_language_korean)
    String ko;

    public LegacyLanguageSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Runs after the field initializers, which in Java follow the superclass constructor. This
        // bind is therefore the last write to every bound field, jp included.
        ButterKnife.bind(this, this);
    }

    public LegacyLanguageSetting(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ButterKnife.bind(this, this);
    }

    // Keeps only the languages that the watch is allowed to switch to
    public final void filterEntries(final boolean isAsianLanguageChangeAvailable, final boolean isMainLanguageChangeAvailable) {
        List<String> strings = new ArrayList<>();
        List<String> values = new ArrayList<>();

        String[] entries = getEntries();
        String[] entryValues = getEntryValues();

        // i advances in step with the loop, so each kept label keeps its own value; setEntries
        // guarantees that entryValues matches entries in length. Example: with the Asian flag
        // false and the main flag true, only entries equal to ch, jp or ko are dropped; with both
        // flags false, all six go. Entries removed by an earlier call stay removed.
        int i = 0;
        for (final String entry : entries) {
            final String value = entryValues[i];
            i++;
            if (!isAsianLanguageChangeAvailable && (entry.equals(ch) || (entry.equals(jp)) || entry.equals(ko))) {
                continue;
            } else if (!isMainLanguageChangeAvailable && (entry.equals(no) || (entry.equals(ru)) || entry.equals(pl))) {
                continue;
            }
            strings.add(entry);
            values.add(value);
        }

        setEntries(strings.toArray(new String[strings.size()]), values.toArray(new String[values.size()]));
    }

}
