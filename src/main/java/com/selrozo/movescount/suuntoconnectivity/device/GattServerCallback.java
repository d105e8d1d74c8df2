/*
 * Turns each GATT server callback into an event object that carries the callback's arguments, and
 * posts it to the shared EventBus. Events are not posted on the callback's thread. postEvent
 * queues them on a Handler bound to the main looper, so subscribers handle them on the main
 * thread. Events queued from one thread keep their order. The bus and the handler are fixed at
 * construction and are the only state.
 */
package com.selrozo.movescount.suuntoconnectivity.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.selrozo.movescount.suuntoconnectivity.gattevent.CharacteristicWriteRequestEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DescriptorWriteRequestEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceCharacteristicChangedEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceConnectionEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceDescriptorEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceMtuEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceRssiEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceStatusEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.ServiceDiscoveredEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Handle callbacks from GATT server API and post matching events to the event bus on the main thread.
 */
public class GattServerCallback extends BluetoothGattServerCallback {

    private static final String TAG = GattServerCallback.class.getSimpleName();

    private final EventBus eventBus;
    /**
     * Used only by postEvent to move each bus post onto the main thread.
     */
    private final Handler handler;

    public GattServerCallback(EventBus eventBus) {
        this.eventBus = eventBus;
        // The handler is bound to the main looper, not the constructing thread's looper, so the
        // object can be built on any thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        // The new connection state travels as the event's third value.
        // GattServerManager.onConnectionStateChanged subscribes to DeviceRssiEvent and compares
        // its rssi field with STATE_CONNECTED and STATE_DISCONNECTED, so changing this event type
        // or its argument order breaks connection tracking there.
        DeviceRssiEvent event = new DeviceRssiEvent(device, status, newState);
        postEvent(event);
    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
        ServiceDiscoveredEvent event = new ServiceDiscoveredEvent(status, service);
        postEvent(event);
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        DeviceCharacteristicChangedEvent event = new DeviceCharacteristicChangedEvent(device, requestId, offset, characteristic);
        postEvent(event);
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean prepareWrite, boolean responseNeeded, int offset, byte[] value) {
        CharacteristicWriteRequestEvent event = new CharacteristicWriteRequestEvent(device, requestId, characteristic, prepareWrite, responseNeeded, offset, value);
        postEvent(event);
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
        DeviceDescriptorEvent event = new DeviceDescriptorEvent(device, requestId, offset, descriptor);
        postEvent(event);
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean prepareWrite, boolean responseNeeded, int offset, byte[] value) {
        DescriptorWriteRequestEvent event = new DescriptorWriteRequestEvent(device, requestId, descriptor, prepareWrite, responseNeeded, offset, value);
        postEvent(event);
    }

    @Override
    public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        // The execute flag from the client passes through unchanged, so subscribers decide whether
        // the prepared writes are committed or discarded.
        DeviceConnectionEvent event = new DeviceConnectionEvent(device, requestId, execute);
        postEvent(event);
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        DeviceStatusEvent event = new DeviceStatusEvent(device, status);
        postEvent(event);
    }

    @Override
    public void onMtuChanged(BluetoothDevice device, int mtu) {
        // The negotiated MTU is only forwarded here.
        DeviceMtuEvent event = new DeviceMtuEvent(device, mtu);
        postEvent(event);
    }

    /**
     * The event is final so the anonymous Runnable can capture it. The bus post runs later, after
     * this callback has already returned.
     */
    private void postEvent(final Object event) {
        // Queue all callbacks as tasks to run on UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. Tasks from one posting thread run in order, so
                // subscribers see those events in callback order.
                eventBus.post(event);
            }
        });
    }

}
