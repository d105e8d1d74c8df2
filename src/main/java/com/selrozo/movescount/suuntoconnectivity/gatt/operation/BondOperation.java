/*
 * Waits until a given device is bonded, without starting the pairing itself. It completes at once
 * if the device is already bonded, otherwise when the state monitor reports DEVICE_PAIRED for the
 * device's address. It fails on a pairing-failed or unpaired report, or when an EventBus
 * connection event or a DeviceRssiEvent shows that device disconnecting. The listener is added in
 * protectedRun and removed in onStop, and the operation allows one minute instead of the inherited
 * five seconds.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.gattevent.ConnectionStateEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceRssiEvent;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattStatusException;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattWrappedException;

import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.TimeUnit;

@SuppressWarnings({"MissingPermission", "WeakerAccess"})
public class BondOperation extends DeviceOperation<Void> implements BluetoothStateMonitor.StateListener {
	private BluetoothStateMonitor bluetoothStateMonitor;

	public BondOperation(BluetoothDevice device, BluetoothStateMonitor bluetoothStateMonitor) {
		super(device);
		this.bluetoothStateMonitor = bluetoothStateMonitor;
		this.setTimeout(TimeUnit.MINUTES.toMillis(1));
	}

	@Override
	protected void protectedRun() throws Throwable {
		super.protectedRun();
		// The listener is added before the bond check, so a pairing result that arrives between
		// the two is not lost.
		bluetoothStateMonitor.addListener(this);
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			onCompleted();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		bluetoothStateMonitor.removeListener(this);
	}

	@Override
	public final void onStateEvent(BluetoothStateMonitor.StateEvent event, String address) {
		// The monitor reports on every device, so events for any other address are ignored.
		if (device.getAddress().equals(address)) {
			if (event == BluetoothStateMonitor.StateEvent.DEVICE_PAIRED) {
				onCompleted();
			} else if (event == BluetoothStateMonitor.StateEvent.DEVICE_PAIRING_FAILED
					|| event == BluetoothStateMonitor.StateEvent.DEVICE_UNPAIRED) {
				onError(new GattStatusException(5)); // Pairing/bonding was not authorized.
			}
		}
	}

	@Subscribe
	public void onBleGattConnectionStateChanged(ConnectionStateEvent event) {
		BluetoothDevice eventDevice = event.gatt.getDevice();
		if (eventDevice != null && eventDevice.equals(device) && event.newState == BluetoothGatt.STATE_DISCONNECTED) {
			onError(new GattWrappedException());
		}
	}

	@Subscribe
	public void onBleGattServerConnectionStateChanged(DeviceRssiEvent rssiEvent) {
		BluetoothDevice eventDevice = rssiEvent.device;
		// The rssi field is compared with a connection-state constant here; a value equal to
		// STATE_DISCONNECTED for this device ends the wait with an error.
		if (eventDevice != null && eventDevice.equals(device) && rssiEvent.rssi == BluetoothProfile.STATE_DISCONNECTED) {
			onError(new GattWrappedException());
		}
	}
}
