/*
 * Adds a short discovery scan to a server connect attempt, while the parent handles connection
 * events and completion. After the connect request it waits one second and starts discovery. If
 * discovery starts, it is cancelled again five seconds later. The volatile discovering flag tells
 * both the timed task and onStop whether a scan still needs cancelling.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.os.Handler;
import android.os.Looper;

@SuppressWarnings("MissingPermission")
public final class ServerDiscoveryConnectOperation extends ServerConnectOperation {
	private final BluetoothAdapter adapter;

	private final int discoveryDelayMs;
	private final int discoveryTimeoutMs;
	private final Handler discoveryHandler;

	private volatile boolean discovering;
	private Runnable discoveryTask;

	public ServerDiscoveryConnectOperation(BluetoothGattServer server, BluetoothDevice device, boolean autoConnect, BluetoothAdapter adapter) {
		super(server, device, autoConnect);
		this.adapter = adapter;
		this.discoveryDelayMs = 1000;
		this.discoveryTimeoutMs = 5000;
		this.discoveryHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected final void protectedRun() throws Throwable {
		super.protectedRun();
		discoveryTask = new Runnable() {
			@Override
			public final void run() {
				if (discovering) {
					adapter.cancelDiscovery();
					discovering = false;
				}
			}
		};

		discoveryHandler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				if (adapter.startDiscovery()) {
					discovering = true;
					discoveryHandler.postDelayed(discoveryTask, discoveryTimeoutMs);
				}
			}
		}, discoveryDelayMs);
	}

	@Override
	protected final void onStop() {
		// Pending posts are cleared first so the delayed start or cancel cannot run after the
		// stop; any scan already under way is then cancelled directly.
		discoveryHandler.removeCallbacksAndMessages(null);
		if (discovering) {
			discoveryTask.run();
		}
		super.onStop();
	}
}
