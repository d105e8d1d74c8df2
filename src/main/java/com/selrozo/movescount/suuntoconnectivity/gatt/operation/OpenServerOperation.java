/*
 * Opens the local GATT server with the given callback and returns it as the operation's result.
 * The open is synchronous: a non-null server completes the operation, and a null one fails it with
 * GATT_FAILURE. The class extends QueueOperation directly, so it has no device and no EventBus
 * registration.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.selrozo.movescount.suuntoconnectivity.device.GattServerCallback;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattStatusException;
import com.selrozo.movescount.util.workqueue.QueueOperation;

@SuppressWarnings("MissingPermission")
public final class OpenServerOperation extends QueueOperation<BluetoothGattServer> {

	private final Context context;
	private final BluetoothManager manager;
	private final GattServerCallback callback;

	public OpenServerOperation(Context context, BluetoothManager manager, GattServerCallback callback) {
		this.context = context;
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected final void protectedRun() throws Throwable {
		BluetoothGattServer server = manager.openGattServer(context, callback);
		if (server != null) {
			onCompleted(server);
		} else {
			onError(new GattStatusException(BluetoothGatt.GATT_FAILURE));
		}
	}

}
