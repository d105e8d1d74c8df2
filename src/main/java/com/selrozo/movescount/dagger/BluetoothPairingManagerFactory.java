/*
 * Supplies a BluetoothPairingManager built around the BluetoothAdapter provider itself, with one
 * new manager per get().
 */
package com.selrozo.movescount.dagger;

import android.bluetooth.BluetoothAdapter;

import com.selrozo.movescount.manager.BluetoothPairingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothPairingManagerFactory implements Factory<BluetoothPairingManager> {
    private final DeviceModule module;
    private final Provider<BluetoothAdapter> adapterProvider;

    @Override
    public BluetoothPairingManager get() {
        // The provider object is handed over rather than an adapter, so no adapter is fetched
        // here. The manager gets one only when it calls the provider, and each such call follows
        // whatever scoping the provider has.
        BluetoothPairingManager manager = Preconditions.checkNotNull(new BluetoothPairingManager(this.adapterProvider), "Cannot return null from a non-@Nullable @Provides method");
        return manager;
    }

    private BluetoothPairingManagerFactory(DeviceModule module, Provider<BluetoothAdapter> adapterProvider) {
        assert module != null;
        this.module = module;
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
    }

    public static Factory<BluetoothPairingManager> create(DeviceModule module, Provider<BluetoothAdapter> adapterProvider) {
        return new BluetoothPairingManagerFactory(module, adapterProvider);
    }
}
