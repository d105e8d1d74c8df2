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
    private final Provider<DeviceEventSource> managerProvider;
    private final Provider<SettingsStore> storageProvider;

    private HeatmapsFragmentInjector(
            Provider<DeviceEventSource> managerProvider,
            Provider<SettingsStore> storageProvider) {
        assert managerProvider != null;
        this.managerProvider = managerProvider;
        assert storageProvider != null;
        this.storageProvider = storageProvider;
    }

    public static MembersInjector<HeatmapsFragment> create(
            Provider<DeviceEventSource> managerProvider,
            Provider<SettingsStore> storageProvider) {
        return new HeatmapsFragmentInjector(managerProvider, storageProvider);
    }

    @Override
    public void injectMembers( HeatmapsFragment instance ) {
        // A null fragment is rejected before either provider is queried.
        if ( instance == null ) {
            throw new NullPointerException( "Cannot inject members into a null reference" );
        }
        instance.manager = managerProvider.get();
        instance.storage = storageProvider.get();
    }
}
