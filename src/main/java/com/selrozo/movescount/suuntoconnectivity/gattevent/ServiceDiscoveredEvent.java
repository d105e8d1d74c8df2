/*
 * Device event with a null device, a status and a service. Among ServerOperations, only those
 * built without a device accept it.
 */
package com.selrozo.movescount.suuntoconnectivity.gattevent;

import android.bluetooth.BluetoothGattService;

public final class ServiceDiscoveredEvent extends DeviceEvent {

    public final BluetoothGattService service;

    public ServiceDiscoveredEvent(int status, BluetoothGattService service) {
        super(null, status);
        this.service = service;
    }
}
