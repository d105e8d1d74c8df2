/*
 * Produces the BLE manager for injection by combining four providers captured at creation.
 * create() passes the module and the providers to the private constructor, which asserts each one
 * is non-null; get() later resolves all four and hands the results to the NgBleManager
 * constructor. The manager's collaborators are therefore whatever the providers return when get()
 * runs, not when the factory was built.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.movescount.manager.DeviceFinder;
import com.selrozo.movescount.manager.NgBleManager;
import com.selrozo.movescount.manager.sdsmanager.SdsBleAddressMap;
import com.selrozo.movescount.util.NgBle.IncomingDataPacketizer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds an NgBleManager from the Context, the SdsBleAddressMap, a DeviceFinder and an
 * IncomingDataPacketizer.
 */
public final class NgBleManagerFactory implements Factory<NgBleManager> {
    private final DeviceModule module;
    /**
     * Each provider field is read only in get(); none of them is called during construction.
     */
    private final Provider<Context> contextProvider;
    private final Provider<SdsBleAddressMap> sdsAddressMapProvider;
    private final Provider<DeviceFinder> deviceManagerProvider;
    private final Provider<IncomingDataPacketizer> packetizerProvider;

    @Override
    public NgBleManager get() {
        // Every call creates a new manager and asks each provider once, in argument order. An
        // unscoped DeviceFinder provider therefore builds a fresh device finder each
        // time, separate from the one other callers hold.
        NgBleManager manager = Preconditions.checkNotNull(new NgBleManager(this.contextProvider.get(), this.sdsAddressMapProvider.get(), this.deviceManagerProvider.get(), this.packetizerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
        // The argument is a freshly built object, so the checkNotNull wrapper above never throws.
        return manager;
    }

    /**
     * With assertions disabled, a null provider is accepted here and only surfaces as a
     * NullPointerException on the first get().
     */
    private NgBleManagerFactory(DeviceModule module, Provider<Context> contextProvider, Provider<SdsBleAddressMap> sdsAddressMapProvider, Provider<DeviceFinder> deviceManagerProvider, Provider<IncomingDataPacketizer> packetizerProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert sdsAddressMapProvider != null;
        this.sdsAddressMapProvider = sdsAddressMapProvider;
        assert deviceManagerProvider != null;
        this.deviceManagerProvider = deviceManagerProvider;
        assert packetizerProvider != null;
        this.packetizerProvider = packetizerProvider;
    }

    /**
     * The only way to obtain an instance, because the constructor is private.
     */
    public static Factory<NgBleManager> create(DeviceModule module, Provider<Context> contextProvider, Provider<SdsBleAddressMap> sdsAddressMapProvider, Provider<DeviceFinder> deviceManagerProvider, Provider<IncomingDataPacketizer> packetizerProvider) {
        return new NgBleManagerFactory(module, contextProvider, sdsAddressMapProvider, deviceManagerProvider, packetizerProvider);
    }
}
