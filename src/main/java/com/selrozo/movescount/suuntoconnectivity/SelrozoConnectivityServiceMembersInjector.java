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
 * fields, not the provider types. For example, connectionManagerProvider yields a
 * BluetoothStateMonitor and scanManagerProvider yields a GattConnectionTracker.
 */
public final class SelrozoConnectivityServiceMembersInjector implements MembersInjector<SelrozoConnectivityService> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;
  private final Provider<BluetoothStateMonitor> connectionManagerProvider;
  private final Provider<GattConnectionTracker> scanManagerProvider;
  private final Provider<GattServerManager> remoteClientProvider;
  private final Provider<BleScanner> syncTaskProvider;
  private final Provider<WorkQueue> workQueueProvider;
  private final Provider<AncsClient> ancsClientProvider;
  private final Provider<AncsAddressStore> notificationSinkProvider;
  private final Provider<EventBus> eventBusProvider;

  @Override
  public final void injectMembers(SelrozoConnectivityService instance) {
    // Fails fast with a clear message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() runs once per injection. Whether it returns a new or a shared instance depends on
    // the provider, not on this code.
    instance.bluetoothManager = bluetoothManagerProvider.get();
    instance.bluetoothStateMonitor = connectionManagerProvider.get();
    instance.gattConnectionTracker = scanManagerProvider.get();
    instance.gattServerManager = remoteClientProvider.get();
    instance.connectionStatus = syncTaskProvider.get();
    instance.workQueue = workQueueProvider.get();
    instance.ancsClient = ancsClientProvider.get();
    instance.deviceEventSender = notificationSinkProvider.get();
    instance.eventBus = eventBusProvider.get();
  }

  private SelrozoConnectivityServiceMembersInjector(Provider<BluetoothManager> bluetoothManagerProvider, Provider<BluetoothStateMonitor> connectionManagerProvider, Provider<GattConnectionTracker> scanManagerProvider, Provider<GattServerManager> remoteClientProvider, Provider<BleScanner> syncTaskProvider, Provider<WorkQueue> workQueueProvider, Provider<AncsClient> ancsClientProvider, Provider<AncsAddressStore> notificationSinkProvider, Provider<EventBus> eventBusProvider) {  
    // Asserts run only when assertions are enabled. Otherwise a null provider is stored here and
    // fails only later, in injectMembers.
    assert bluetoothManagerProvider != null;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    assert connectionManagerProvider != null;
    this.connectionManagerProvider = connectionManagerProvider;
    assert scanManagerProvider != null;
    this.scanManagerProvider = scanManagerProvider;
    assert remoteClientProvider != null;
    this.remoteClientProvider = remoteClientProvider;
    assert syncTaskProvider != null;
    this.syncTaskProvider = syncTaskProvider;
    assert workQueueProvider != null;
    this.workQueueProvider = workQueueProvider;
    assert ancsClientProvider != null;
    this.ancsClientProvider = ancsClientProvider;
    assert notificationSinkProvider != null;
    this.notificationSinkProvider = notificationSinkProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * The constructor is private, so this is the only way to build one. All nine provider types
   * differ, so swapped arguments fail to compile.
   */
  public static MembersInjector<SelrozoConnectivityService> create(Provider<BluetoothManager> bluetoothManagerProvider, Provider<BluetoothStateMonitor> connectionManagerProvider, Provider<GattConnectionTracker> scanManagerProvider, Provider<GattServerManager> remoteClientProvider, Provider<BleScanner> syncTaskProvider, Provider<WorkQueue> workQueueProvider, Provider<AncsClient> ancsClientProvider, Provider<AncsAddressStore> notificationSinkProvider, Provider<EventBus> eventBusProvider) {  
      return new SelrozoConnectivityServiceMembersInjector(bluetoothManagerProvider, connectionManagerProvider, scanManagerProvider, remoteClientProvider, syncTaskProvider, workQueueProvider, ancsClientProvider, notificationSinkProvider, eventBusProvider);
  }
}
