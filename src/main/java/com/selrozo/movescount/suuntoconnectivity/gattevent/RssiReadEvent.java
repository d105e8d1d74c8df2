/*
 * Reports an RSSI read on a gatt with its status; the RSSI value is held privately.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothGatt;

public final class RssiReadEvent extends GattEvent {

    private final int rssi;

    public RssiReadEvent(BluetoothGatt gatt, int rssi, int status) {
        super(gatt, status);
        this.rssi = rssi;
    }
}
