/*
 * Reports a characteristic write on one gatt with its status. CharacteristicWriteOperation
 * compares the UUID of this public characteristic to find its own write.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public final class CharacteristicWriteEvent extends GattEvent {

    public final BluetoothGattCharacteristic characteristic;

    public CharacteristicWriteEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super(gatt, status);
        this.characteristic = characteristic;
    }
}
