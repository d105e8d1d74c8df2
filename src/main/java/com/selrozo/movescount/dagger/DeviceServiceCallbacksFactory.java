/*
 * Produces DeviceServiceCallbacks from a CredentialStore and a WatchList, and passes each new
 * instance to the SelrozoDeviceServiceWrapper before returning it. create() wires the module and
 * three providers into the private constructor. get() then fetches the wrapper, builds the
 * callbacks, registers them and returns that same object.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.WatchList;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Building DeviceServiceCallbacks here has a side effect: the new instance is registered as the
 * delegate of the SelrozoDeviceServiceWrapper.
 */
public final class DeviceServiceCallbacksFactory implements Factory<DeviceServiceCallbacks> {
    private final DeviceModule module;
    private final Provider<SelrozoDeviceServiceWrapper> wrapperProvider;
    private final Provider<CredentialStore> credentialStoreProvider;
    private final Provider<WatchList> watchListProvider;

    @Override
    public DeviceServiceCallbacks get() {
        SelrozoDeviceServiceWrapper value = wrapperProvider.get();
        DeviceServiceCallbacks callbacks = Preconditions.checkNotNull(new DeviceServiceCallbacks(this.credentialStoreProvider.get(), this.watchListProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
        // This runs on every get() call, so each call calls setDelegate with a newly built
        // instance. The wrapper is fetched before the callbacks are built, so a failing wrapper
        // provider ends the call before any callbacks exist.
        value.setDelegate(callbacks);
        return callbacks;
    }

    /**
     * The asserts check only when assertions are enabled. With them off, a null provider is stored
     * here and fails later with a NullPointerException inside get().
     */
    private DeviceServiceCallbacksFactory(DeviceModule module, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<CredentialStore> credentialStoreProvider, Provider<WatchList> watchListProvider) {
        assert module != null;
        this.module = module;
        assert wrapperProvider != null;
        this.wrapperProvider = wrapperProvider;
        assert credentialStoreProvider != null;
        this.credentialStoreProvider = credentialStoreProvider;
        assert watchListProvider != null;
        this.watchListProvider = watchListProvider;
    }

    public static Factory<DeviceServiceCallbacks> create(DeviceModule module, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<CredentialStore> credentialStoreProvider, Provider<WatchList> watchListProvider) {
        return new DeviceServiceCallbacksFactory(module, wrapperProvider, credentialStoreProvider, watchListProvider);
    }
}
