/*
 * Builds a new LeBluetoothScanner on every get(), from the current adapter, smart sensor parser
 * and device capability factory. It keeps no instance, so whether callers share one scanner
 * depends on how they wrap the factory.
 */
package com.selrozo.movescount.dagger;

import android.bluetooth.BluetoothAdapter;

import com.selrozo.movescount.manager.bluetooth.BluetoothScanner;
import com.selrozo.movescount.manager.bluetooth.LeBluetoothScanner;
import com.selrozo.movescount.manager.bluetooth.SmartSensorParser;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothScannerFactory implements Factory<BluetoothScanner> {
    private final DeviceModule module;
    private final Provider<BluetoothAdapter> adapterProvider;
    private final Provider<SmartSensorParser> parserProvider;
    private final Provider<DeviceCapabilityFactory> capabilityProvider;

    @Override
    public BluetoothScanner get() {
        // Pulls the adapter, parser and capability providers in that order. Their results are
        // passed on unchecked. The not-null check cannot trip on a fresh constructor result, and
        // the cast only widens to the interface type.
        BluetoothScanner scanner = (BluetoothScanner) Preconditions.checkNotNull(new LeBluetoothScanner(this.adapterProvider.get(), this.parserProvider.get(), this.capabilityProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
        return scanner;
    }

    /**
     * The asserts catch null arguments only when assertions are enabled. Otherwise a null provider
     * surfaces as a NullPointerException on the first get().
     */
    private BluetoothScannerFactory(DeviceModule module, Provider<BluetoothAdapter> adapterProvider, Provider<SmartSensorParser> parserProvider, Provider<DeviceCapabilityFactory> capabilityProvider) {
        assert module != null;
        this.module = module;
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
        assert parserProvider != null;
        this.parserProvider = parserProvider;
        assert capabilityProvider != null;
        this.capabilityProvider = capabilityProvider;
    }

    /**
     * Returns a fresh factory per call; for one shared scanner, wrap it in DoubleCheck as
     * AppComponent does with its factories.
     */
    public static Factory<BluetoothScanner> create(DeviceModule module, Provider<BluetoothAdapter> adapterProvider, Provider<SmartSensorParser> parserProvider, Provider<DeviceCapabilityFactory> capabilityProvider) {
        return new BluetoothScannerFactory(module, adapterProvider, parserProvider, capabilityProvider);
    }
}
