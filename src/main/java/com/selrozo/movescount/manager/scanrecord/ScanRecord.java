/*
 * Parses a raw BLE advertising payload into service UUIDs, manufacturer data keyed by company id,
 * service data, flags, TX power and local name. parseFromBytes walks the length-type-data
 * structures of the payload, collects the results in local collections, and passes them to the
 * private constructor. A payload that breaks parsing still yields a record that keeps the raw
 * bytes.
 */
package com.selrozo.movescount.manager.scanrecord;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScanRecord {
    private final List<ParcelUuid> mServiceUuids;
    public final SparseArray<byte[]> manufacturerData;
    private final Map<ParcelUuid, byte[]> serviceData;
    private final String mDeviceName;
    private final int mAdvertiseFlags;
    private final int mTxPowerLevel;
    private final byte[] scanRecordBytes;

    private ScanRecord(List<ParcelUuid> serviceUuids, final SparseArray<byte[]> manufacturerData, final Map<ParcelUuid, byte[]> serviceData, final int advertiseFlags, final int txPowerLevel, final String mDeviceName, final byte[] scanRecordBytes) {
        this.mServiceUuids = serviceUuids;
        this.manufacturerData = manufacturerData;
        this.serviceData = serviceData;
        this.mDeviceName = mDeviceName;
        this.mAdvertiseFlags = advertiseFlags;
        this.mTxPowerLevel = txPowerLevel;
        this.scanRecordBytes = scanRecordBytes;
    }

    /**
     * Null input gives null. Any exception during parsing, such as a length that runs past the end
     * of the array, gives a record with null collections, flags -1, TX power Integer.MIN_VALUE and
     * the raw bytes.
     */
    public static ScanRecord parseFromBytes(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            int advertiseFlags = -1;
            int i = 0;

            final List<ParcelUuid> serviceUuids = new ArrayList<ParcelUuid>();
            final SparseArray<byte[]> manufacturerData = new SparseArray<byte[]>();
            final Map<ParcelUuid, byte[]> serviceData = new HashMap<ParcelUuid, byte[]>();
            int txPowerLevel = Integer.MIN_VALUE;
            String deviceName = null;

            // Each advertising structure is a length byte, a type byte and (length - 1) data bytes
            while (i < bytes.length) {
                int dataLength = bytes[i++] & 0xFF;
                // A zero length byte ends parsing, so trailing zero padding is skipped.
                if (dataLength == 0) {
                    break;
                }
                // The length includes the type byte, so one is subtracted. After the type is read,
                // i points at the data, and the i += dataLength below moves it to the next
                // structure. For example, {2, 1, 6} gives dataLength 1, type 1, flags 6 and i = 3,
                // and the loop ends.
                dataLength--;
                // The types follow the standard BLE advertising data types: 1 is flags, 2 to 7 are
                // 16-, 32- and 128-bit UUID lists, 8 and 9 are the local name, 10 is TX power, 22
                // is service data and 255 is manufacturer data.
                switch (bytes[i++] & 0xFF) {
                    case 1:
                        advertiseFlags = bytes[i] & 0xFF;
                        break;
                    case 6:
                    case 7:
                        parseServiceUuids(bytes, i, dataLength, 16, serviceUuids);
                        break;
                    case 4:
                    case 5:
                        parseServiceUuids(bytes, i, dataLength, 4, serviceUuids);
                        break;
                    case 2:
                    case 3:
                        parseServiceUuids(bytes, i, dataLength, 2, serviceUuids);
                        break;
                    case 8:
                    case 9:
                        deviceName = new String(copyBytes(bytes, i, dataLength));
                        break;
                    case 10:
                        // The byte is sign-extended, so 0xF4 becomes -12.
                        txPowerLevel = bytes[i];
                        break;
                    case 22:
                        // The first two data bytes are a 16-bit UUID, and the rest is the
                        // service's data.
                        serviceData.put(ParcelUuidParser.parseUuid(copyBytes(bytes, i, 2)), copyBytes(bytes, i + 2, dataLength - 2));
                        break;
                    // For example, data starting 0x34 0x12 is stored under id 0x1234, with the
                    // bytes after those two as the value.
                    case 255:
                        // Manufacturer id is stored little-endian in the first two bytes
                        manufacturerData.put((bytes[i + 1] & 0xFF) << 8 | (bytes[i] & 0xFF), copyBytes(bytes, i + 2, dataLength - 2));
                        break;
                    default:
                        break;
                }
                i += dataLength;
            }

            // An empty UUID list is stored as null, not as an empty list.
            return new ScanRecord(serviceUuids.isEmpty() ? null : serviceUuids, manufacturerData, serviceData, advertiseFlags, txPowerLevel, deviceName, bytes);

        } catch (Exception ex) {
            new StringBuilder("unable to parse scan record: ").append(Arrays.toString(bytes));
            return new ScanRecord(null, null, null, -1, Integer.MIN_VALUE, null, bytes);
        }
    }

    @Override
    public final String toString() {
        return "ScanRecord [mAdvertiseFlags=" + this.mAdvertiseFlags + ", mServiceUuids=" + this.mServiceUuids + ", mTxPowerLevel=" + this.mTxPowerLevel + ", mDeviceName=" + this.mDeviceName + "]";
    }

    /**
     * Reads consecutive uuidLength-byte chunks until the count is used up. If the count is not a
     * multiple of uuidLength, the last chunk reads past the structure or throws at the array's
     * end. Returns the offset just past the last UUID read.
     */
    private static int parseServiceUuids(final byte[] bytes, int offset, int remaining, final int uuidLength, final List<ParcelUuid> serviceUuids) {
        while (remaining > 0) {
            serviceUuids.add(ParcelUuidParser.parseUuid(copyBytes(bytes, offset, uuidLength)));

            int left = remaining - uuidLength;
            offset += uuidLength;

            remaining = left;
        }

        return offset;
    }

    /**
     * A range outside the array, or a negative length from a structure shorter than two data
     * bytes, throws. parseFromBytes catches either.
     */
    private static byte[] copyBytes(final byte[] bytes, final int start, final int length) {
        final byte[] copy = new byte[length];
        System.arraycopy(bytes, start, copy, 0, length);
        return copy;
    }
}
