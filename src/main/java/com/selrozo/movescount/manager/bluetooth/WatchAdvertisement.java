/*
 * Holds a watch's parsed scan record with its address, name, signal strength and capability flags.
 * A nested builder carries the values passed to the constructor.
 */
package com.selrozo.movescount.manager.bluetooth;

import com.selrozo.movescount.manager.scanrecord.ScanRecord;

public class WatchAdvertisement {
  private static final String TAG = WatchAdvertisement.class.getSimpleName();

  final ScanRecord data;

  private final String address;

  private final String name;

  private final int rssi;

  private final boolean smartSensor;

  private final boolean whiteboard;

  /**
   * Key that LeBluetoothScanner uses to look up manufacturer data in the scan record. It is static
   * and not final, so every instance shares one value.
   */
  static int magic = 0x9F;

  public WatchAdvertisement(ScanRecord data, String address, String name, int rssi, boolean whiteboard,
      boolean smartSensor) {
    this.data = data;
    this.address = address;
    this.name = name;
    this.rssi = rssi;
    this.whiteboard = whiteboard;
    this.smartSensor = smartSensor;
  }

  public static Builder builder(ScanRecord data, String address) {
    return new Builder(data, address);
  }

  public static final class Builder {

    final ScanRecord data;

    final String address;

    String name;

    boolean whiteboard;

    boolean smartSensor;

    int rssi;

    /**
     * Only data and address are given. The name starts null, both flags false and rssi 0.
     */
    public Builder(ScanRecord data, String address) {
      this.data = data;
      this.address = address;
      this.whiteboard = false;
      this.smartSensor = false;
      this.rssi = 0;
    }
  }
}
