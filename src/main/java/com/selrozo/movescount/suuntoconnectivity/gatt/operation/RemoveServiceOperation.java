/*
 * Removes one service from the GATT server and finishes synchronously: it completes when
 * removeService returns true and fails with GATT_FAILURE otherwise. Unlike adding a service, it
 * awaits no confirming event.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;

import com.selrozo.movescount.suuntoconnectivity.gattexception.GattStatusException;

public final class RemoveServiceOperation extends ServerOperation<Void> {

	private final BluetoothGattService service;

	public RemoveServiceOperation(BluetoothGattServer server, BluetoothGattService service) {
		super(server);
		this.service = service;
	}

	@Override
	protected final void protectedRun() throws Throwable {
		super.protectedRun();
		if (server.removeService(service)) {
			onCompleted();
		} else {
			onError(new GattStatusException(BluetoothGatt.GATT_FAILURE));
		}
	}

}
