/*
 * Turns notifications for one characteristic on or off and finishes with the status of the
 * descriptor write. The constructor looks the descriptor up once by
 * FrameCodec.CCC_DESCRIPTOR_UUID. protectedRun fails with GATT_FAILURE if that descriptor is
 * absent or setCharacteristicNotification returns false; otherwise it writes the enable or disable
 * value to the descriptor. The result comes back as a DescriptorWriteEvent, matched by descriptor
 * UUID, which completes with the status on success or fails with it.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.selrozo.movescount.suuntoconnectivity.gattevent.DescriptorWriteEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.GattEvent;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattConnectException;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattStatusException;
import com.selrozo.movescount.suuntoconnectivity.ng_ble.FrameCodec;

public final class EnableNotificationOperation extends GattOperation<Integer> {

    private final boolean enable;
    private final BluetoothGattCharacteristic characteristic;
    private final BluetoothGattDescriptor descriptor;

    public EnableNotificationOperation(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        super(gatt);
        this.characteristic = characteristic;
        descriptor = characteristic.getDescriptor(FrameCodec.CCC_DESCRIPTOR_UUID);
        this.enable = enable;
    }

    @Override
    protected void protectedRun() throws Throwable {
        super.protectedRun();
        // Checked before setCharacteristicNotification, so a missing descriptor leaves the local
        // notification setting untouched.
        if (descriptor == null) {
            onError(new GattStatusException(BluetoothGatt.GATT_FAILURE));
        } else if (!gatt.get().setCharacteristicNotification(characteristic, enable)) {
            onError(new GattStatusException(BluetoothGatt.GATT_FAILURE));
        } else {
            // The local notification setting is changed first, and the descriptor write then goes
            // to the remote device. A false from writeDescriptor fails with GattConnectException
            // rather than with a status error.
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (!gatt.get().writeDescriptor(descriptor)) {
                onError(new GattConnectException());
            }
        }
    }

    @Override
    protected final void handleGattEvent(GattEvent event) {
        super.handleGattEvent(event);
        if (event instanceof DescriptorWriteEvent) {
            DescriptorWriteEvent descriptorWriteEvent = (DescriptorWriteEvent) event;
            if (descriptorWriteEvent.descriptor.getUuid().equals(descriptor.getUuid())) {
                if (descriptorWriteEvent.status == BluetoothGatt.GATT_SUCCESS) {
                    onCompleted(descriptorWriteEvent.status);
                } else {
                    onError(new GattStatusException(descriptorWriteEvent.status));
                }
            }
        }
    }
}
