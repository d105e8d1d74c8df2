/*
 * Base for queue operations that target one Bluetooth device and listen on an EventBus. The
 * operation registers itself on the bus when run and unregisters when stopped, so subclasses'
 * @Subscribe methods get events only while it is active. The default timeout is five seconds.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothDevice;
import android.os.DeadObjectException;

import com.selrozo.movescount.suuntoconnectivity.gattexception.GattWrappedException;
import com.selrozo.movescount.util.workqueue.QueueOperation;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

public abstract class DeviceOperation<T> extends QueueOperation<T> {

	protected final BluetoothDevice device;
	private EventBus eventBus;

	public DeviceOperation(BluetoothDevice device) {
		this.device = device;
		this.setTimeout(TimeUnit.SECONDS.toMillis(5));
	}

	private EventBus getEventBus() {
		return (eventBus != null) ? eventBus : EventBus.getDefault();
	}

	@Override
	protected void protectedRun() throws Throwable {
		// Subclasses call this before their own work, so the bus already delivers any events that
		// their work causes.
		getEventBus().register(this);
		super.protectedRun();
	}

	@Override
	protected void onStop() {
		getEventBus().unregister(this);
		super.onStop();
	}

	@Override
	protected void onCompleted(T result) {
		super.onCompleted(result);
	}

	@Override
	protected void onCompleted() {
		super.onCompleted();
	}

	@Override
	protected void onError(Throwable error) {
		// A DeadObjectException means the remote Bluetooth process has died; it is wrapped so
		// callers see the same GattWrappedException type as for other GATT failures.
		if (error instanceof DeadObjectException) {
			error = new GattWrappedException(error);
		}
		super.onError(error);
	}
}
