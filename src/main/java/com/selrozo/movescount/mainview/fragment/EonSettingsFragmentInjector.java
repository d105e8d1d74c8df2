/*
 * Fills the four dependency fields of an EonSettingsFragment from providers kept since
 * construction. create builds the injector once, and each injectMembers call asks every provider
 * for a value and writes it straight into the fragment's package-visible fields. The fragment
 * therefore needs no knowledge of where the watch state, watch list, device settings or service
 * wrapper come from.
 */
package com.selrozo.movescount.mainview.fragment;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.model.SmlDeviceSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EonSettingsFragmentInjector implements MembersInjector<EonSettingsFragment> {
    private final Provider<WatchStateStore> watchStateStoreProvider;
    private final Provider<WatchList> watchListProvider;
    private final Provider<SmlDeviceSettings> deviceSettingsProvider;
    private final Provider<SelrozoDeviceServiceWrapper> serviceWrapperProvider;

    private EonSettingsFragmentInjector(
            Provider<WatchStateStore> watchStateStoreProvider,
            Provider<WatchList> watchListProvider,
            Provider<SmlDeviceSettings> deviceSettingsProvider,
            Provider<SelrozoDeviceServiceWrapper> serviceWrapperProvider) {
        // These asserts reject null providers only when JVM assertions are enabled; otherwise a
        // null provider surfaces later as a NullPointerException inside injectMembers.
        assert watchStateStoreProvider != null;
        this.watchStateStoreProvider = watchStateStoreProvider;
        assert watchListProvider != null;
        this.watchListProvider = watchListProvider;
        assert deviceSettingsProvider != null;
        this.deviceSettingsProvider = deviceSettingsProvider;
        assert serviceWrapperProvider != null;
        this.serviceWrapperProvider = serviceWrapperProvider;
    }

    public static MembersInjector<EonSettingsFragment> create(
            Provider<WatchStateStore> watchStateStoreProvider,
            Provider<WatchList> watchListProvider,
            Provider<SmlDeviceSettings> deviceSettingsProvider,
            Provider<SelrozoDeviceServiceWrapper> serviceWrapperProvider) {
        return new EonSettingsFragmentInjector(watchStateStoreProvider, watchListProvider, deviceSettingsProvider, serviceWrapperProvider);
    }

    @Override
    public void injectMembers( EonSettingsFragment instance ) {
        // A null target fails at once with a clear message instead of failing on the first field
        // write.
        if ( instance == null ) {
            throw new NullPointerException( "Cannot inject members into a null reference" );
        }
        // Each get runs on every injection, so whether two fragments share an instance depends on
        // the provider's scope, not on this class.
        instance.watchStateStore = watchStateStoreProvider.get();
        instance.watchList = watchListProvider.get();
        instance.deviceSettings = deviceSettingsProvider.get();
        instance.serviceWrapper = serviceWrapperProvider.get();
    }
}
