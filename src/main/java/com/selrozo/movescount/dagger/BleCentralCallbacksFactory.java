/*
 * Dagger factory for BleCentralCallbacks; create keeps the module and two providers, and get()
 * feeds one value from each into the constructor.
 */
package com.selrozo.movescount.dagger;

import javax.inject.Provider;

import com.selrozo.movescount.suuntoconnectivity.BleCentralCallbacks;
import com.selrozo.movescount.suuntoconnectivity.DeviceConnectivity;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds BleCentralCallbacks over DeviceConnectivity and DeviceInfoStore, the same pair
 * DeviceFinderFactory uses. Each get() makes a new object, so shared state depends on
 * those providers returning shared instances.
 */
public final class BleCentralCallbacksFactory implements Factory<BleCentralCallbacks> {
    private final DeviceModule module;
    private final Provider<DeviceConnectivity> connectivityProvider;
    private final Provider<DeviceInfoStore> deviceStorageProvider;

    @Override
    public BleCentralCallbacks get() {
        // The connectivity provider is asked before the device-info store; checkNotNull cannot
        // fail here because a constructor never returns null.
        BleCentralCallbacks callbacks = Preconditions.checkNotNull(new BleCentralCallbacks(this.connectivityProvider.get(), this.deviceStorageProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
        return callbacks;
    }

    private BleCentralCallbacksFactory(DeviceModule module, Provider<DeviceConnectivity> connectivityProvider, Provider<DeviceInfoStore> deviceStorageProvider) {
        // With assertions disabled a null provider is stored as is, and get() then throws
        // NullPointerException on first use.
        assert module != null;
        this.module = module;
        assert connectivityProvider != null;
        this.connectivityProvider = connectivityProvider;
        assert deviceStorageProvider != null;
        this.deviceStorageProvider = deviceStorageProvider;
    }

    /**
     * The only way in, since the constructor is private; the arguments are stored unchanged.
     */
    public static Factory<BleCentralCallbacks> create(DeviceModule module, Provider<DeviceConnectivity> connectivityProvider, Provider<DeviceInfoStore> deviceStorageProvider) {
        return new BleCentralCallbacksFactory(module, connectivityProvider, deviceStorageProvider);
    }
}
