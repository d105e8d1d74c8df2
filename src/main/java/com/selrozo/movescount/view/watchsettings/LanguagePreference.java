/*
 * Fills a list preference with the languages the current watch can show. Each name from the
 * language array is paired with the value at the same index of language_values. A pair is dropped
 * when the watch firmware fails the version check its language group needs, unless the watch
 * reports the traverse capability. The filtered names and values then replace the entries and
 * entry values.
 */
package com.selrozo.movescount.view.watchsettings;

import android.content.Context;
import android.util.AttributeSet;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.util.FirmwareVersion;
import com.selrozo.movescount.view.SelrozoListPreference;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class LanguagePreference extends SelrozoListPreference {

    /**
     * Filled by populateLanguages from InjectionHolder rather than by injection.
     */
    @Inject
    WatchList watchList;

    public LanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors rebuild the entries after the superclass is set up, so any entries
        // given in XML are replaced.
        populateLanguages();
    }

    public LanguagePreference(Context context) {
        super(context);
        populateLanguages();
    }

    private void populateLanguages() {

        // Injection must come first, because watchList is used in the loop below.
        watchList = InjectionHolder.INSTANCE.injector.getWatchList();

        List<String> allowedLanguages = new ArrayList<>();
        List<String> allowedLanguageValues = new ArrayList<>();

        // The two arrays are paired by index, so language_values needs at least as many items as
        // language.
        String[] languages = SelrozoApplication.getAppResources().getStringArray(R.array.language);
        String[] languageValues = SelrozoApplication.getAppResources().getStringArray(R.array.language_values);

        // Languages are matched by their display text, so these strings must equal the matching
        // items in the language array.
        String norwegian = SelrozoApplication.getResourceString(R.string.watch_settings_language_norwegian);
        String russian = SelrozoApplication.getResourceString(R.string.watch_settings_language_russian);
        String polish = SelrozoApplication.getResourceString(R.string.watch_settings_language_polish);
        String chinese = SelrozoApplication.getResourceString(R.string.watch_settings_language_chinese);
        String japanese = SelrozoApplication.getResourceString(R.string.watch_settings_language_japanese);
        String korean = SelrozoApplication.getResourceString(R.string.watch_settings_language_korean);

        int index = 0;
        boolean allowed = false;
        for (String language : languages) {
            String languageString = String.valueOf(language);
            String languageValueString = String.valueOf(languageValues[index]);
            // When there is no current watch, the firmware version stays null for the checks
            // below.
            WatchDevice deviceInfo = watchList.getCurrentWatch();
            String firmWareVersion = null;
            if (deviceInfo != null) {
                // Try to get firmWareVersion from deviceInfo
                firmWareVersion = deviceInfo.getFirmwareVersion();
            }
            // Both checks compare the watch firmware with a required version and do not use the
            // language being checked.
            boolean asianLanguageFirmware = FirmwareVersion.isNeverOrEqual(firmWareVersion, FirmwareVersion.ASIAN_LANGUAGE);
            boolean cyrillicLanguageFirmware = FirmwareVersion.isNeverOrEqual(firmWareVersion, FirmwareVersion.CYRILLIC_LANGUAGE);

            // A language in neither restricted group is allowed; Russian, for example, is dropped
            // only when the Cyrillic check fails.
            if (!asianLanguageFirmware &&
                    (languageString.equals(chinese) || languageString.equals(japanese)
                            || languageString.equals(korean))) {
                // Chinese, Japanese and Korean need the Asian language firmware version
                allowed = false;
            } else if (!cyrillicLanguageFirmware &&
                    (languageString.equals(norwegian) || languageString.equals(russian) || languageString.equals(polish))) {
                // Norwegian, Russian and Polish need the Cyrillic language firmware version
                allowed = false;
            } else {
                // Allow all other language options
                allowed = true;
            }

            ISelrozoDeviceCapabilityInfo info = watchList.getCurrentCapabilityInfo();
            // The traverse capability keeps every language, whatever the firmware checks gave.
            if (allowed || (info != null && info.isTraverse())) {
                allowedLanguages.add(languageString);
                allowedLanguageValues.add(languageValueString);
            }
            index++;
        }

        // Both lists were filled in the same order, so each entry still lines up with its value.
        setEntries(allowedLanguages.toArray(new CharSequence[allowedLanguages.size()]));
        setEntryValues(allowedLanguageValues.toArray(new CharSequence[allowedLanguageValues.size()]));
    }


}
