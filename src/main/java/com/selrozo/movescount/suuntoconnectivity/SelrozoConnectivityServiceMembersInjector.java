/*
 * Sets a SelrozoConnectivityService's fields from nine providers, in the Dagger MembersInjector
 * style. create() is the only way to build one, because the constructor is private. Each call to
 * injectMembers calls get() once on every provider, so whether services share objects depends on
 * how each provider is scoped.
 */
package com.selrozo.movescount.suuntoconnectivity;

import android.bluetooth.BluetoothManager;

import com.selrozo.movescount.suuntoconnectivity.ancs.AncsClient;
import com.selrozo.movescount.suuntoconnectivity.codec.AncsAddressStore;
import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.codec.GattConnectionTracker;
import dagger.MembersInjector;
import com.selrozo.movescount.suuntoconnectivity.device.GattServerManager;
import com.selrozo.movescount.util.workqueue.WorkQueue;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * Fills fields of SelrozoConnectivityService from providers. Field names follow the service's
 * fields, not the provider types. For example, bluetoothStateMonitorProvider yields a
 * BluetoothStateMonitor and gattConnectionTrackerProvider yields a GattConnectionTracker.
 */
public final class SelrozoConnectivityServiceMembersInjector implements MembersInjector<SelrozoConnectivityService> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;
  private final Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider;
  private final Provider<GattConnectionTracker> gattConnectionTrackerProvider;
  private final Provider<GattServerManager> gattServerManagerProvider;
  private final Provider<BleScanner> bleScannerProvider;
  private final Provider<WorkQueue> workQueueProvider;
  private final Provider<AncsClient> ancsClientProvider;
  private final Provider<AncsAddressStore> ancsAddressStoreProvider;
  private final Provider<EventBus> eventBusProvider;

  @Override
  public final void injectMembers(SelrozoConnectivityService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.bluetoothManager = bluetoothManagerProvider.get();
    instance.bluetoothStateMonitor = bluetoothStateMonitorProvider.get();
    instance.gattConnectionTracker = gattConnectionTrackerProvider.get();
    instance.gattServerManager = gattServerManagerProvider.get();
    // The BleScanner instance goes into the service's connectionStatus field.
    instance.connectionStatus = bleScannerProvider.get();
    instance.workQueue = workQueueProvider.get();
    instance.ancsClient = ancsClientProvider.get();
    // The AncsAddressStore instance goes into the service's deviceEventSender field.
    instance.deviceEventSender = ancsAddressStoreProvider.get();
    instance.eventBus = eventBusProvider.get();
  }

  /**
   * These asserts run only when assertions are enabled; otherwise a null provider is stored here
   * and fails with a NullPointerException at its get() in injectMembers.
   */
  private SelrozoConnectivityServiceMembersInjector(Provider<BluetoothManager> bluetoothManagerProvider, Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider, Provider<GattConnectionTracker> gattConnectionTrackerProvider, Provider<GattServerManager> gattServerManagerProvider, Provider<BleScanner> bleScannerProvider, Provider<WorkQueue> workQueueProvider, Provider<AncsClient> ancsClientProvider, Provider<AncsAddressStore> ancsAddressStoreProvider, Provider<EventBus> eventBusProvider) {  
    assert bluetoothManagerProvider != null;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    assert bluetoothStateMonitorProvider != null;
    this.bluetoothStateMonitorProvider = bluetoothStateMonitorProvider;
    assert gattConnectionTrackerProvider != null;
    this.gattConnectionTrackerProvider = gattConnectionTrackerProvider;
    assert gattServerManagerProvider != null;
    this.gattServerManagerProvider = gattServerManagerProvider;
    assert bleScannerProvider != null;
    this.bleScannerProvider = bleScannerProvider;
    assert workQueueProvider != null;
    this.workQueueProvider = workQueueProvider;
    assert ancsClientProvider != null;
    this.ancsClientProvider = ancsClientProvider;
    assert ancsAddressStoreProvider != null;
    this.ancsAddressStoreProvider = ancsAddressStoreProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * The providers are stored, not called, so nothing is created until injectMembers runs.
   */
  public static MembersInjector<SelrozoConnectivityService> create(Provider<BluetoothManager> bluetoothManagerProvider, Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider, Provider<GattConnectionTracker> gattConnectionTrackerProvider, Provider<GattServerManager> gattServerManagerProvider, Provider<BleScanner> bleScannerProvider, Provider<WorkQueue> workQueueProvider, Provider<AncsClient> ancsClientProvider, Provider<AncsAddressStore> ancsAddressStoreProvider, Provider<EventBus> eventBusProvider) {  
      return new SelrozoConnectivityServiceMembersInjector(bluetoothManagerProvider, bluetoothStateMonitorProvider, gattConnectionTrackerProvider, gattServerManagerProvider, bleScannerProvider, workQueueProvider, ancsClientProvider, ancsAddressStoreProvider, eventBusProvider);
  }
}
