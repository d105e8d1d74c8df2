/*
 * Constructs a GattServerManager for the connectivity layer from a Context, a WorkQueue, the
 * platform BluetoothManager, a GattConnectionTracker and a BleScanner. create() passes the
 * ConnectivityModule and five providers to the private constructor. get() resolves all five in
 * argument order and returns a new manager built in one expression.
 */
package com.selrozo.movescount.dagger;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.GattConnectionTracker;
import com.selrozo.movescount.suuntoconnectivity.device.GattServerManager;
import com.selrozo.movescount.util.workqueue.WorkQueue;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * gattConnectionTrackerProvider yields the GattConnectionTracker and bleScannerProvider yields
 * the BleScanner; keep that pairing when wiring.
 */
public final class GattServerManagerFactory implements Factory<GattServerManager> {
    private final ConnectivityModule module;
    private final Provider<Context> contextProvider;
    private final Provider<WorkQueue> workQueueProvider;
    private final Provider<BluetoothManager> bluetoothManagerProvider;
    private final Provider<GattConnectionTracker> gattConnectionTrackerProvider;
    /**
     * Each Provider has its own type argument, so passing the tracker and scanner providers in
     * swapped positions to create() is rejected at compile time unless raw types are used.
     */
    private final Provider<BleScanner> bleScannerProvider;

    @Override
    public final GattServerManager get() {
        // Providers are resolved left to right, as Java evaluates arguments, so the Context is
        // requested first and the BleScanner last. If one throws, the ones after it are never
        // asked. The null check cannot fail on a constructor result and returns the manager
        // unchanged.
        return Preconditions.checkNotNull(new GattServerManager(this.contextProvider.get(), this.workQueueProvider.get(), this.bluetoothManagerProvider.get(), this.gattConnectionTrackerProvider.get(), this.bleScannerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    private GattServerManagerFactory(ConnectivityModule module, Provider<Context> contextProvider, Provider<WorkQueue> workQueueProvider, Provider<BluetoothManager> bluetoothManagerProvider, Provider<GattConnectionTracker> gattConnectionTrackerProvider, Provider<BleScanner> bleScannerProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert workQueueProvider != null;
        this.workQueueProvider = workQueueProvider;
        assert bluetoothManagerProvider != null;
        this.bluetoothManagerProvider = bluetoothManagerProvider;
        assert gattConnectionTrackerProvider != null;
        this.gattConnectionTrackerProvider = gattConnectionTrackerProvider;
        assert bleScannerProvider != null;
        this.bleScannerProvider = bleScannerProvider;
    }

    public static Factory<GattServerManager> create(ConnectivityModule module, Provider<Context> contextProvider, Provider<WorkQueue> workQueueProvider, Provider<BluetoothManager> bluetoothManagerProvider, Provider<GattConnectionTracker> gattConnectionTrackerProvider, Provider<BleScanner> bleScannerProvider) {
        return new GattServerManagerFactory(module, contextProvider, workQueueProvider, bluetoothManagerProvider, gattConnectionTrackerProvider, bleScannerProvider);
    }
}
