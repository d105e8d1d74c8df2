/*
 * Immutable record of one scan sighting. It is built either for a smart sensor with a parsed
 * serial or for a watch whose serial is taken from its name.
 */
package com.selrozo.movescount.manager.bluetooth;

import com.selrozo.movescount.util.DeviceSerialUtils;

public final class ScannedDevice {
  public final String address;

  public final String name;

  public final String normalizedName;

  public final String serial;

  public final int rssi;

  public final boolean whiteboard;

  public final boolean hasFlag;

  private final boolean smartSensor;

  public ScannedDevice(String address, String name, String serial, int rssi) {
    // Line breaks in advertised names become spaces, so the stored name is a single line.
    this.name = name.replace('\n', ' ');
    this.normalizedName = normalizeName(this.name);
    this.serial = serial;
    this.address = address;
    this.rssi = rssi;
    this.whiteboard = false;
    this.smartSensor = true;
    this.hasFlag = false;
  }

  public ScannedDevice(String address, String name, int rssi, boolean whiteboard, boolean hasFlag) {
    this.name = name.replace('\n', ' ');
    this.normalizedName = normalizeName(this.name);
    // A watch serial is derived from the cleaned name through DeviceSerialUtils.
    this.serial = DeviceSerialUtils.getVisibleSerial(this.name);
    this.address = address;
    this.rssi = rssi;
    this.whiteboard = whiteboard;
    this.smartSensor = false;
    this.hasFlag = hasFlag;
  }

  /**
   * The match is case-sensitive: "amsterdam 12" becomes "spartan", while "Amsterdam 12" stays
   * unchanged.
   */
  private static String normalizeName(String name) {
    // Names containing "amsterdam" are shown as "spartan".
    return name.contains("amsterdam") ? "spartan" : name;
  }
}
