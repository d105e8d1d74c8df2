/*
 * Turns each Android GATT callback into a matching event object and posts it on an EventBus. Every
 * callback only wraps its arguments and hands them to postToEventBus. That method queues the post
 * on the main looper, so subscribers receive all GATT events later on the main thread, in callback
 * order.
 */
package com.selrozo.movescount.suuntoconnectivity.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import com.selrozo.movescount.suuntoconnectivity.gattevent.CharacteristicChangedEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.CharacteristicReadEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.CharacteristicWriteEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.ConnectionStateEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DescriptorReadEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DescriptorWriteEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.MtuChangedEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.ReliableWriteEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.RssiReadEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.ServicesDiscoveredEvent;

import org.greenrobot.eventbus.EventBus;

public class GattEventDispatcher extends BluetoothGattCallback {

    private static final String TAG = GattEventDispatcher.class.getSimpleName();

    private final EventBus eventBus;

    /*
     * All Gatt callbacks are invoked on this to make sure clients don't need to bother with
     * different threads among callbacks.
     */
    private final Handler mainHandler;

    /**
     * The handler is bound to the main looper here, whatever thread constructs the dispatcher.
     */
    public GattEventDispatcher(EventBus eventBus) {
        this.eventBus = eventBus;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
                                        final int newState) {
        // status and newState pass through unchanged; subscribers interpret them.
        postToEventBus(new ConnectionStateEvent(gatt, status, newState));
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        postToEventBus(new ServicesDiscoveredEvent(gatt, status));
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt,
                                     final BluetoothGattCharacteristic characteristic, final int status) {
        postToEventBus(new CharacteristicReadEvent(gatt, characteristic, status));
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt,
                                      final BluetoothGattCharacteristic characteristic, final int status) {
        postToEventBus(new CharacteristicWriteEvent(gatt, characteristic, status));
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt,
                                        final BluetoothGattCharacteristic characteristic) {
        // The value array is cloned now because the event is delivered later, and the
        // characteristic object's value can be replaced by a following notification before then.
        // The read and write events carry the characteristic object itself, so subscribers see its
        // value at delivery time.
        postToEventBus(new CharacteristicChangedEvent(gatt, characteristic,
                                                      characteristic.getValue().clone()));
    }

    @Override
    public void onDescriptorRead(final BluetoothGatt gatt,
                                 final BluetoothGattDescriptor descriptor, final int status) {
        postToEventBus(new DescriptorReadEvent(gatt, descriptor, status));
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt,
                                  final BluetoothGattDescriptor descriptor, final int status) {
        postToEventBus(new DescriptorWriteEvent(gatt, descriptor, status));
    }

    @Override
    public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
        postToEventBus(new ReliableWriteEvent(gatt, status));
    }

    @Override
    public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
        postToEventBus(new RssiReadEvent(gatt, rssi, status));
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        postToEventBus(new MtuChangedEvent(gatt, mtu, status));
    }

    /**
     * Posting always goes through the handler, even from the main thread, so eventBus.post never
     * runs inside the GATT callback itself. The handler's queue keeps events in the order they
     * were posted.
     */
    private void postToEventBus(final Object event) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Runs on the main thread; EventBus then delivers to subscribers according to
                // their thread mode.
                eventBus.post(event);
            }
        });
    }
}
