/*
 * Writes a byte array to one GATT characteristic and finishes with the status of that write.
 * protectedRun puts the value on the characteristic and starts the write. The outcome arrives
 * later as a CharacteristicWriteEvent through handleGattEvent, which completes with the status on
 * GATT_SUCCESS or fails with a GattStatusException that carries the status. If writeCharacteristic
 * returns false, the operation fails at once with a GattConnectException and no event is waited
 * for.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.selrozo.movescount.suuntoconnectivity.gattevent.CharacteristicWriteEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.GattEvent;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattConnectException;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattStatusException;

public final class CharacteristicWriteOperation extends GattOperation<Integer> {

    private final BluetoothGattCharacteristic characteristic;
    private final byte[] value;

    public CharacteristicWriteOperation(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                        byte[] value) {
        super(gatt);
        this.characteristic = characteristic;
        this.value = value;
    }

    @Override
    protected void protectedRun() throws Throwable {
        super.protectedRun();
        characteristic.setValue(value);
        if (!gatt.get().writeCharacteristic(characteristic)) {
            onError(new GattConnectException());
        }
    }

    @Override
    protected void handleGattEvent(GattEvent event) {
        super.handleGattEvent(event);
        if (event instanceof CharacteristicWriteEvent) {
            CharacteristicWriteEvent write = (CharacteristicWriteEvent) event;
            // Events are matched on characteristic UUID alone. Write events for other UUIDs are
            // ignored, and the operation keeps waiting.
            if (write.characteristic.getUuid().equals(characteristic.getUuid())) {
                if (write.status == BluetoothGatt.GATT_SUCCESS) {
                    onCompleted(write.status);
                } else {
                    onError(new GattStatusException(write.status));
                }
            }
        }
    }
}
