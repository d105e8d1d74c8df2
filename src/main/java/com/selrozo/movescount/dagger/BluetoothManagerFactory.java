/*
 * Supplies the platform BluetoothManager by asking the injected Context for the Bluetooth system
 * service. If the device returns none, it throws a NullPointerException at once.
 */
package com.selrozo.movescount.dagger;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BluetoothManagerFactory implements Factory<BluetoothManager> {
    private final ConnectivityModule module;
    private final Provider<Context> contextProvider;

    @Override
    public final BluetoothManager get() {
        // getSystemService can return null where the service is unavailable; the check turns that
        // into an exception here rather than a null handed to dependents.
        return Preconditions.checkNotNull((BluetoothManager) this.contextProvider.get().getSystemService(Context.BLUETOOTH_SERVICE), "Cannot return null from a non-@Nullable @Provides method");
    }

    private BluetoothManagerFactory(ConnectivityModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static Factory<BluetoothManager> create(ConnectivityModule module, Provider<Context> contextProvider) {
        return new BluetoothManagerFactory(module, contextProvider);
    }
}
