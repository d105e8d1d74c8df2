/*
 * Manages one BLE device's GATT link on top of AbstractBleDevice, running each GATT step as a
 * promise on the shared WorkQueue. connectWith chains an optional discovery step, cancelReconnect,
 * and the bond strategy, which calls back into GattConnector to queue the connect and store the
 * gatt. Service discovery follows, storing the services and handing them to the subclass through
 * onServicesDiscovered. isGattReady gates startDataNotify and writeData on that state, and
 * closeConnection tears it down. Notification values arrive through the event bus, are queued in
 * writeQueue and handed out one at a time by readData.
 */
package com.selrozo.movescount.suuntoconnectivity.ng_ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.selrozo.movescount.diagnostics.events.StartDataNotifyResult;
import com.selrozo.movescount.suuntoconnectivity.DeviceHandle;
import com.selrozo.movescount.suuntoconnectivity.DeviceHandleListener;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsClient;
import com.selrozo.movescount.suuntoconnectivity.ble.AbstractBleDevice;
import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.codec.BondStrategy;
import com.selrozo.movescount.suuntoconnectivity.codec.GattConnectionTracker;
import com.selrozo.movescount.suuntoconnectivity.device.GattEventDispatcher;
import com.selrozo.movescount.suuntoconnectivity.gattevent.CharacteristicChangedEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.ConnectionStateEvent;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.CharacteristicWriteOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.ConnectOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.DisconnectOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.DiscoveryConnectOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.DiscoveryOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.EnableNotificationOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.ServicesDiscoverOperation;
import com.selrozo.movescount.util.workqueue.QueueOperation;
import com.selrozo.movescount.util.workqueue.QueueOperationDelay;
import com.selrozo.movescount.util.workqueue.WorkQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.DoneFilter;
import org.jdeferred.DonePipe;
import org.jdeferred.FailFilter;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MasterDeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * Every GATT step runs on the shared WorkQueue, tagged with this instance. This lets
 * closeConnection cancel all pending work for this device in one call.
 */
public abstract class NgConnection extends AbstractBleDevice {

    private final WorkQueue workQueue;
    /**
     * Last connect operation built by GattConnector, kept so release can cancel it.
     */
    private ConnectOperation connectOperation;
    /**
     * Set by GattConnector when the connect operation resolves and cleared by closeConnection;
     * later GATT operations in this class are built on it.
     */
    private BluetoothGatt gatt;
    private final Context context;
    /**
     * Non-null only after service discovery has resolved; one of the three conditions in
     * isGattReady.
     */
    private List<BluetoothGattService> services;
    private final GattConnectionTracker connectionListener;

    /**
     * Handed to the bond strategy, which queues the connect operation through it.
     */
    private final BondStrategy.DelayedAction connector;
    /**
     * Wraps the injected EventBus and is given to each connect operation GattConnector creates.
     */
    private final GattEventDispatcher eventBus;

    public NgConnection(Context context, WorkQueue workQueue, BluetoothAdapter adapter,
                        BluetoothStateMonitor stateMonitor, BleScanner scanner, EventBus eventBus, String address,
                        DeviceHandle deviceHandle, DeviceHandleListener linker, AncsClient ancsManager,
                        GattConnectionTracker connectionListener, boolean pairOnConnect) {
        super(adapter, stateMonitor, scanner, eventBus, address, deviceHandle, linker, ancsManager, pairOnConnect, false);
        this.context = context;
        this.workQueue = workQueue;
        this.connectionListener = connectionListener;
        this.eventBus = new GattEventDispatcher(eventBus);
        connector = new GattConnector();
    }

    @Override
    public final int selectMode(boolean checkBonding) {
        // Reports 0 when the GATT link is ready and 3 otherwise.
        return isGattReady() ? 0 : 3;
    }

    @Override
    public final boolean isConnected() {
        return isGattReady();
    }

    @Override
    public final boolean isConnected2() {
        return isGattReady();
    }

    @Override
    public final Promise<Void, Throwable, Object> connect(final BondStrategy strategy) {
        // Resolves connectDeferred only while it is still pending, so an already settled deferred
        // is not resolved again.
        return super.connect(strategy).done(new DoneCallback<Void>() {
            @Override
            public final void onDone(Void result) {
                if (connectDeferred != null && connectDeferred.isPending()) {
                    connectDeferred.resolve(null);
                }
            }
        });
    }

    @Override
    protected final Promise<Void, Throwable, Object> connectWith(final BondStrategy strategy) {
        // Starts from an already-resolved promise so the chain runs straight on when no discovery
        // step is needed.
        Promise<Void, Throwable, Object> discoveryPromise = new DeferredObject<Void, Throwable, Object>().resolve(null);
        // Discovery is queued only for a device that must pair on connect and is not yet bonded.
        if (!bonded && pairOnConnect) {
            discoveryPromise = enqueue(new DiscoveryOperation(context, adapter), 0L);
        }
        return discoveryPromise.then(new DonePipe<Void, Void, Throwable, Object>() {
            @Override
            public Promise<Void, Throwable, Object> pipeDone(Void result) {
                return cancelReconnect();
            }
        }).then(new DonePipe<Void, Void, Throwable, Object>() {
            @Override
            public final Promise<Void, Throwable, Object> pipeDone(Void result) {
                return strategy.bondDevice(device, connector);
            }
        }).then(new DonePipe<Void, List<BluetoothGattService>, Throwable, Object>() {
            @Override
            public final Promise<List<BluetoothGattService>, Throwable, Object> pipeDone(Void result) {
                gatt = NgConnection.this.gatt;
                // Reads the gatt that GattConnector stored during the bonding step.
                return enqueue(new ServicesDiscoverOperation(gatt), 0L);
            }
        }).then(new DoneFilter<List<BluetoothGattService>, Void>() {
            @Override
            public Void filterDone(List<BluetoothGattService> result) {
                // services is assigned before the hook runs, so isGattReady can already be true
                // inside onServicesDiscovered when connected and the bond condition hold.
                services = result;
                onServicesDiscovered(result);
                return null;
            }
        });
    }

    @Override
    protected final Promise<Void, Throwable, Object> closeConnection(final boolean bonding) {
        // Cancels everything queued for this device before the teardown steps are added, so those
        // steps are not cancelled themselves.
        workQueue.cancel(this);
        Promise<Void, Throwable, Object> promise;
        // Kept in a local because the field is cleared below, before the queued disconnect runs.
        final BluetoothGatt localGatt = gatt;
        if (localGatt != null) {
            // Captured now because services and gatt are cleared synchronously below, which makes
            // isGattReady false before the disconnect completes.
            final boolean wasReady = isGattReady();
            if (!isGattReady()) {
                new DeferredObject<Void, Integer, Object>().reject(3);
            } else if (readCharacteristic == null) {
                new DeferredObject<Void, Integer, Object>().reject(9);
            } else {
                // Disabling notifications is queued ahead of the disconnect; a failure is printed
                // and mapped to 15, and the returned promise does not wait on it.
                enqueue(new EnableNotificationOperation(gatt, readCharacteristic, false), 0L).then(
                        new DoneZeroFilter(this), new PrintErrorFailFilter(this));
            }
            promise = enqueue(new DisconnectOperation(localGatt, connectionListener), 0L)
                    .always(new AlwaysCallback<Void, Throwable>() {
                        @Override
                        public void onAlways(final Promise.State state, final Void resolved, final Throwable rejected) {
                            // setBonding runs only if the link was ready, whether the disconnect
                            // resolved or rejected.
                            if (wasReady) {
                                setBonding(bonding);
                            }
                        }
                    });
        } else {
            // With no gatt there is nothing to disconnect, so an already-resolved promise is
            // returned.
            promise = new DeferredObject<Void, Throwable, Object>().resolve(null);
        }
        services = null;
        gatt = null;
        // Drops received notification values that readData has not yet handed out.
        writeQueue.clear();
        return promise;
    }

    @Override
    protected final void release() {
        super.release();
        if (connectOperation != null) {
            // Also cancels the last connect operation in case it is still waiting on the device.
            connectOperation.cancel();
        }
    }

    @Override
    protected final Promise<Void, Throwable, Object> delay(long delay) {
        // Queued like a GATT step, so the wait is ordered with them and closeConnection can cancel
        // it through the tag.
        return enqueue(new QueueOperationDelay(delay), 0L);
    }

    /**
     * The tag lets workQueue.cancel(this) find every operation of this device. A timeout of 0 or
     * less leaves the operation's own timeout; GattConnector passes its delay argument here.
     */
    private <T> Promise<T, Throwable, Object> enqueue(QueueOperation<T> operation, long timeout) {
        operation.setTag(this);
        if (timeout > 0) {
            operation.setTimeout(timeout);
        }
        return workQueue.addPromise(operation);
    }

    /**
     * Called once discovery resolves, with services already stored; NgWatch sets
     * readCharacteristic and writeCharacteristic here.
     */
    protected abstract void onServicesDiscovered(List<BluetoothGattService> services);

    @Override
    public final Promise<Integer, Integer, Void> startDataNotify() {
        Promise promise;
        if (!isGattReady()) {
            new StartDataNotifyResult(false, "Unable to start data notify, connection not ready").send();
            promise = new DeferredObject<Integer, Integer, Void>().reject(3);
        } else if (readCharacteristic == null) {
            new StartDataNotifyResult(false, "Notify characteristic not found").send();
            promise = new DeferredObject<Integer, Integer, Void>().reject(9);
        } else {
            promise = enqueue(new EnableNotificationOperation(gatt, readCharacteristic, true), 0L)
                    .then(new DoneFilter<Integer, Integer>() {
                        @Override
                        public Integer filterDone(Integer result) {
                            new StartDataNotifyResult(true, null).send();
                            return 0;
                        }
                    }, new FailFilter<Throwable, Integer>() {
                        @Override
                        public Integer filterFail(Throwable result) {
                            if (result != null) {
                                new StartDataNotifyResult(false, result.toString()).send();
                            } else {
                                new StartDataNotifyResult(false, null).send();
                            }
                            return 15;
                        }
                    });
        }
        return promise;
    }

    @Override
    public final Promise<Integer, Integer, Void> writeData(byte[] data) {
        Promise<Integer, Integer, Void> returnPromise;
        if (!isGattReady()) {
            returnPromise = new DeferredObject<Integer, Integer, Void>().reject(3);
        } else if (writeCharacteristic == null) {
            returnPromise = new DeferredObject<Integer, Integer, Void>().reject(9);
        } else {
            // split into 20-byte chunks, one characteristic write each
            List<Promise<Integer, Throwable, Object>> results = new ArrayList<Promise<Integer, Throwable, Object>>();
            // Example: 45 bytes become writes of 20, 20 and 5 bytes, each a separate queued
            // operation.
            for (int pos = 0; pos < data.length; pos += 20) {
                byte[] send = Arrays.copyOfRange(data, pos, Math.min(pos + 20, data.length));
                results.add(enqueue(new CharacteristicWriteOperation(gatt, writeCharacteristic, send), 0L));
            }
            new DeferredObject<Integer, Integer, Void>();
            returnPromise = (Promise) new MasterDeferredObject(results.toArray(new Promise[results.size()]))
                    .then(new DoneFilter<MultipleResults, Integer>() {
                        @Override
                        public Integer filterDone(MultipleResults result) {
                            return 0;
                        }
                    }, new FailFilter<OneReject, Integer>() {
                        @Override
                        public Integer filterFail(OneReject result) {
                            return 14;
                        }
                    });
        }
        return returnPromise;
    }

    @Override
    public final byte[] readData() {
        byte[] result = writeQueue.poll();
        return result == null ? new byte[0] : result;
    }

    @Subscribe
    public void onConnectionStateChangedEvent(ConnectionStateEvent event) {
        // The bus carries events for every device, so only those whose address matches this device
        // are handled; a drop to STATE_DISCONNECTED starts reconnect.
        if (device != null && device.getAddress().equals(event.gatt.getDevice().getAddress())) {
            if (event.newState == BluetoothGatt.STATE_DISCONNECTED) {
                reconnect();
            }
        }
    }

    @Subscribe
    public void onCharacteristicChangedEvent(CharacteristicChangedEvent event) {
        if (device != null && device.getAddress().equals(event.gatt.getDevice().getAddress())) {
            // The value is queued before the linker is told, so a readData call from that callback
            // already finds it.
            writeQueue.add(event.value);
            linker.onDataReceived(getDeviceHandle());
        }
    }

    private boolean isGattReady() {
        // Example: with pairOnConnect false, a connected link with discovered services is ready
        // even if unbonded; with it true, bonded must also hold.
        return connected && (bonded || !pairOnConnect) && services != null;
    }

    private final class GattConnector implements BondStrategy.DelayedAction {

        @Override
        public Promise<Void, Throwable, Object> waitWithTimeout(boolean authRequired, boolean hasDiscovery, long delay) {
            // hasDiscovery selects the operation variant that is also given the adapter.
            if (hasDiscovery) {
                connectOperation = new DiscoveryConnectOperation(context, device, eventBus, authRequired, adapter);
            } else {
                connectOperation = new ConnectOperation(context, device, eventBus, authRequired);
            }
            // delay becomes enqueue's timeout; gatt is stored before the promise resolves to the
            // bond strategy.
            return enqueue(connectOperation, delay).then(new DoneFilter<BluetoothGatt, Void>() {
                @Override
                public Void filterDone(BluetoothGatt result) {
                    gatt = result;
                    return null;
                }
            });
        }
    }
}
