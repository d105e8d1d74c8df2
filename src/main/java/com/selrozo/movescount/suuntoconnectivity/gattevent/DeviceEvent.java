/*
 * Base for events keyed by a BluetoothDevice rather than by a gatt. device may be null, and
 * ServerOperation matches a null device only against a null device of its own.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothDevice;

public class DeviceEvent {

    public final BluetoothDevice device;
    public final int status;

    public DeviceEvent(BluetoothDevice device) {
        // -1: event carries no status
        this(device, -1);
    }

    public DeviceEvent(BluetoothDevice device, int status) {
        this.device = device;
        this.status = status;
    }
}
