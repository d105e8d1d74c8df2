/*
 * Trims the list preference's entries by removing Chinese unless the current watch's variant ends
 * with "C". The entries and values are the ones already set on the preference, and they are paired
 * by index.
 */
package com.selrozo.movescount.view.watchsettings;

import android.content.Context;
import android.util.AttributeSet;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.view.SelrozoListPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class NGLanguagePreference extends SelrozoListPreference {

    @Inject WatchList watchList;

    public NGLanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        populateLanguages();
    }

    public NGLanguagePreference(Context context) {
        super(context);
        populateLanguages();
    }

    private void populateLanguages() {
        // Set from InjectionHolder here rather than by injection.
        watchList = InjectionHolder.INSTANCE.injector.getWatchList();

        List<CharSequence> entries = new ArrayList<>(Arrays.asList(getEntries()));
        List<CharSequence> entryValues = new ArrayList<>(Arrays.asList(getEntryValues()));
        WatchDevice deviceInfo = watchList.getCurrentWatch();

        boolean chineseSupported = false;

        if (deviceInfo != null) {
            // When there is no current watch, Chinese counts as unsupported.
            chineseSupported = deviceInfo.variant.endsWith("C");
        } else {
            chineseSupported = false;
        }

        if (!chineseSupported) {
            int toRemove = entries.indexOf(SelrozoApplication.getResourceString(R.string.watch_settings_language_chinese));
            // toRemove is an int, so remove deletes by position, and removing the same index from
            // both lists keeps names and values paired.
            entries.remove(toRemove);
            entryValues.remove(toRemove);
            setEntries(entries.toArray(new CharSequence[entries.size()]));
            setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
        }
    }
}
