/*
 * Reports the outcome of a reliable write on a gatt, carrying only the status.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothGatt;

public final class ReliableWriteEvent extends GattEvent {

    public ReliableWriteEvent(BluetoothGatt gatt, int status) {
        super(gatt, status);
    }
}
