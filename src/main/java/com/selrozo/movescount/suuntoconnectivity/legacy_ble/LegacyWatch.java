/*
 * Drives a legacy watch with the phone acting as GATT server. The phone registers its own service
 * with a notify characteristic (TX) for outgoing data and a write characteristic (RX) that the
 * watch writes into. connectWith adds that service once, cancels any pending reconnect, then
 * connects through the shared server client. The link counts as ready only when connected, bonded
 * and the watch has enabled TX notifications through its descriptor. Incoming writes arrive as bus
 * events and queue in writeQueue until readData drains them; closeConnection removes the service,
 * disconnects and resets that state.
 */
package com.selrozo.movescount.suuntoconnectivity.legacy_ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.selrozo.movescount.suuntoconnectivity.DeviceHandle;
import com.selrozo.movescount.suuntoconnectivity.DeviceHandleListener;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsClient;
import com.selrozo.movescount.suuntoconnectivity.ble.AbstractBleDevice;
import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.codec.BondStrategy;
import com.selrozo.movescount.suuntoconnectivity.device.GattServerManager;
import com.selrozo.movescount.suuntoconnectivity.gattevent.CharacteristicWriteRequestEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DescriptorWriteRequestEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceRssiEvent;
import com.selrozo.movescount.suuntoconnectivity.ng_ble.FrameCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.DoneFilter;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.FailFilter;
import org.jdeferred.FailPipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/** Legacy watch communicating through a service in the local GATT database. */
public class LegacyWatch extends AbstractBleDevice {

    /** Service added to the local GATT database. */
    private BluetoothGattService gattService;
    /** Server client for local GATT database. */
    private final GattServerManager.ServerClient serviceManager;
    /** Whether sending is enabled. */
    private boolean sendingEnabled;

    /** True if local notification characteristic is enabled by the remote end, otherwise false. */
    private volatile boolean notificationsEnabled;
    /** GATT service has been registered to local GATT database. */
    boolean serviceRegistered;

    public LegacyWatch(BluetoothAdapter adapter, BluetoothStateMonitor monitor, BleScanner scanner,
                       EventBus eventBus, final String deviceId, DeviceHandle handle,
                       DeviceHandleListener deviceListener, final AncsClient ancsClient,
                       GattServerManager gattServerManager) {
        super(adapter, monitor, scanner, eventBus, deviceId, handle, deviceListener, ancsClient,
                true, true);

        // Each watch gets its own named client on the shared GattServerManager; release() gives
        // that client's connection back.
        serviceManager = gattServerManager.createClient("LegacyWatch");
    }

    @Override
    public final boolean usesAncs() {
        return true;
    }

    /**
     * The flag only sets sendingEnabled, which isConnected also requires; the call always returns
     * 0.
     */
    @Override
    public final int selectMode(boolean legacy) {
        sendingEnabled = legacy;
        return 0;
    }

    @Override
    protected final Promise<Void, Throwable, Object> connectWith(BondStrategy bonding) {
        Promise promise;
        // The service is added only while serviceRegistered is false, so a reconnect reuses the
        // service already in the local database. The flag becomes true only when addService
        // succeeds.
        if (serviceRegistered) {
            promise = new DeferredObject<Void, Throwable, Object>().resolve(null);
        } else {
            // The service object is built once and kept, so registering again after
            // closeConnection re-adds the same instance.
            if (gattService == null) {
                gattService = new BluetoothGattService(FrameCodec.SERVICE_UUID,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);
                // TX is notify-only and carries a client configuration descriptor that the watch
                // writes to subscribe. RX takes writes without response, and incoming watch data
                // arrives there.
                readCharacteristic = new BluetoothGattCharacteristic(FrameCodec.TX_UUID,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ);
                BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(
                        FrameCodec.CCC_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE);
                readCharacteristic.addDescriptor(descriptor);
                gattService.addCharacteristic(readCharacteristic);

                writeCharacteristic = new BluetoothGattCharacteristic(FrameCodec.RX_UUID,
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);
                gattService.addCharacteristic(writeCharacteristic);
            }
            // The empty fail callback leaves the rejection in place. Because the pipes below run
            // only on success, a failed registration skips both cancelReconnect and connect.
            promise = serviceManager.addService(gattService).done(new DoneCallback() {
                @Override
                public final void onDone(Object result) {
                    serviceRegistered = true;
                }
            }).fail(new FailCallback() {
                @Override
                public final void onFail(Object result) { }
            });
        }

        // Steps run in order: register the service, cancel any pending reconnect, then connect the
        // server client to the device.
        return promise.then(new DonePipe() {
            @Override
            public final Promise pipeDone(Object result) {
                return cancelReconnect();
            }
        }).then(new DonePipe() {
            @Override
            public final Promise pipeDone(Object result) {
                return serviceManager.connect(device, bonding);
            }
        });
    }

    /**
     * Requires a ready link and sending enabled through selectMode(true).
     */
    @Override
    public final boolean isConnected() {
        return isConnectionReady() && sendingEnabled;
    }

    /**
     * Reports only whether the watch has subscribed to TX notifications, whatever the connection
     * or bond state.
     */
    @Override
    public final boolean isConnected2() {
        return notificationsEnabled;
    }

    /**
     * Turns the close result into integer codes: 0 on success, 99 on failure.
     */
    @Override
    public final Promise<Integer, Integer, Void> disconnectDevice() {

        return disconnectAsync(true).then(new DoneFilter() {
            @Override
            public final Object filterDone(Object result) {
                return 0;
            }
        }, new FailFilter() {
            @Override
            public final Object filterFail(Object result) {
                return 99;
            }
        });
    }

    @Override
    protected final Promise<Void, Throwable, Object> closeConnection(final boolean bondOnClose) {

        // Read before any asynchronous step, because connected may change before the always
        // callback runs. Bonding is set only if a connection existed at close time.
        final boolean wasConnected = connected;

        Promise promise;
        if (!serviceRegistered) {
            promise = new DeferredObject<Void, Throwable, Object>().resolve(null);
        } else {
            promise = serviceManager.removeService(gattService).done(new DoneCallback() {
                @Override
                public final void onDone(Object result) { }
            }).fail(new FailCallback() {
                @Override
                public final void onFail(Object result) { }
            });
            // Cleared right away, not when removal completes, so a later connectWith adds the
            // service again even if this removal is still pending or fails.
            serviceRegistered = false;
        }

        // The server client disconnects whether service removal resolved or rejected.
        Promise disconnected = promise
                .then(new DonePipe() {
                    @Override
                    public final Promise pipeDone(Object result) {
                        return serviceManager.disconnect();
                    }
                }, new FailPipe() {
                    @Override
                    public final Promise pipeFail(Object result) {
                        return serviceManager.disconnect();
                    }
                }).always(new AlwaysCallback() {
                    @Override
                    public final void onAlways(Promise.State state, Object resolved, Object rejected) {
                        if (wasConnected) {
                            setBonding(bondOnClose);
                        }
                    }
                });

        // Both are reset synchronously, so writeData and isConnected report not ready at once, and
        // readData returns no chunks left over from this link.
        notificationsEnabled = false;
        writeQueue.clear();

        return disconnected;
    }

    @Override
    protected final void release() {
        super.release();
        serviceManager.releaseConnection();
    }

    @Override
    protected final Promise<Void, Throwable, Object> delay(long delay) {
        return serviceManager.delay(delay);
    }

    @Override
    public final Promise<Integer, Integer, Void> startDataNotify() {
        // Resolves with 0 at once: the watch itself subscribes to our notifications.
        return new DeferredObject<Integer, Integer, Void>().resolve(0);
    }

    /**
     * Rejects with 3 when the link is not ready and with 9 when TX is missing. Otherwise it sends
     * the data as a TX notification and maps the result to 0 on success or 14 on failure.
     */
    @Override
    public final Promise<Integer, Integer, Void> writeData(byte[] data) {
        if (!isConnectionReady()) {
            return new DeferredObject<Integer, Integer, Void>().reject(3);
        } else if (readCharacteristic == null) {
            return new DeferredObject<Integer, Integer, Void>().reject(9);
        }

        return serviceManager.notifyCharacteristic(readCharacteristic, data).then(new DoneFilter() {
            @Override
            public Object filterDone(Object result) {
                return 0;
            }
        }, new FailFilter() {
            @Override
            public Object filterFail(Object result) {
                return 14;
            }
        });
    }

    /**
     * Drains every queued chunk into one array in arrival order; an empty queue gives an empty
     * array.
     */
    @Override
    public final byte[] readData() {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (!writeQueue.isEmpty()) {
            try {
                baos.write(writeQueue.poll());
            } catch (IOException e) {
                // ByteArrayOutputStream does not throw here
            }
        }
        return baos.toByteArray();
    }

    // ========================================================================================
    // Bus events
    // ========================================================================================

    @Subscribe
    public void onConnectionStateChangedEvent(DeviceRssiEvent event) {
        // Only an event for this watch's device with an RSSI of exactly 0 triggers reconnect; all
        // other events are ignored.
        if (device != null && device.equals(event.device) && event.rssi == 0) {
            reconnect();
        }
    }

    @Subscribe
    public void onCharacteristicWriteRequest(CharacteristicWriteRequestEvent event) {
        // Handles only writes from this watch to this service; writes aimed at other services get
        // no reply here.
        if (event.device.equals(device)) {
            BluetoothGattCharacteristic characteristic = event.characteristic;
            if (gattService != null
                    && characteristic.getService().getUuid().equals(gattService.getUuid())) {
                if (writeCharacteristic != null
                        && characteristic.getUuid().equals(writeCharacteristic.getUuid())) {

                    // The chunk is queued before the listener is told, so a readData call from
                    // onDataReceived already sees it. A write to any other characteristic of this
                    // service is answered with GATT_FAILURE.
                    writeQueue.add(event.value);
                    linker.onDataReceived(getDeviceHandle());
                    respondToCharacteristicWrite(event, BluetoothGatt.GATT_SUCCESS);
                } else {
                    respondToCharacteristicWrite(event, BluetoothGatt.GATT_FAILURE);
                }
            }
        }
    }

    @Subscribe
    public void onDescriptorWriteRequest(DescriptorWriteRequestEvent event) {
        if (event.device.equals(device)) {
            BluetoothGattCharacteristic characteristic = event.descriptor.getCharacteristic();

            // Only descriptors on TX are accepted; a descriptor write on another characteristic of
            // this service is refused.
            if (characteristic != null && gattService != null
                    && characteristic.getService().getUuid().equals(gattService.getUuid())) {
                if (readCharacteristic != null
                        && characteristic.getUuid().equals(readCharacteristic.getUuid())) {

                    byte[] value = event.value;
                    event.descriptor.setValue(value);

                    // Only the first byte is compared with the enable-notification value. An empty
                    // value, or any other first byte, turns notifications off.
                    notificationsEnabled = value.length > 0
                            && value[0] == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0];

                    // When notifications become enabled, a pending connectDeferred is resolved
                    // here, completing a connect that was waiting for the watch to subscribe.
                    if (notificationsEnabled && connectDeferred != null && connectDeferred.isPending()) {
                        connectDeferred.resolve(null);
                    }

                    respondToDescriptorWrite(event, BluetoothGatt.GATT_SUCCESS);
                } else {
                    respondToDescriptorWrite(event, BluetoothGatt.GATT_FAILURE);
                }
            }
        }
    }

    /**
     * A reply is sent only when the remote asked for one, and it echoes the written value with the
     * given status.
     */
    private void respondToCharacteristicWrite(CharacteristicWriteRequestEvent writeEvent, int status) {
        if (writeEvent.responseNeeded) {
            serviceManager.sendData(writeEvent.requestId, status, writeEvent.value);
        }
    }

    /**
     * Works the same way as the characteristic reply, but for descriptor writes.
     */
    private void respondToDescriptorWrite(DescriptorWriteRequestEvent writeEvent, int status) {
        if (writeEvent.responseNeeded) {
            serviceManager.sendData(writeEvent.requestId, status, writeEvent.value);
        }
    }

    /**
     * Guards writeData and isConnected, and needs all four conditions at once.
     */
    private boolean isConnectionReady() {
        return serviceManager != null && connected && bonded && notificationsEnabled;
    }
}
