/*
 * Reports a descriptor write on one gatt with its status. EnableNotificationOperation matches this
 * public descriptor by UUID.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

public final class DescriptorWriteEvent extends GattEvent {

    public final BluetoothGattDescriptor descriptor;

    public DescriptorWriteEvent(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super(gatt, status);
        this.descriptor = descriptor;
    }
}
