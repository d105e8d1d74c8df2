/*
 * Answers Bluetooth questions about watches, using an adapter fetched from the injected provider
 * on each call: whether Bluetooth is on, whether a watch's BLE address is among the adapter's
 * bonded devices, and removing a bond. Each method turns a null adapter into a negative answer
 * instead of an exception: false, UNKNOWN, or a caught failure.
 */
package com.selrozo.movescount.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.util.Assert;

import javax.inject.Provider;

public final class BluetoothPairingManager {

    public static final String[] PAIRING_SENSOR_NAMES = new String[] {
            "Selrozo Smart Sensor",
            "Q Smart Sensor",
            "Selrozo Smart Belt"
    };

    public static final String[] HEART_RATE_SENSOR_NAMES = new String[] {
            "Movesense HRS"
    };

    private final String logTag = getClass().getSimpleName() + "(MC)";

    private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

    public BluetoothPairingManager(Provider<BluetoothAdapter> bluetoothAdapterProvider) {
        this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    }

    public final boolean isBluetoothEnabled() {
        boolean result = false;

        final BluetoothAdapter bluetoothAdapter = bluetoothAdapterProvider.get();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            result = true;
        }

        return result;
    }

    /**
     * Returns true once removeBond has been invoked without throwing. That does not show the bond
     * is gone. A null adapter, an address that getRemoteDevice rejects, or a reflection failure
     * all land in the catch and return false.
     */
    public final boolean unpairDevice(String bleMac) {
        boolean result = false;

        BluetoothAdapter btAdapter = bluetoothAdapterProvider.get();
        try {
            // removeBond is not public API, so it is called by reflection
            BluetoothDevice remoteDevice = btAdapter.getRemoteDevice(bleMac);
            remoteDevice.getClass().getMethod("removeBond", (Class[]) null).invoke(remoteDevice, (Object[]) null);
            result = true;
        } catch (Exception e) {
            new StringBuilder("unpairDevice: Failed. Exception: ").append(e.toString());
            result = false;
        }

        return result;
    }

    /**
     * There are three results. UNKNOWN means the adapter is missing or off. PAIRED means some
     * bonded device's address equals the watch's BLE MAC. NOT_PAIRED covers everything else,
     * including an empty bonded set.
     */
    public final WatchState.PairingState getDevicePairingState(WatchDevice sensor) {

        String address = sensor.getBleMac();
        Assert.debug(address != null && !address.isEmpty(), logTag, "getDevicePairingState: address == null");

        WatchState.PairingState result = WatchState.PairingState.UNKNOWN;
        final BluetoothAdapter bluetoothAdapter = bluetoothAdapterProvider.get();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            result = WatchState.PairingState.NOT_PAIRED;
            for (BluetoothDevice bluetoothDevice : bluetoothAdapter.getBondedDevices()) {

                // The comparison is case-sensitive String.equals, so the stored MAC must use the
                // same letter case as the adapter. Null devices and null addresses are skipped,
                // and the first match ends the loop.
                if (bluetoothDevice != null && bluetoothDevice.getAddress() != null && bluetoothDevice.getAddress().equals(address)) {
                    result = WatchState.PairingState.PAIRED;
                    break;
                }
            }
        }

        return result;
    }


}
