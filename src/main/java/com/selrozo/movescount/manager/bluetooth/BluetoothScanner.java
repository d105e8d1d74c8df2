/*
 * Contract for a Bluetooth scanner: start and stop scans, report whether scanning, list found
 * watches and manage observers.
 */
package com.selrozo.movescount.manager.bluetooth;

import java.util.List;

public interface BluetoothScanner {
  void startScanning();

  void stopScanning();

  boolean isScanning();

  List<ScannedDevice> getScannedWatches2();

  void addObserver2(ScanObserver observer);

  void removeObserver2(ScanObserver observer);
}
