package com.selrozo.movescount.manager.sdsmanager;

import android.content.SharedPreferences;

import com.selrozo.movescount.storage.SettingsStore;

/**
 * Maps BLE MAC addresses to the logical BLE handles the whiteboard (SDS) layer knows devices by.
 * The whiteboard address of a device is its handle in lowercase hex, e.g. handle 26 is "1a".
 * Mappings and the next free handle are kept in the settings preferences, so a watch keeps its
 * handle across app restarts until a new one is generated for it.
 */
public class SdsBleAddressMap {

    private static final String KEY_NEXT_HANDLE = "sds_ble_next_handle";
    private static final String KEY_HANDLE_PREFIX = "sds_ble_handle_";
    private static final String KEY_MAC_PREFIX = "sds_ble_mac_";

    private final SharedPreferences prefs;

    public SdsBleAddressMap(SettingsStore settingsStore) {
        this.prefs = settingsStore.prefs;
    }

    /**
     * The BLE MAC behind a whiteboard address, or null when the address is not hex or maps to no
     * device.
     */
    public synchronized String wbAddressToBleMac(String wbAddress) {
        if (wbAddress == null) {
            return null;
        }
        int handle;
        try {
            handle = Integer.parseInt(wbAddress, 16);
        } catch (NumberFormatException e) {
            return null;
        }
        return prefs.getString(KEY_MAC_PREFIX + handle, null);
    }

    /**
     * The handle mapped to the MAC; a MAC without one gets a new handle.
     */
    public synchronized int getBleHandle(String bleMac) {
        int handle = prefs.getInt(KEY_HANDLE_PREFIX + bleMac, -1);
        return handle >= 0 ? handle : getBleHandleGenerateNew(bleMac);
    }

    /**
     * Maps the MAC to a handle not used before, dropping its earlier mapping.
     */
    public synchronized int getBleHandleGenerateNew(String bleMac) {
        int oldHandle = prefs.getInt(KEY_HANDLE_PREFIX + bleMac, -1);
        int handle = prefs.getInt(KEY_NEXT_HANDLE, 1);
        SharedPreferences.Editor editor = prefs.edit();
        if (oldHandle >= 0) {
            editor.remove(KEY_MAC_PREFIX + oldHandle);
        }
        editor.putInt(KEY_NEXT_HANDLE, handle + 1)
                .putInt(KEY_HANDLE_PREFIX + bleMac, handle)
                .putString(KEY_MAC_PREFIX + handle, bleMac)
                .apply();
        return handle;
    }
}
