/*
 * Reports a descriptor read on one gatt with its status; the descriptor is private with no
 * accessor.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

public final class DescriptorReadEvent extends GattEvent {

    private final BluetoothGattDescriptor descriptor;

    public DescriptorReadEvent(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super(gatt, status);
        this.descriptor = descriptor;
    }
}
