/*
 * Reads and writes device entries through the device storage content provider rather than through
 * the database itself. Lookups go by MAC address through the devices/mac URI. Saving first looks
 * up the current row, then inserts, updates or skips the write.
 */
package com.selrozo.movescount.suuntoconnectivity.devicestorage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.selrozo.movescount.manager.bluetooth.ScannedDevice;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.suuntoconnectivity.DeviceInfo;
import com.selrozo.movescount.util.IOUtils;

/**
 * Database for storing Bluetooth device identifiers
 */
public class DeviceInfoStore {

    private static final String logTag = DeviceInfoStore.class.getSimpleName();

    private final Context context;
    private final DeviceCapabilityFactory deviceIdHelper;

    public DeviceInfoStore(Context context, DeviceCapabilityFactory deviceIdHelper) {
        this.context = context;
        this.deviceIdHelper = deviceIdHelper;
    }

    /**
     * Saves scanned Bluetooth device information into device storage.
     * @param bleDevice scanned Bluetooth device
     */
    public final void saveDeviceEntry(ScannedDevice bleDevice) {
        // Builds a DeviceInfo from the scan result's name, address and whiteboard value; that
        // third value is what saveDeviceInfo writes into the isNg column.
        saveDeviceInfo(new DeviceInfo(bleDevice.name, bleDevice.address, bleDevice.whiteboard));
    }

    public final void saveDeviceInfo(DeviceInfo info) {
        ContentResolver resolver = context.getContentResolver();
        // The lookup comes before the write. A null result means no row exists for this MAC, so
        // the entry is inserted. A row equal to info by DeviceInfo.equals causes no write at all.
        DeviceInfo storedInfo = getDeviceInfo(info.address);
        if (!info.equals(storedInfo)) {
            ContentValues values = new ContentValues();
            values.put("btName", info.name);
            values.put("mac", info.address);
            // The boolean is stored as 1 or 0; getDeviceInfo reads only 1 back as true.
            values.put("isNg", info.connected ? 1 : 0);

            if (storedInfo == null) {
                resolver.insert(DeviceStorageContract.Devices.devicesUri, values);
            } else {
                // The MAC is embedded in the SQL text, so it is escaped into a quoted literal. The
                // where clause targets the row found by the earlier lookup.
                String where = "mac = " + DatabaseUtils.sqlEscapeString(storedInfo.address);
                resolver.update(DeviceStorageContract.Devices.devicesUri, values, where, null);
            }
        }
    }

    public final DeviceInfo getDeviceInfo(String address) {
        DeviceInfo deviceInfo = null;
        ContentResolver resolver = context.getContentResolver();
        Uri macUri = Uri.withAppendedPath(DeviceStorageContract.Devices.devicesByMacUri, address);
        Cursor cursor = resolver.query(macUri, DeviceStorageContract.Devices.projection, null, null, null);
        // Only the first row is read; the unique mac column allows at most one. A null or empty
        // cursor leaves the result null.
        if (cursor != null && cursor.moveToNext()) {
            deviceInfo = new DeviceInfo(
                    cursor.getString(cursor.getColumnIndex("btName")),
                    cursor.getString(cursor.getColumnIndex("mac")),
                    cursor.getInt(cursor.getColumnIndex("isNg")) == 1);
        }
        // The cursor is closed on every path, including when it is null or empty, before the
        // result is returned.
        IOUtils.closeQuietly(cursor);
        return deviceInfo;
    }
}
