/*
 * Shared scan bookkeeping for Bluetooth scanners: a scanning flag, the smart sensors and watches
 * found in the current scan, and the registered observers. startScanning and stopScanning flip the
 * flag atomically and call the subclass hooks only when the flag actually changes. Subclasses
 * report devices through notifySmartSensorFound and notifyWatchFound. These record each device by
 * address and pass it to observers of the matching kind. Reads of the watch list and observer
 * changes must happen on the main thread.
 */
package com.selrozo.movescount.manager.bluetooth;

import android.os.Looper;

import com.selrozo.movescount.manager.BluetoothPairingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractBluetoothScanner implements BluetoothScanner {

  protected static final String[] selrozoSmartSensorNames = BluetoothPairingManager.PAIRING_SENSOR_NAMES;

  protected static final String[] qSensorNames = BluetoothPairingManager.HEART_RATE_SENSOR_NAMES;

  private final List<ScanObserver> observers = new ArrayList<>();

  private final Map<String, ScannedDevice> smartSensors = new HashMap<>();

  private final Map<String, ScannedDevice> watches = new HashMap<>();

  /**
   * AtomicReference compares by identity. Autoboxed true and false are the shared Boolean
   * constants, so compareAndSet works as a boolean test.
   */
  protected final AtomicReference<Boolean> scanning = new AtomicReference<>(false);

  @Override
  public final boolean isScanning() {
    return scanning.get();
  }

  @Override
  public final void startScanning() {
    // Only the call that moves the flag from false to true starts a scan; repeated calls while
    // scanning do nothing.
    if (scanning.compareAndSet(false, true)) {
      startScanning2();
    }
  }

  @Override
  public final void stopScanning() {
    // Both maps are cleared on stop, so the next scan reports every device again from empty.
    if (scanning.compareAndSet(true, false)) {
      stopScanning2();
      smartSensors.clear();
      watches.clear();
    }
  }

  @Override
  public final List<ScannedDevice> getScannedWatches2() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("BluetoothScanner::getScannedWatches() should be called from the main thread");
    }
    // Returns a copy, so callers can keep it while the scan goes on updating the map.
    return new ArrayList<>(watches.values());
  }

  @Override
  public final void addObserver2(ScanObserver observer) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("BluetoothScanner::addObserver() should be called from the main thread");
    }
    observers.add(observer);
  }

  @Override
  public final void removeObserver2(ScanObserver observer) {
    if ( Looper.myLooper() != Looper.getMainLooper() ) {
      throw new IllegalStateException( "BluetoothScanner::removeObserver() should be called from the main thread" );
    }

    observers.remove(observer);
  }

  protected abstract void startScanning2();

  protected abstract void stopScanning2();

  protected final void notifySmartSensorFound(final ScannedDevice device) {
    // Keyed by address: seeing the same device again replaces the earlier entry, for example with
    // a newer rssi.
    smartSensors.put(device.address, device);
    // Iterates over a copy so an observer can remove itself during its callback.
    for (final ScanObserver observer : new ArrayList<>(observers)) {
      // An observer that implements both marker interfaces receives both kinds of device.
      if (observer instanceof SmartSensorObserver) {
        observer.onDeviceFound(device);
      }
    }
  }

  protected final void notifyWatchFound(final ScannedDevice device) {
    watches.put(device.address, device);
    for (final ScanObserver observer : new ArrayList<>(observers)) {
      if (observer instanceof WhiteboardObserver) {
        observer.onDeviceFound(device);
      }
    }
  }
}
