package com.selrozo.movescount.suuntoconnectivity.devicestorage;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines the content URIs and columns for the local device storage
 */
public final class DeviceStorageContract {

    /**
     * DeviceStorageProvider registers all its URI patterns under this authority, so the two must
     * stay in sync.
     */
    public static final Uri contentUri = Uri.parse("content://com.selrozo.movescount.suuntoconnectivity.devicestorage.devicestorage");

    /**
     * Device storage table definitions.
     */
    public static final class Devices implements BaseColumns {

        /* URI definitions */

        public static final Uri devicesUri = Uri.withAppendedPath(contentUri, "devices");
        /**
         * The address is appended as the last segment, e.g. .../devices/mac/<address>, which
         * matches provider code 3.
         */
        public static final Uri devicesByMacUri = Uri.withAppendedPath(contentUri, "devices/mac");

        /**
         * These names must match the columns created by DeviceDatabaseHelper; _ID is "_id".
         */
        public static final String[] projection = {
                DeviceStorageContract.Devices._ID,
                "btName",
                "mac",
                "isNg"
        };
    }

}
