/*
 * Assembles a DeviceServiceStarter from four provided collaborators: the Context, the SdsManager,
 * the SelrozoDeviceServiceWrapper and the BundledResourceCopier. The static create() passes the
 * DeviceModule and the providers to the private constructor. Each get() call resolves all four
 * providers again and constructs a new starter from them.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.BundledResourceCopier;
import com.selrozo.movescount.manager.DeviceServiceStarter;
import com.selrozo.movescount.manager.sdsmanager.SdsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the DeviceServiceStarter that CoreServices holds. Nothing here calls setDelegate on the
 * wrapper; in the code shown that happens only when DeviceServiceCallbacks are obtained through
 * DeviceServiceCallbacksFactory.
 */
public final class DeviceServiceStarterFactory implements Factory<DeviceServiceStarter> {
    private final DeviceModule module;
    private final Provider<Context> contextProvider;
    private final Provider<SdsManager> sdsManagerProvider;
    private final Provider<SelrozoDeviceServiceWrapper> wrapperProvider;
    private final Provider<BundledResourceCopier> resourceCopierProvider;

    @Override
    public DeviceServiceStarter get() {
        // Arguments go in the constructor's order: context, SdsManager, wrapper, copier. The
        // wrapper passed here is the same object DeviceServiceCallbacksFactory calls setDelegate
        // on only if wrapperProvider hands out one shared instance. A new expression never yields
        // null, so the check always passes and returns the starter itself.
        DeviceServiceStarter starter = Preconditions.checkNotNull(new DeviceServiceStarter(this.contextProvider.get(), this.sdsManagerProvider.get(), this.wrapperProvider.get(), this.resourceCopierProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
        return starter;
    }

    private DeviceServiceStarterFactory(DeviceModule module, Provider<Context> contextProvider, Provider<SdsManager> sdsManagerProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<BundledResourceCopier> resourceCopierProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert sdsManagerProvider != null;
        this.sdsManagerProvider = sdsManagerProvider;
        assert wrapperProvider != null;
        this.wrapperProvider = wrapperProvider;
        assert resourceCopierProvider != null;
        this.resourceCopierProvider = resourceCopierProvider;
    }

    public static Factory<DeviceServiceStarter> create(DeviceModule module, Provider<Context> contextProvider, Provider<SdsManager> sdsManagerProvider, Provider<SelrozoDeviceServiceWrapper> wrapperProvider, Provider<BundledResourceCopier> resourceCopierProvider) {
        return new DeviceServiceStarterFactory(module, contextProvider, sdsManagerProvider, wrapperProvider, resourceCopierProvider);
    }
}
