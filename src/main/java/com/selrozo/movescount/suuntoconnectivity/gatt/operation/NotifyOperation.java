/*
 * Sends a characteristic notification from the GATT server to one device; indicate is fixed to
 * false, so it is never an indication. The operation completes on a DeviceStatusEvent with that
 * event's status. Until any such event has been seen, a main-looper timer also completes it with
 * GATT_SUCCESS. Both static fields are shared by every instance, so the fallback delay shrinks
 * across successive notifications and stops being used after the first status event.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceStatusEvent;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattStatusException;

public final class NotifyOperation extends ServerOperation<Integer> {

	private final BluetoothGattCharacteristic characteristic;
	private final boolean indicate;
	private final byte[] value;

	// Delay after which an unconfirmed notification is treated as sent; halved on each use down to 10 ms.
	private static volatile int retryDelayMs = 2000;

	// Set once the first notification has been confirmed.
	private static volatile boolean notified;

	public NotifyOperation(BluetoothGattServer server, BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
		super(server, device);
		this.characteristic = characteristic;
		this.indicate = false;
		this.value = value;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected final void protectedRun() throws Throwable {
		super.protectedRun();
		if (value != null) {
			// A null value leaves the characteristic's current value in place, and that value is
			// what gets notified.
			characteristic.setValue(value);
		}
		if (!server.notifyCharacteristicChanged(device, characteristic, indicate)) {
			onError(new GattStatusException(BluetoothGatt.GATT_FAILURE));
		}

		if (!notified) {
			// No confirmation seen yet, so complete after a delay in case none arrives.
			Handler handler = new Handler(Looper.getMainLooper());
			// The delay used is the value before halving: 2000, then 1000, 500, 250, 125, 62, 31,
			// 15, then 10 from then on, because 15/2 is 7 and max keeps 10. Before Lollipop the
			// delay is always 10 and the shared value is left unchanged.
			int delay = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? retryDelayMs : 10;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && retryDelayMs != 10) {
				NotifyOperation.retryDelayMs = Math.max(10, NotifyOperation.retryDelayMs / 2);
			}
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					NotifyOperation.this.onCompleted(BluetoothGatt.GATT_SUCCESS);
				}
			}, delay);
		}
	}

	@Override
	protected final void handleServerEvent(DeviceEvent event) {
		super.handleServerEvent(event);
		if (event instanceof DeviceStatusEvent) {
			// Set for any status event, failed or not, so every later operation relies on events
			// alone.
			notified = true;
			if (event.status == BluetoothGatt.GATT_SUCCESS) {
				NotifyOperation.this.onCompleted(event.status);
			} else {
				onError(new GattStatusException(event.status));
			}
		}
	}
}
