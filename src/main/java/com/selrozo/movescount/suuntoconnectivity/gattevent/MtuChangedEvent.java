/*
 * Reports an MTU change on a gatt with its status; the MTU value is held privately.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothGatt;

public final class MtuChangedEvent extends GattEvent {

    private final int mtu;

    public MtuChangedEvent(BluetoothGatt gatt, int mtu, int status) {
        super(gatt, status);
        this.mtu = mtu;
    }
}
