/*
 * Callback interface that receives each device a Bluetooth scan reports.
 */
package com.selrozo.movescount.manager.bluetooth;

public interface ScanObserver {
  void onDeviceFound(ScannedDevice device);
}
