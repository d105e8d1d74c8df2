/*
 * DateTime setting stored in SharedPreferences as text in the given pattern under the US locale.
 * The default is always null, so an absent key reads as null and writing null removes the key.
 */
package com.selrozo.movescount.storage.preferences;

import android.content.SharedPreferences;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimePreference extends Preference<DateTime> {
    private static final String TAG = DateTimePreference.class.getSimpleName();

    private final DateTimeFormatter formatter;

    @Override
    public DateTime get() {
        return readValue();
    }

    @Override
    public void set(DateTime value) {
        writeValue(value);
    }

    public DateTimePreference(String key, String pattern, SharedPreferences preferences) {
        super(key, null, preferences);
        // A fixed locale keeps month and day names in the stored text the same whatever the device
        // language.
        formatter = DateTimeFormat.forPattern(pattern).withLocale(Locale.US);
    }

    public final void writeValue(DateTime value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, format(value)).apply();
        }
    }

    private DateTime readValue() {
        String s = preferences.getString(key, format(defaultValue));

        if (s == null) {
            return null;
        }

        DateTime dt = null;

        try {
            // Text that no longer matches the pattern throws IllegalArgumentException here and
            // reads as null.
            dt = formatter.parseDateTime(s);
        } catch (IllegalArgumentException e) {
        }

        return dt;
    }

    public final String readAsString() {
        return format(readValue());
    }

    private String format(DateTime d) {
        return d == null ? null : formatter.print(d);
    }
}
