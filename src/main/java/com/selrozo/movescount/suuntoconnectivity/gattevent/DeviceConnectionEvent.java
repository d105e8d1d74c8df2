/*
 * Device-keyed connection event that holds the new state and the autoConnect flag privately. Its
 * status is always -1, from the base constructor.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothDevice;

public final class DeviceConnectionEvent extends DeviceEvent {

    private final int newState;
    private final boolean autoConnect;

    public DeviceConnectionEvent(BluetoothDevice device, int newState, boolean autoConnect) {
        super(device);
        this.newState = newState;
        this.autoConnect = autoConnect;
    }
}
