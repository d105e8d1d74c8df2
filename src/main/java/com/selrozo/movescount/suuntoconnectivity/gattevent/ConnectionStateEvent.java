/*
 * Reports a change in a gatt's connection state, with the status of the change and the new
 * BluetoothProfile state.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothGatt;

public class ConnectionStateEvent extends GattEvent {

    public final int newState;

    public ConnectionStateEvent(BluetoothGatt gatt, int status, int newState) {
        super(gatt, status);
        this.newState = newState;
    }
}
