/*
 * Carries a characteristic-changed notification for one gatt: the characteristic, kept private,
 * and the received bytes in value. It has no status, so the base constructor sets -1.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class CharacteristicChangedEvent extends GattEvent {

    private final BluetoothGattCharacteristic characteristic;
    public final byte[] value;

    public CharacteristicChangedEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        super(gatt);
        this.characteristic = characteristic;
        this.value = value;
    }
}
