/*
 * Dagger factory that makes an AppLogger from a Context provider and a SettingsStore provider;
 * create is the only way to obtain one because the constructor is private.
 */
package com.selrozo.movescount.analytics;

import android.content.Context;

import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

public final class AppLoggerFactory implements dagger.internal.Factory<AppLogger> {
    private final Provider<Context> contextProvider;
    private final Provider<SettingsStore> settingsProvider;

    @Override
    public final AppLogger get() {
        // Each call constructs a new AppLogger, which replaces the logger's static context and
        // settings and switches logging on.
        return new AppLogger(contextProvider.get(), settingsProvider.get());
    }

    private AppLoggerFactory(Provider<Context> contextProvider, Provider<SettingsStore> settingsProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static dagger.internal.Factory<AppLogger> create(Provider<Context> contextProvider, Provider<SettingsStore> settingsProvider) {
        return new AppLoggerFactory(contextProvider, settingsProvider);
    }
}
