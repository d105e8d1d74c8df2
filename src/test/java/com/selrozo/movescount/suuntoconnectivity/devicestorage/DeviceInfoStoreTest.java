/*
 * Checks that one Bluetooth address gives one stored row: a scanned entry and a later info save
 * for the same address end up as a single row that carries the later name.
 */
package com.selrozo.movescount.suuntoconnectivity.devicestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.selrozo.movescount.manager.bluetooth.ScannedDevice;
import com.selrozo.movescount.suuntoconnectivity.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The watches the phone has found, kept by the app's DeviceStorageProvider (declared in the
 * manifest) and reached through DeviceInfoStore, one row per Bluetooth address.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoStoreTest {

    @Test
    public void aScannedWatchIsKeptByItsAddressAndUpdatedInPlace() {
        DeviceInfoStore store = new DeviceInfoStore(RuntimeEnvironment.getApplication(), null);
        // Before any save, a lookup by address gives null rather than throwing.
        assertNull(store.getDeviceInfo("C4:7F:51:00:12:34"));

        store.saveDeviceEntry(new ScannedDevice("C4:7F:51:00:12:34", "Spartan 1234", -60, true, false));
        // The same address as the scanned entry, under a different name; the test expects this
        // later save to replace that name.
        store.saveDeviceInfo(new DeviceInfo("Spartan Sport 1234", "C4:7F:51:00:12:34", false));

        DeviceInfo kept = store.getDeviceInfo("C4:7F:51:00:12:34");
        assertEquals("Spartan Sport 1234", kept.name);
        assertFalse(kept.connected);
        // Queries the provider's URI directly, past the store, to count every row it holds.
        try (Cursor all = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DeviceStorageContract.Devices.devicesUri, null, null, null, null)) {
            // One row shows that the second save updated the first row in place instead of adding
            // one.
            assertEquals(1, all.getCount());
        }
    }
}
