/*
 * Opens a server-side GATT connection to one device and completes when a DeviceRssiEvent reports
 * STATE_CONNECTED with GATT_SUCCESS. A rejected connect call fails at once, and so does a
 * connected event with any other status. A disconnected event schedules a failure two seconds
 * later on the main looper.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceRssiEvent;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattConnectException;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattWrappedException;

@SuppressWarnings("MissingPermission")
public class ServerConnectOperation extends ServerOperation<Void> {
	private final boolean autoConnect;
	private final Handler handler;

	public ServerConnectOperation(BluetoothGattServer server, BluetoothDevice device, boolean autoConnect) {
		super(server, device);
		this.autoConnect = autoConnect;
		this.handler = new Handler(Looper.getMainLooper());
		setTimeout(0);
	}

	@Override
	protected void protectedRun() throws Throwable {
		super.protectedRun();
		// With autoConnect the link may form only when the device is next available; releaseQueue
		// is then called, and completion still waits for the connected event below.
		if (!server.connect(device, autoConnect)) {
			onError(new GattConnectException());
		} else if (autoConnect) {
			releaseQueue();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Passing null removes every pending callback and message on this handler, including a
		// delayed disconnection error, so nothing fires after the operation ends.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected final void handleServerEvent(DeviceEvent event) {
		super.handleServerEvent(event);
		if (event instanceof DeviceRssiEvent) {
			DeviceRssiEvent rssiEvent = (DeviceRssiEvent) event;
			if (rssiEvent.rssi == BluetoothProfile.STATE_CONNECTED) {
				if (rssiEvent.status == BluetoothGatt.GATT_SUCCESS) {
					onCompleted();
				} else {
					onError(new GattWrappedException());
				}
			} else if (rssiEvent.rssi == BluetoothProfile.STATE_DISCONNECTED) {
				// Report the disconnection only if no connection follows within 2 seconds.
				handler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						onError(new GattWrappedException());
					}
				}, 2000);
			}
		}
	}


}
