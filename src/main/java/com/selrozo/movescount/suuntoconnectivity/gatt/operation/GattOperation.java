/*
 * Base for operations on one device's GATT client. It holds the BluetoothGatt in an
 * AtomicReference and, once registered with EventBus, passes a GattEvent to handleGattEvent only
 * when the event's gatt belongs to this operation's device. Subclasses override handleGattEvent
 * and call super, which does nothing here.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.selrozo.movescount.suuntoconnectivity.gattevent.GattEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.atomic.AtomicReference;

public abstract class GattOperation<T> extends DeviceOperation<T> {

    /**
     * Empty when the operation is built from a device, until a subclass sets it, as
     * ConnectOperation does.
     */
    protected AtomicReference<BluetoothGatt> gatt = new AtomicReference<>();

    public GattOperation(BluetoothDevice device) {
        super(device);
    }

    public GattOperation(BluetoothGatt gatt) {
        super(gatt.getDevice());
        this.gatt.set(gatt);
    }

    @Subscribe
    public void onBleGattEvent(GattEvent event) {
        if (event.gatt.getDevice().equals(device)) {
            handleGattEvent(event);
        }
    }

    protected void handleGattEvent(GattEvent event) {
    }
}
