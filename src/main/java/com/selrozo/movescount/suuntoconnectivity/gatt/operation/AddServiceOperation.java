/*
 * Registers one GATT service on a local server and waits for the stack to confirm it. A false
 * return from addService fails at once; otherwise handleServerEvent decides the result, completing
 * or failing on the first ServiceDiscoveredEvent for a service with the same UUID.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;

import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.ServiceDiscoveredEvent;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattStatusException;

public final class AddServiceOperation extends ServerOperation<Void> {

	private final BluetoothGattService service;

	public AddServiceOperation(BluetoothGattServer server, BluetoothGattService service) {
		super(server);
		this.service = service;
	}

	@Override
	protected final void protectedRun() throws Throwable {
		super.protectedRun();
		if (!server.addService(service)) {
			onError(new GattStatusException(BluetoothGatt.GATT_FAILURE));
		}
	}

	@Override
	protected final void handleServerEvent(DeviceEvent event) {
		super.handleServerEvent(event);
		if (event instanceof ServiceDiscoveredEvent) {
			ServiceDiscoveredEvent serviceEvent = (ServiceDiscoveredEvent) event;
			// Matching is by UUID alone, so events for any other service are ignored and the
			// operation keeps waiting.
			if (service.getUuid().equals(serviceEvent.service.getUuid())) {
				if (serviceEvent.status == BluetoothGatt.GATT_SUCCESS) {
					onCompleted();
				} else {
					onError(new GattStatusException(serviceEvent.status));
				}
			}
		}
	}
}
