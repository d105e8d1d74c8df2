/*
 * Extracts a smart sensor serial from raw BLE advertising bytes. It first splits the bytes into
 * length-type-data segments to find the complete local name, then uses the name to choose a serial
 * layout. For the Selrozo sensor, the last ten bytes of the manufacturer-specific segment are
 * ASCII digits; for the Q sensor, four bytes of that segment form a little-endian integer. Any
 * failure, including an unknown name, returns an empty string.
 */
package com.selrozo.movescount.manager.bluetooth;

import android.text.TextUtils;

import com.selrozo.movescount.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SmartSensorParser {
  private static final String TAG = SmartSensorParser.class.getSimpleName();

  public static String parseSerial(final byte[] scanRecordBytes) {
    final String[] selrozoSensorNames = {"Selrozo Smart Sensor"};
    final String[] qSensorNames = {"Q Smart Sensor"};
    final List<AdvertisementRecord> scanRecords = new ArrayList<>();

    // Parse the scan record byte array as AD records which are in the format:
    // <1 byte: length><1 byte: type><N-1 bytes:data>
    int i = 0;
    while (i < scanRecordBytes.length) {

      // Bytes are signed, so a length byte of 0x80 or more reads as negative and ends parsing, the
      // same as a zero length.
      final int segmentLength = scanRecordBytes[i++];
      if (segmentLength <= 0 || i + segmentLength > scanRecordBytes.length) {
        break;
      }

      final int segmentType = scanRecordBytes[i];
      if (segmentType == 0) {
        break;
      }

      // Data starts after the type byte and holds segmentLength - 1 bytes. Example: 05 09 41 42 43
      // 44 gives length 5, type 9 and data ABCD, and i then moves five bytes past the type byte to
      // the next length byte.
      final byte[] segmentData = Arrays.copyOfRange(scanRecordBytes, i+1, i + segmentLength);

      scanRecords.add(new AdvertisementRecord(segmentLength, segmentType, segmentData));

      i += segmentLength;
    }

    String name = "";
    for (AdvertisementRecord record : scanRecords) {
      // Type 9 is the complete local name, and the first such segment is used.
      if (record.type == 9) {
        // Decoded with the platform default charset.
        final String s = new String(record.data);
        name = s;
        break;
      }
    }

    if ("".equals(name)) {
      return "";
    }

    // Got the device name, now check the serial.

    if (ArrayUtils.matchInArrayIgnoreCase(name, selrozoSensorNames)) {
      // Selrozo smart sensor

      final int SMART_SENSORS_AD_TYPE = -1;
      // Type byte 0xFF, manufacturer-specific data, reads as -1 when signed. The -10 means the
      // serial is the last ten bytes of the segment.
      final int SMART_SENSORS_LAST_AD_MANUFACTURER_CHARS = -10;

      i = 0;
      // The raw bytes are walked again, with the same stopping rules, instead of reusing the
      // parsed records.
      while (i < scanRecordBytes.length) {

        final int segmentLength = scanRecordBytes[i++];
        if (segmentLength <= 0 || i + segmentLength > scanRecordBytes.length) {
          break;
        }

        final int segmentType = scanRecordBytes[i];
        if (segmentType == 0) {
          break;
        }

        if (segmentType == SMART_SENSORS_AD_TYPE && segmentLength >= Math.abs(SMART_SENSORS_LAST_AD_MANUFACTURER_CHARS)) {
          // The copied range is the last ten bytes of the segment, counting the type byte at i as
          // its first byte.
          final byte[] serial = Arrays.copyOfRange(scanRecordBytes, i+segmentLength+SMART_SENSORS_LAST_AD_MANUFACTURER_CHARS, i+segmentLength);
          String serialString = "";
          for (int j = 0; j < Math.abs(SMART_SENSORS_LAST_AD_MANUFACTURER_CHARS); j++) {
            final int maxDigitChar = 57; // '9'
            final int minDigitChar = 48; // '0'
            final int asciiToDigit = minDigitChar;
            if (serial[j] < minDigitChar || serial[j] > maxDigitChar) {
              return "";
            }
            // Each digit byte adds its digit to the string, so the bytes for '1', '2', '3' give
            // "123". A single non-digit byte makes the whole result empty.
            serialString += serial[j] - asciiToDigit;
          }
          return serialString;

        } else if (segmentType == SMART_SENSORS_AD_TYPE) {
          new StringBuilder("XXX parseSelrozoSmartSensorSerial: SMART_SENSORS_AD_TYPE: Unknown manufacturer data field")
              .append("format, scan record: ").append(TextUtils.join(", ", scanRecords));
          // A manufacturer segment shorter than ten ends the search with an empty result.
          break;
        }

        i += segmentLength;
      }

    } else if (ArrayUtils.matchInArrayIgnoreCase(name, qSensorNames)) {
      // Q Smart Sensor
      final int Q_SENSORS_AD_TYPE = -1;

      int serialNumber = 0;
      for (AdvertisementRecord scanRecord : scanRecords) {
        // Bytes 3..6 of the manufacturer specific data hold the serial number, least significant byte first.
        if (scanRecord.type == Q_SENSORS_AD_TYPE) {
          // Fewer than seven data bytes stops the search and leaves the serial at 0.
          if (scanRecord.data.length < 7) {
            break;
          }
          // Example: bytes 3 to 6 holding 39 30 00 00 give 0x00003039, which is 12345.
          serialNumber = ((scanRecord.data[6] & 0xff) << 24)
              + ((scanRecord.data[5] & 0xff) << 16)
              + ((scanRecord.data[4] & 0xff) << 8)
              + (scanRecord.data[3] & 0xff);
          break;
        }
      }

      // Zero, and values with the top bit set that read as negative ints, count as no serial.
      if (serialNumber > 0) {
        return String.format(Locale.getDefault(), "%1$d", serialNumber);
      } else {
        new StringBuilder("XXX parseSelrozoSmartSensorSerial: Q_SENSORS_AD_TYPE: No serial in the manufacturer code, ")
            .append("scan record: ").append(TextUtils.join(", ", scanRecords));
        return "";
      }

    } else {
      new StringBuilder("XXX parseSelrozoSmartSensorSerial: No matching name: ").append(name).append(", scan record: ").append(TextUtils.join(", ", scanRecords));
      return "";
    }

    // Reached only when the Selrozo walk ends without a qualifying segment.
    return "";
  }
}
