/*
 * Supplies a GattConnectionTracker built from the injected BluetoothManager and the default
 * EventBus. create() stores the module and the BluetoothManager provider. Each get() reads that
 * provider and constructs a new tracker.
 */
package com.selrozo.movescount.dagger;

import android.bluetooth.BluetoothManager;

import com.selrozo.movescount.suuntoconnectivity.codec.GattConnectionTracker;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GattConnectionTrackerFactory implements Factory<GattConnectionTracker> {
    private final ConnectivityModule module;
    private final Provider<BluetoothManager> bluetoothManagerProvider;

    @Override
    public final GattConnectionTracker get() {
        // Takes the bus from EventBus.getDefault() instead of through EventBusFactory. Both yield
        // the default bus, but rebinding the EventBus provider would not reach this tracker.
        return Preconditions.checkNotNull(new GattConnectionTracker(this.bluetoothManagerProvider.get(), EventBus.getDefault()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Private, so create() is the only entry. The asserts check arguments only when assertions are
     * enabled.
     */
    private GattConnectionTrackerFactory(ConnectivityModule module, Provider<BluetoothManager> bluetoothManagerProvider) {
        assert module != null;
        this.module = module;
        assert bluetoothManagerProvider != null;
        this.bluetoothManagerProvider = bluetoothManagerProvider;
    }

    /**
     * No caching happens here. Sharing one tracker depends on how the returned factory is wrapped.
     */
    public static Factory<GattConnectionTracker> create(ConnectivityModule module, Provider<BluetoothManager> bluetoothManagerProvider) {
        return new GattConnectionTrackerFactory(module, bluetoothManagerProvider);
    }
}
