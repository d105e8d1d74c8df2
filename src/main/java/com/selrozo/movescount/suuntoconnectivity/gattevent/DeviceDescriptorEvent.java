/*
 * Device-keyed event about a descriptor that holds instanceId, valueType and the descriptor, all
 * private with no accessors. Its status is always -1, from the base constructor.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;

public final class DeviceDescriptorEvent extends DeviceEvent {

    private final int instanceId;
    private final int valueType;
    private final BluetoothGattDescriptor descriptor;

    public DeviceDescriptorEvent(BluetoothDevice device, int instanceId, int valueType,
            BluetoothGattDescriptor descriptor) {
        super(device);
        this.instanceId = instanceId;
        this.valueType = valueType;
        this.descriptor = descriptor;
    }
}
