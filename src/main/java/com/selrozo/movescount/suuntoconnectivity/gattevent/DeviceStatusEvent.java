/*
 * Device-keyed event that carries only a status and no payload of its own.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothDevice;

public final class DeviceStatusEvent extends DeviceEvent {

    public DeviceStatusEvent(BluetoothDevice device, int status) {
        super(device, status);
    }
}
