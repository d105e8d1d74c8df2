/*
 * Device-keyed event that carries a status and a public RSSI reading.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothDevice;

public class DeviceRssiEvent extends DeviceEvent {

    public final int rssi;

    public DeviceRssiEvent(BluetoothDevice device, int status, int rssi) {
        super(device, status);
        this.rssi = rssi;
    }
}
