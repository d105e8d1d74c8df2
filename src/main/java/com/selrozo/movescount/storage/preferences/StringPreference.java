/*
 * String setting backed by SharedPreferences, with get and set delegating to readValue and
 * writeValue.
 */
package com.selrozo.movescount.storage.preferences;

import android.content.SharedPreferences;

public final class StringPreference extends Preference<String> {
    @Override
    public String get() {
        return readValue();
    }

    @Override
    public void set(String value) {
        writeValue(value);
    }

    public StringPreference(String key, String defaultValue, SharedPreferences preferences) {
        super(key, defaultValue, preferences);
    }

    public final void writeValue(String value) {
        // Writing null through putString removes the key, after which readValue returns the
        // default.
        preferences.edit().putString(key, value).apply();
    }

    public final String readValue() {
        return preferences.getString(key, defaultValue);
    }
}
