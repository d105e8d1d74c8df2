package com.selrozo.movescount.mainview.fragment;

import com.selrozo.movescount.manager.DeviceEventSource;
import com.selrozo.movescount.storage.SettingsStore;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the manager and storage fields of HeatmapsFragment with values from the two providers on
 * each injectMembers call.
 */
public final class HeatmapsFragmentInjector implements MembersInjector<HeatmapsFragment> {
    private final Provider<DeviceEventSource> deviceEventSourceProvider;
    private final Provider<SettingsStore> settingsStoreProvider;

    private HeatmapsFragmentInjector(
            Provider<DeviceEventSource> deviceEventSourceProvider,
            Provider<SettingsStore> settingsStoreProvider) {
        assert deviceEventSourceProvider != null;
        this.deviceEventSourceProvider = deviceEventSourceProvider;
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
    }

    public static MembersInjector<HeatmapsFragment> create(
            Provider<DeviceEventSource> deviceEventSourceProvider,
            Provider<SettingsStore> settingsStoreProvider) {
        return new HeatmapsFragmentInjector(deviceEventSourceProvider, settingsStoreProvider);
    }

    @Override
    public void injectMembers( HeatmapsFragment instance ) {
        // A null fragment is rejected before either provider is queried.
        if ( instance == null ) {
            throw new NullPointerException( "Cannot inject members into a null reference" );
        }
        instance.manager = deviceEventSourceProvider.get();
        instance.storage = settingsStoreProvider.get();
    }
}
