/*
 * Boolean setting backed by SharedPreferences; get and set delegate to readValue and writeValue.
 */
package com.selrozo.movescount.storage.preferences;

import android.content.SharedPreferences;

import lombok.NonNull;

public final class BooleanPreference extends Preference<Boolean> {
    @Override
    public Boolean get() {
        return readValue();
    }

    @Override
    public void set(Boolean value) {
        writeValue(value);
    }

    public BooleanPreference(String key, @NonNull Boolean defaultValue, SharedPreferences preferences) {
        super(key, defaultValue, preferences);
    }

    public final void writeValue(Boolean value) {
        // apply updates the in-memory value at once, so readers see it immediately, and writes to
        // disk in the background.
        preferences.edit().putBoolean(key, value).apply();
    }

    public final Boolean readValue() {
        return preferences.getBoolean(key, defaultValue);
    }
}
