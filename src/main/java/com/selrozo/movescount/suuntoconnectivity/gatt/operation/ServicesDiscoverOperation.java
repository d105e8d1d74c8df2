/*
 * Starts GATT service discovery and completes with the gatt's list of discovered services.
 * protectedRun fails at once with GattConnectException when discoverServices returns false.
 * Otherwise it waits, within a 10_000 timeout, for a ServicesDiscoveredEvent, whose status chooses
 * between completion and a GattStatusException.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.selrozo.movescount.suuntoconnectivity.gattevent.GattEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.ServicesDiscoveredEvent;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattConnectException;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattStatusException;

import java.util.List;

public final class ServicesDiscoverOperation extends GattOperation<List<BluetoothGattService>> {

    public ServicesDiscoverOperation(BluetoothGatt gatt) {
        super(gatt);
        setTimeout(10_000);
    }

    @Override
    protected void protectedRun() throws Throwable {
        super.protectedRun();
        if (!gatt.get().discoverServices()) {
            onError(new GattConnectException());
        }
    }

    @Override
    protected final void handleGattEvent(GattEvent event) {
        super.handleGattEvent(event);
        if (event instanceof ServicesDiscoveredEvent) {
            ServicesDiscoveredEvent servicesDiscovered = (ServicesDiscoveredEvent) event;
            if (servicesDiscovered.status == BluetoothGatt.GATT_SUCCESS) {
                // The list is read from the gatt when the event arrives, because the event itself
                // carries only the status.
                onCompleted(gatt.get().getServices());
            } else {
                onError(new GattStatusException(servicesDiscovered.status));
            }
        }
    }
}
