package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * A remote client's write request to a descriptor of our GATT server, typically a client
 * characteristic configuration write that (un)subscribes notifications. Answer it with requestId
 * when responseNeeded is set. Status is -1, as for other requests.
 */
public final class DescriptorWriteRequestEvent extends DeviceEvent {

    public final int requestId;
    public final BluetoothGattDescriptor descriptor;
    public final boolean preparedWrite;
    public final boolean responseNeeded;
    public final int offset;
    public final byte[] value;

    public DescriptorWriteRequestEvent(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        super(device);
        this.requestId = requestId;
        this.descriptor = descriptor;
        this.preparedWrite = preparedWrite;
        this.responseNeeded = responseNeeded;
        this.offset = offset;
        this.value = value;
    }
}
