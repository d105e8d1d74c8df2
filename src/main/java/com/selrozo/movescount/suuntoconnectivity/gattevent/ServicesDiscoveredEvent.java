/*
 * Signals that service discovery on a gatt has finished, carrying its status.
 * ServicesDiscoverOperation then reads the services from the gatt.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothGatt;

public final class ServicesDiscoveredEvent extends GattEvent {

    public ServicesDiscoveredEvent(BluetoothGatt gatt, int status) {
        super(gatt, status);
    }
}
