/*
 * Reports a characteristic read on one gatt with its status. The characteristic is private with no
 * accessor, so subscribers see only gatt and status.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public final class CharacteristicReadEvent extends GattEvent {

    private final BluetoothGattCharacteristic characteristic;

    public CharacteristicReadEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super(gatt, status);
        this.characteristic = characteristic;
    }
}
