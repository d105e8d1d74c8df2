/*
 * One parsed advertising segment with its declared length, type and data bytes, plus a text form
 * that shows the data in hex.
 */
package com.selrozo.movescount.manager.bluetooth;

import com.selrozo.movescount.util.ArrayUtils;

final class AdvertisementRecord {

  private final int length;

  final int type;

  final byte[] data;

  public AdvertisementRecord(int length, int type, byte[] data) {
    this.length = length;
    this.type = type;
    this.data = data;
  }

  @Override public final String toString() {
    return "Length: " + length + ", type: " + type + ", data: " + ArrayUtils.byteArrayToHexString(data, "%1$02x", 1, 128);
  }
}
