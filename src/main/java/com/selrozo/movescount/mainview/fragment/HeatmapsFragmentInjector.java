/*
 * Gives a HeatmapsFragment its map-id source and settings store, taking each from a provider
 * stored by create. injectMembers needs a non-null fragment and writes the two values directly
 * into its fields.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.manager.MapIdsSource;
import com.selrozo.movescount.storage.SettingsStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HeatmapsFragmentInjector implements MembersInjector<HeatmapsFragment> {
    private final Provider<MapIdsSource> mapIdsSourceProvider;
    private final Provider<SettingsStore> settingsStoreProvider;

    private HeatmapsFragmentInjector(
            Provider<MapIdsSource> mapIdsSourceProvider,
            Provider<SettingsStore> settingsStoreProvider) {
        // With JVM assertions disabled these checks do nothing, and a null provider fails only
        // when injectMembers calls get.
        assert mapIdsSourceProvider != null;
        this.mapIdsSourceProvider = mapIdsSourceProvider;
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
    }

    public static MembersInjector<HeatmapsFragment> create(
            Provider<MapIdsSource> mapIdsSourceProvider,
            Provider<SettingsStore> settingsStoreProvider) {
        return new HeatmapsFragmentInjector(mapIdsSourceProvider, settingsStoreProvider);
    }

    @Override
    public void injectMembers( HeatmapsFragment instance ) {
        if ( instance == null ) {
            throw new NullPointerException( "Cannot inject members into a null reference" );
        }
        // The fragment's field names differ from the provider names: manager receives the
        // MapIdsSource and storage the SettingsStore.
        instance.manager = mapIdsSourceProvider.get();
        instance.storage = settingsStoreProvider.get();
    }
}
