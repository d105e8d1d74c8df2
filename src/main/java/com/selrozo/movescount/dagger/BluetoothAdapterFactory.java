/*
 * Supplies the device's default BluetoothAdapter through the Factory interface, asking the
 * platform again on every get().
 */
package com.selrozo.movescount.dagger;

import android.bluetooth.BluetoothAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BluetoothAdapterFactory implements Factory<BluetoothAdapter> {
    private final DeviceModule module;

    @Override
    public BluetoothAdapter get() {
        // getDefaultAdapter() returns null on hardware without Bluetooth, and checkNotNull then
        // throws NullPointerException instead of handing out null.
        BluetoothAdapter adapter = Preconditions.checkNotNull(BluetoothAdapter.getDefaultAdapter(), "Cannot return null from a non-@Nullable @Provides method");
        return adapter;
    }

    private BluetoothAdapterFactory(DeviceModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<BluetoothAdapter> create(DeviceModule module) {
        return new BluetoothAdapterFactory(module);
    }
}
