/*
 * Device-keyed event about a characteristic that holds instanceId, valueType and the
 * characteristic, all private with no accessors. The one-argument base constructor gives it status
 * -1.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

public final class DeviceCharacteristicChangedEvent extends DeviceEvent {

    private final int instanceId;
    private final int valueType;
    private final BluetoothGattCharacteristic characteristic;

    public DeviceCharacteristicChangedEvent(BluetoothDevice device, int instanceId, int valueType,
            BluetoothGattCharacteristic characteristic) {
        super(device);
        this.instanceId = instanceId;
        this.valueType = valueType;
        this.characteristic = characteristic;
    }
}
