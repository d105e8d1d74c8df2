package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A remote client's write request to a characteristic of our GATT server. Answer it with
 * requestId when responseNeeded is set. Status is -1, as for other requests.
 */
public final class CharacteristicWriteRequestEvent extends DeviceEvent {

    public final int requestId;
    public final BluetoothGattCharacteristic characteristic;
    public final boolean preparedWrite;
    public final boolean responseNeeded;
    public final int offset;
    public final byte[] value;

    public CharacteristicWriteRequestEvent(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                     boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        super(device);
        this.requestId = requestId;
        this.characteristic = characteristic;
        this.preparedWrite = preparedWrite;
        this.responseNeeded = responseNeeded;
        this.offset = offset;
        this.value = value;
    }
}
