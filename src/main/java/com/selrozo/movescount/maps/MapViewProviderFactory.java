/*
 * Dagger factory for MapViewProvider. The create method wraps three injected providers, and each
 * get call resolves the context, settings store and map-id source and returns a fresh
 * MapViewProvider.
 */
package com.selrozo.movescount.maps;

import android.content.Context;

import com.selrozo.movescount.manager.MapIdsSource;
import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class MapViewProviderFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<SettingsStore> settingsProvider;
    private final Provider<MapIdsSource> mapIdsSourceProvider;

    @Override
    public final Object get() {
        // The providers are resolved on every call rather than cached here, so each provider's own
        // scoping decides whether instances are shared.
        return new MapViewProvider(contextProvider.get(), settingsProvider.get(), mapIdsSourceProvider.get());
    }

    /**
     * The constructor is private, so instances come only from create; the asserts check each
     * provider only when assertions are enabled.
     */
    private MapViewProviderFactory(Provider<Context> contextProvider, Provider<SettingsStore> settingsProvider, Provider<MapIdsSource> mapIdsSourceProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert mapIdsSourceProvider != null;
        this.mapIdsSourceProvider = mapIdsSourceProvider;
    }

    public static Factory<MapViewProvider> create(Provider<Context> contextProvider, Provider<SettingsStore> settingsProvider, Provider<MapIdsSource> mapIdsSourceProvider) {
        return new MapViewProviderFactory(contextProvider, settingsProvider, mapIdsSourceProvider);
    }
}
