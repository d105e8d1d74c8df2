/*
 * Base for typed settings bound to one SharedPreferences key with a fallback default; subclasses
 * supply get and set.
 */
package com.selrozo.movescount.storage.preferences;

import android.content.SharedPreferences;

import com.selrozo.movescount.util.property.Property;

public abstract class Preference<T> implements Property<T> {
    protected final T defaultValue;
    protected final SharedPreferences preferences;
    protected final String key;

    public Preference(String key, T defaultValue, SharedPreferences preferences) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.preferences = preferences;
    }

    @Override
    public boolean hasValue() {
        // A value equal to the default counts as unset even when it is stored; isStored checks
        // presence instead.
        T value = get();
        // A null default (e.g. DateTimePreference) means any stored value counts
        return this.defaultValue == null ? value != null : !this.defaultValue.equals(value);
    }

    public final boolean isStored() {
        return preferences.contains(key);
    }
}
