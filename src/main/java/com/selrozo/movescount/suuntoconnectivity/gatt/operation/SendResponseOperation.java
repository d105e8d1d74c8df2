/*
 * Answers a client's read or write request through the GATT server, always with status
 * GATT_SUCCESS and the given request id, offset and value. It finishes synchronously: a true
 * return from sendResponse completes with GATT_SUCCESS as the Integer result, and false fails with
 * GATT_FAILURE.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;

import com.selrozo.movescount.suuntoconnectivity.gattexception.GattStatusException;

public final class SendResponseOperation extends ServerOperation<Integer> {

	private final int requestId;
	private final int offset;
	private final int status;
	private final byte[] value;

	public SendResponseOperation(BluetoothGattServer server, BluetoothDevice device, int requestId, int offset, byte[] value) {
		super(server, device);
		this.requestId = requestId;
		this.offset = offset;
		this.status = BluetoothGatt.GATT_SUCCESS;
		this.value = value;
	}

	@Override
	protected final void protectedRun() throws Throwable {
		super.protectedRun();
		if (server.sendResponse(device, requestId, offset, status, value)) {
			onCompleted(BluetoothGatt.GATT_SUCCESS);
		} else {
			onError(new GattStatusException(BluetoothGatt.GATT_FAILURE));
		}
	}

}
