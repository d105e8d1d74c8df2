/*
 * Fills TrainerWatchStatusFragment's injected fields from eight providers. create stores one
 * provider per field. injectMembers calls each provider's get on every injection and assigns the
 * result to the matching field. The providers are kept, so repeated injections go back to them
 * each time, and whether they yield new or shared objects is up to each provider.
 */
package com.selrozo.movescount.mainview.fragment;

import android.content.Context;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Dagger members injector for TrainerWatchStatusFragment. It writes the fields directly, so those fields
 * must stay non-private and visible from this package.
 */
public final class TrainerWatchStatusFragmentInjector implements MembersInjector {
    /**
     * There is one provider per injected field of the fragment, declared in the same order
     * injectMembers assigns them. deviceIdResolverProvider feeds the capabilityFactory field.
     */
    private final Provider<Context> contextProvider;
    private final Provider<WatchStateStore> watchStateStoreProvider;
    private final Provider<DeviceConnector> watchConnectorProvider;
    private final Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider;
    private final Provider<WatchList> watchListProvider;
    private final Provider<BluetoothPairingManager> bluetoothPairingManagerProvider;
    private final Provider<SettingsStore> settingsStoreProvider;
    private final Provider<DeviceCapabilityFactory> deviceIdResolverProvider;

    @Override
    public final void injectMembers(Object obj) {
        // The cast runs first, so a non-fragment object throws ClassCastException. null casts
        // without error and reaches the explicit NullPointerException below.
        TrainerWatchStatusFragment trainerWatchStatusFragment = (TrainerWatchStatusFragment) obj;
        if (trainerWatchStatusFragment != null) {
            // Values are resolved at injection time, not when the injector is built. Any provider
            // failure stops injection part way, leaving the fields after it unset.
            trainerWatchStatusFragment.context = contextProvider.get();
            trainerWatchStatusFragment.watchStateStore = watchStateStoreProvider.get();
            trainerWatchStatusFragment.watchConnector = watchConnectorProvider.get();
            trainerWatchStatusFragment.deviceService = deviceServiceProvider.get();
            trainerWatchStatusFragment.watchList = watchListProvider.get();
            trainerWatchStatusFragment.pairingManager = bluetoothPairingManagerProvider.get();
            trainerWatchStatusFragment.settingsStore = settingsStoreProvider.get();
            trainerWatchStatusFragment.capabilityFactory = deviceIdResolverProvider.get();
            return;
        } else {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
    }

    /**
     * The asserts run only with assertions enabled; otherwise a null provider fails at the first
     * injectMembers.
     */
    private TrainerWatchStatusFragmentInjector(Provider<Context> provider, Provider<WatchStateStore> provider1, Provider<DeviceConnector> provider2, Provider<SelrozoDeviceServiceWrapper> provider3, Provider<WatchList> provider4, Provider<BluetoothPairingManager> provider5, Provider<SettingsStore> provider6, Provider<DeviceCapabilityFactory> provider7) {
        super();
        assert provider != null;
        contextProvider = provider;
        assert provider1 != null;
        watchStateStoreProvider = provider1;
        assert provider2 != null;
        watchConnectorProvider = provider2;
        assert provider3 != null;
        deviceServiceProvider = provider3;
        assert provider4 != null;
        watchListProvider = provider4;
        assert provider5 != null;
        bluetoothPairingManagerProvider = provider5;
        assert provider6 != null;
        settingsStoreProvider = provider6;
        assert provider7 != null;
        deviceIdResolverProvider = provider7;
    }

    /**
     * The constructor is private, so instances come only from here. Arguments follow the field
     * order above, and provider7 supplies the capability factory.
     */
    public static MembersInjector<TrainerWatchStatusFragment> create(Provider<Context> provider, Provider<WatchStateStore> provider1, Provider<DeviceConnector> provider2, Provider<SelrozoDeviceServiceWrapper> provider3, Provider<WatchList> provider4, Provider<BluetoothPairingManager> provider5, Provider<SettingsStore> provider6, Provider<DeviceCapabilityFactory> provider7) {
        return new TrainerWatchStatusFragmentInjector(provider, provider1, provider2, provider3, provider4, provider5, provider6, provider7);
    }
}
