/*
 * Device-keyed event that carries an MTU value privately; its status is always -1.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothDevice;

public final class DeviceMtuEvent extends DeviceEvent {

    private final int mtu;

    public DeviceMtuEvent(BluetoothDevice device, int mtu) {
        super(device);
        this.mtu = mtu;
    }
}
