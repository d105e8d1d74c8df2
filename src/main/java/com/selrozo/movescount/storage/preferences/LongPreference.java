/*
 * Long setting backed by SharedPreferences, where get and set delegate to readValue and
 * writeValue.
 */
package com.selrozo.movescount.storage.preferences;

import android.content.SharedPreferences;

import lombok.NonNull;

public final class LongPreference extends Preference<Long> {
    @Override
    public Long get() {
        return readValue();
    }

    @Override
    public void set(Long value) {
        writeValue(value);
    }

    public LongPreference(String key, @NonNull Long defaultValue, SharedPreferences preferences) {
        super(key, defaultValue, preferences);
    }

    public final void writeValue(Long value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putLong(key, value).apply();
    }

    public final Long readValue() {
        return preferences.getLong(key, defaultValue);
    }
}
