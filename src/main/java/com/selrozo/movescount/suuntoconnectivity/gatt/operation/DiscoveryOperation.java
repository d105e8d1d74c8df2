/*
 * Runs one discovery cycle that is cancelled as soon as it starts, and completes when the adapter
 * reports discovery finished. If the adapter is already discovering, the operation completes at
 * once without touching it. A receiver for the started and finished broadcasts is registered
 * before discovery starts. onStop unregisters it and cancels any discovery still running, and the
 * whole operation has two seconds.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrozo.movescount.suuntoconnectivity.gattexception.GattConnectException;
import com.selrozo.movescount.util.workqueue.QueueOperation;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("MissingPermission")
public final class DiscoveryOperation extends QueueOperation<Void> {

	private final BluetoothAdapter adapter;
	private final Context context;

	private BroadcastReceiver receiver;

	public DiscoveryOperation(Context context, BluetoothAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
		this.setTimeout(TimeUnit.SECONDS.toMillis(2));
	}

	@Override
	protected final void protectedRun() throws Throwable {
		super.protectedRun();
		if (adapter.isDiscovering()) {
			onCompleted();
		} else {
			receiver = new BroadcastReceiver() {
				@Override
				public final void onReceive(Context context, Intent intent) {
					if (context == null || intent == null) {
						return;
					}
					if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
						// Cancelling here ends the scan right after it begins; the finished
						// broadcast that follows is what completes the operation.
						adapter.cancelDiscovery();
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
						onCompleted();
					}
				}
			};

			IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			// The receiver is registered before startDiscovery so that the started broadcast
			// cannot arrive unseen.
			context.registerReceiver(receiver, filter);

			if (!adapter.startDiscovery()) {
				onError(new GattConnectException());
			}
		}
	}

	@Override
	protected final void onStop() {
		super.onStop();
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		// receiver stays null when the adapter was already discovering, so in that case there is
		// nothing to unregister.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	@Override
	protected final void onCompleted() {
		super.onCompleted();
	}

	@Override
	protected final void onError(Throwable error) {
		super.onError(error);
	}
}
