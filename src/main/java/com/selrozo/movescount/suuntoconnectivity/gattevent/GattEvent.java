/*
 * Base for events keyed by a BluetoothGatt. GattOperation routes each event by its gatt's device,
 * so gatt must not be null for events it receives.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothGatt;

public class GattEvent {

    public final BluetoothGatt gatt;
    public final int status;

    public GattEvent(BluetoothGatt gatt) {
        // -1: event carries no status
        this(gatt, -1);
    }

    public GattEvent(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
