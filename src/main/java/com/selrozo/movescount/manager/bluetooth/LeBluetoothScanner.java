/*
 * Scans with the Bluetooth LE scan callback and sorts each sighting into a smart sensor or a
 * supported watch. Each result is posted to the main thread, where the device name picks the path.
 * For sensor names, a serial is parsed from the raw scan record. For watch names, the scan record
 * is parsed and its manufacturer data supplies a smart sensor flag. Recognized devices become
 * ScannedDevice objects passed to the base class notifiers; unrecognized names and devices without
 * an address are dropped.
 */
package com.selrozo.movescount.manager.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selrozo.movescount.manager.scanrecord.ScanRecord;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.deviceid.SupportedWatches;
import com.selrozo.movescount.util.ArrayUtils;

public class LeBluetoothScanner extends AbstractBluetoothScanner {
  private static final String TAG = LeBluetoothScanner.class.getSimpleName();

  private final BluetoothAdapter bluetoothAdapter;

  private final SmartSensorParser smartSensorParser;

  private final DeviceCapabilityFactory deviceIdentity;

  public LeBluetoothScanner(BluetoothAdapter bluetoothAdapter, SmartSensorParser smartSensorParser,
      DeviceCapabilityFactory deviceIdentity) {
    this.bluetoothAdapter = bluetoothAdapter;
    this.smartSensorParser = smartSensorParser;
    this.deviceIdentity = deviceIdentity;
  }

  @Override
  protected final void startScanning2() {
    // With the adapter off, no scan starts. The flag set by startScanning is put back to false, so
    // isScanning stays accurate and a later start can try again.
    if (!bluetoothAdapter.isEnabled()) {
      scanning.set(false);
    } else {
      bluetoothAdapter.startLeScan(leScanCallback);
    }
  }

  @Override
  protected final void stopScanning2() {
    // Exceptions from stopLeScan are ignored. The base class has already cleared the flag and
    // clears its device maps after this returns.
    try {
      bluetoothAdapter.stopLeScan(leScanCallback);
    } catch (final Exception ignored) {
    }
  }

  private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecordBytes) {
      // Results are moved to the main thread because the base class keeps its maps and observer
      // list there.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        public void run() {
          if (device == null || TextUtils.isEmpty(device.getAddress())) {
            return;
          }

          final String address;
          if (device.getAddress() != null) {
            address = device.getAddress();
          } else {
            address = "";
          }

          final String name;
          // A missing name becomes an empty string before matching.
          if (device.getName() != null) {
            name = device.getName();
          } else {
            name = "";
          }

          // Selrozo sensor names match ignoring case. Q sensor names must match exactly.
          if (ArrayUtils.matchInArrayIgnoreCase(name, selrozoSmartSensorNames)
              || ArrayUtils.matchInArray(name, qSensorNames)) {

            // An empty serial from the parser drops the sighting.
            final String serial = smartSensorParser.parseSerial(scanRecordBytes);
            if (TextUtils.isEmpty(serial)) {
              return;
            }
            new StringBuilder("onLeScan: Found Smart Sensor with serial: ").append(serial).append(", name: ").append(name);
            final ScannedDevice scannedDevice = new ScannedDevice(address, name, serial, rssi);
            notifySmartSensorFound(scannedDevice);

          } else if (SupportedWatches.isSupportedWatch(name)) {

            // Only the scan record and address are set. The other fields keep builder defaults,
            // and only the parsed data is read below.
            final WatchAdvertisement.Builder advertisementBuilder =
                WatchAdvertisement.builder(ScanRecord.parseFromBytes(scanRecordBytes), address);

            final WatchAdvertisement advertisement = new WatchAdvertisement(advertisementBuilder.data,
                advertisementBuilder.address, advertisementBuilder.name, advertisementBuilder.rssi,
                advertisementBuilder.whiteboard, advertisementBuilder.smartSensor);

            // The lowest bit of the fourth manufacturer data byte flags smart sensor support.
            final byte[] manufacturerData = advertisement.data.manufacturerData.get(WatchAdvertisement.magic);
            // Missing manufacturer data, or data shorter than four bytes, is replaced by a zeroed
            // array, which gives false. Example: a fourth byte of 0x03 gives 3 & 1 = 1, so the
            // flag is true.
            final boolean hasSmartSensorFlag =
                ((manufacturerData == null || manufacturerData.length < 4 ? new byte[4] : manufacturerData)[3] & 1) == 1;

            // Whiteboard capability comes from the device name, not from the advertisement bytes.
            final ScannedDevice scannedDevice = new ScannedDevice(address, name,
                    rssi,
                    deviceIdentity.createCapabilityInfo(name).isWhiteboard(),
                    hasSmartSensorFlag);

            notifyWatchFound(scannedDevice);
          }
        }
      });
    }
  };
}
