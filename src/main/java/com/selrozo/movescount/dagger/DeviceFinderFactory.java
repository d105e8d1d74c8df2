/*
 * Wraps construction of a DeviceFinder in a Dagger Factory. create() stores the module and two
 * providers. Each get() asks the connectivity provider and then the device-storage provider, and
 * passes both results to the DeviceFinder constructor.
 */
package com.selrozo.movescount.dagger;

import javax.inject.Provider;

import com.selrozo.movescount.manager.DeviceFinder;
import com.selrozo.movescount.suuntoconnectivity.DeviceConnectivity;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds the DeviceFinder that NgBleManagerFactory consumes, from the same bindings as
 * BleCentralCallbacksFactory. Each get() creates a new manager, so different callers get separate ones
 * unless the provider is scoped.
 */
public final class DeviceFinderFactory implements Factory<DeviceFinder> {
    private final DeviceModule module;
    private final Provider<DeviceConnectivity> connectivityProvider;
    private final Provider<DeviceInfoStore> deviceStorageProvider;

    @Override
    public DeviceFinder get() {
        // A constructor call never evaluates to null in Java, so this check always passes. get()
        // can fail only if a provider or the DeviceFinder constructor throws.
        DeviceFinder manager = Preconditions.checkNotNull(new DeviceFinder(this.connectivityProvider.get(), this.deviceStorageProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
        return manager;
    }

    /**
     * The asserts run only when assertions are enabled. Otherwise a null provider is stored and
     * fails later in get().
     */
    private DeviceFinderFactory(DeviceModule module, Provider<DeviceConnectivity> connectivityProvider, Provider<DeviceInfoStore> deviceStorageProvider) {
        assert module != null;
        this.module = module;
        assert connectivityProvider != null;
        this.connectivityProvider = connectivityProvider;
        assert deviceStorageProvider != null;
        this.deviceStorageProvider = deviceStorageProvider;
    }

    /**
     * The constructor is private, so this is the only way in. Arguments pass through in the same
     * order.
     */
    public static Factory<DeviceFinder> create(DeviceModule module, Provider<DeviceConnectivity> connectivityProvider, Provider<DeviceInfoStore> deviceStorageProvider) {
        return new DeviceFinderFactory(module, connectivityProvider, deviceStorageProvider);
    }
}
