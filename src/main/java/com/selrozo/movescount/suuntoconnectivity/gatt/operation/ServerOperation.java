/*
 * Base for operations on a BluetoothGattServer. It receives DeviceEvents through EventBus and
 * passes to handleServerEvent those for its own device. The constructor that takes only a server
 * leaves device null, so that operation accepts only events whose device is also null, such as
 * ServiceDiscoveredEvent. When a device is set, events are matched with equals.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;

import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceEvent;

import org.greenrobot.eventbus.Subscribe;

public abstract class ServerOperation<T> extends DeviceOperation<T> {

    protected final BluetoothGattServer server;

    public ServerOperation(BluetoothGattServer server) {
        super(null);
        this.server = server;
    }

    public ServerOperation(BluetoothGattServer server, BluetoothDevice device) {
        super(device);
        this.server = server;
    }



    @Subscribe
    public void onBleGattServerEvent(DeviceEvent event) {

        final BluetoothDevice device = event.device;

        if ((device == null && this.device == null)
            || (device != null && device.equals(this.device))) {

            handleServerEvent(event);
        }
    }

    protected void handleServerEvent(DeviceEvent event) {
    }
}
