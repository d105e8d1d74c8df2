/*
 * Dagger factory for BluetoothStateMonitor: each get() takes a Context from contextProvider and
 * constructs a new monitor on it, and create is the only way to build the factory because its
 * constructor is private.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BluetoothStateMonitorFactory implements Factory<BluetoothStateMonitor> {
    private final ConnectivityModule module;
    private final Provider<Context> contextProvider;

    @Override
    public final BluetoothStateMonitor get() {
        // Bound to the application Context. AppComponent shares this one monitor between the ANCS
        // client and the connectivity service injector.
        return Preconditions.checkNotNull(new BluetoothStateMonitor(this.contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private BluetoothStateMonitorFactory(ConnectivityModule module, Provider<Context> contextProvider) {
        // With assertions disabled a null module or provider is stored as is; a null
        // contextProvider then surfaces as a NullPointerException in get().
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static Factory<BluetoothStateMonitor> create(ConnectivityModule module, Provider<Context> contextProvider) {
        return new BluetoothStateMonitorFactory(module, contextProvider);
    }
}
