/*
 * Drops the server-side GATT connection to one device and completes once it is down. After
 * requesting the cancel it completes at once if the tracker already shows the server connection
 * disconnected. Otherwise it waits up to 10000 ms for a DeviceRssiEvent carrying
 * STATE_DISCONNECTED.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothProfile;

import com.selrozo.movescount.suuntoconnectivity.codec.GattConnectionTracker;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceRssiEvent;

public final class CancelConnectionOperation extends ServerOperation<Void> {

	private final GattConnectionTracker connectionTracker;

	public CancelConnectionOperation(BluetoothGattServer server, BluetoothDevice device, GattConnectionTracker connectionTracker) {
		super(server, device);
		this.connectionTracker = connectionTracker;
		setTimeout(10000);
	}

	@Override
	@SuppressWarnings("MissingPermission") // server.cancelConnection.
	protected final void protectedRun() throws Throwable {
		super.protectedRun();
		server.cancelConnection(device);
		// The check comes after the cancel request, so a device that was never connected, or that
		// has already dropped, completes without waiting for an event.
		if (connectionTracker.getConnectionState(device, BluetoothProfile.GATT_SERVER) == BluetoothProfile.STATE_DISCONNECTED) {
			onCompleted();
		}
	}

	@Override
	protected final void handleServerEvent(DeviceEvent event) {
		super.handleServerEvent(event);
		if (event instanceof DeviceRssiEvent) {
			DeviceRssiEvent rssiEvent = (DeviceRssiEvent) event;
			if (rssiEvent.rssi == BluetoothProfile.STATE_DISCONNECTED) {
				onCompleted();
			}
		}
	}
}
