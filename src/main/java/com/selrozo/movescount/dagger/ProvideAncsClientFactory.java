/*
 * Builds a new AncsClient on every get() call from five inputs that it takes from injected
 * providers at that moment, not at construction. The constructor is private, so create() is the
 * only way to get an instance; it just stores the module and providers. The Bluetooth adapter is
 * read from the BluetoothManager each time rather than being injected directly.
 */
package com.selrozo.movescount.dagger;

import android.bluetooth.BluetoothManager;

import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsClient;
import com.selrozo.movescount.suuntoconnectivity.device.GattServerManager;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideAncsClientFactory implements Factory<AncsClient> {
  private final ConnectivityModule2 module;
  private final Provider<BluetoothManager> bluetoothManagerProvider;
  private final Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider;
  private final Provider<BleScanner> bleScannerProvider;
  private final Provider<EventBus> eventBusProvider;
  private final Provider<GattServerManager> gattServerManagerProvider;

  @Override
  public AncsClient get() {  
    // Providers are read in argument order on each call, so if one throws, the later ones are not
    // asked; a null BluetoothManager fails with NullPointerException at getAdapter() before any
    // client exists.
    AncsClient provided = new AncsClient(bluetoothManagerProvider.get().getAdapter(), bluetoothStateMonitorProvider.get(), bleScannerProvider.get(), eventBusProvider.get(), gattServerManagerProvider.get());
    // checkNotNull returns its argument unchanged or throws NullPointerException with this
    // message; the result of new is never null, so the value passes straight through.
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each assert runs only when the JVM has assertions enabled; otherwise a null provider is stored
   * as is and fails only later, when get() dereferences it.
   */
  private ProvideAncsClientFactory(ConnectivityModule2 module, Provider<BluetoothManager> bluetoothManagerProvider, Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider, Provider<BleScanner> bleScannerProvider, Provider<EventBus> eventBusProvider, Provider<GattServerManager> gattServerManagerProvider) {  
    assert module != null;
    this.module = module;
    assert bluetoothManagerProvider != null;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    assert bluetoothStateMonitorProvider != null;
    this.bluetoothStateMonitorProvider = bluetoothStateMonitorProvider;
    assert bleScannerProvider != null;
    this.bleScannerProvider = bleScannerProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert gattServerManagerProvider != null;
    this.gattServerManagerProvider = gattServerManagerProvider;
  }

  /**
   * Calls no provider, so no dependency is touched until get().
   */
  public static Factory<AncsClient> create(ConnectivityModule2 module, Provider<BluetoothManager> bluetoothManagerProvider, Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider, Provider<BleScanner> bleScannerProvider, Provider<EventBus> eventBusProvider, Provider<GattServerManager> gattServerManagerProvider) {  
    return new ProvideAncsClientFactory(module, bluetoothManagerProvider, bluetoothStateMonitorProvider, bleScannerProvider, eventBusProvider, gattServerManagerProvider);
  }
}
