/*
 * Closes a GATT server and completes straight away; it is built with a null device because no
 * single device is involved.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothGattServer;

public final class CloseServerOperation extends ServerOperation<Void> {
	public CloseServerOperation(BluetoothGattServer server) {
		super(server, null);
	}

	@Override
	protected final void protectedRun() throws Throwable {
		super.protectedRun();
		server.close();
		onCompleted();
	}
}
