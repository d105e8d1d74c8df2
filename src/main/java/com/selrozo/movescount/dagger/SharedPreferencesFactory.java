/*
 * Supplies the application's default SharedPreferences, the store that android.preference screens
 * use by default. SettingsStore in AppComponent is built on this store, so it sees values written
 * there.
 */
package com.selrozo.movescount.dagger;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
    private final AppModule module;

    @Override
    public final SharedPreferences get() {
        // Throws a NullPointerException on get() if the module's Application is null, because
        // getDefaultSharedPreferences needs a Context.
        return Preconditions.checkNotNull(PreferenceManager.getDefaultSharedPreferences(this.module.application), "Cannot return null from a non-@Nullable @Provides method");
    }

    private SharedPreferencesFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<SharedPreferences> create(AppModule module) {
        return new SharedPreferencesFactory(module);
    }
}
