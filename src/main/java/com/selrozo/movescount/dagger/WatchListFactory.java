/*
 * Dagger factory for WatchList: the static create method keeps the module and five providers, and
 * each get call pulls one object from each provider and hands them to the WatchList constructor.
 * Providers are only read inside get, so nothing they supply is built before a WatchList is
 * requested.
 */
package com.selrozo.movescount.dagger;

import javax.inject.Provider;

import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.storage.DeviceStore;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds the WatchList from three different stores: SettingsStore, DeviceStore and
 * DeviceInfoStore. Their distinct types stop accidental swaps, but the argument order must still
 * match the WatchList constructor.
 */
public final class WatchListFactory implements Factory<WatchList> {
    private final DeviceModule module;
    /**
     * Read in get in the same order as declared here, which is also the constructor's order.
     */
    private final Provider<SettingsStore> settingsStoreProvider;
    private final Provider<BluetoothPairingManager> bluetoothManagerProvider;
        private final Provider<DeviceStore> deviceStoreProvider;
    private final Provider<DeviceCapabilityFactory> deviceIdProvider;
private final Provider<DeviceInfoStore> deviceStorageProvider;

    @Override
    public WatchList get() {
        // Each call creates a new WatchList, asking providers in argument order; callers that need
        // one shared list must rely on scoping elsewhere.
        WatchList watchList = Preconditions.checkNotNull(new WatchList(this.settingsStoreProvider.get(), this.bluetoothManagerProvider.get(), this.deviceStoreProvider.get(), this.deviceIdProvider.get(),
                this.deviceStorageProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
        // checkNotNull throws a NullPointerException with the given message on null, so callers
        // only ever receive a list.
        return watchList;
    }

    private WatchListFactory(DeviceModule module, Provider<SettingsStore> settingsStoreProvider, Provider<BluetoothPairingManager> bluetoothManagerProvider, Provider<DeviceStore> deviceStoreProvider, Provider<DeviceCapabilityFactory> deviceIdProvider,
                                 Provider<DeviceInfoStore> deviceStorageProvider) {
        // Java assert statements run only when assertions are enabled, so these checks do not stop
        // a null provider in a normal build; it would then fail at get.
        assert module != null;
        this.module = module;
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
        assert bluetoothManagerProvider != null;
        this.bluetoothManagerProvider = bluetoothManagerProvider;
        assert deviceStoreProvider != null;
        this.deviceStoreProvider = deviceStoreProvider;
        assert deviceIdProvider != null;
        this.deviceIdProvider = deviceIdProvider;
        assert deviceStorageProvider != null;
        this.deviceStorageProvider = deviceStorageProvider;
    }

    /**
     * The only way to build the factory, since the constructor is private; arguments must keep the
     * constructor's order.
     */
    public static Factory<WatchList> create(DeviceModule module, Provider<SettingsStore> settingsStoreProvider, Provider<BluetoothPairingManager> bluetoothManagerProvider, Provider<DeviceStore> deviceStoreProvider, Provider<DeviceCapabilityFactory> deviceIdProvider,
                                            Provider<DeviceInfoStore> deviceStorageProvider) {
        return new WatchListFactory(module, settingsStoreProvider, bluetoothManagerProvider, deviceStoreProvider, deviceIdProvider, deviceStorageProvider);
    }
}
