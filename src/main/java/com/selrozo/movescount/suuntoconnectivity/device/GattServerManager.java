package com.selrozo.movescount.suuntoconnectivity.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.BondStrategy;
import com.selrozo.movescount.suuntoconnectivity.codec.GattConnectionTracker;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceRssiEvent;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattStatusException;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.AddServiceOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.CancelConnectionOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.CloseServerOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.ServerConnectOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.ServerDiscoveryConnectOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.DiscoveryOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.NotifyOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.OpenServerOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.RemoveServiceOperation;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.SendResponseOperation;
import com.selrozo.movescount.util.workqueue.QueueOperation;
import com.selrozo.movescount.util.workqueue.QueueOperationDelay;
import com.selrozo.movescount.util.workqueue.WorkQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.DoneFilter;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.FailFilter;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MasterDeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * Open a GATT server and maintain connections to it. Provides a {@link ServerClient} object that
 * must be used to start new connections (via an internal {@link DeviceConnection} object).
 */
public class GattServerManager {

    /**
     * Not read anywhere in this class.
     */
    private static final String TAG = GattServerManager.class.getSimpleName();

    /** Default ATT MTU (23) minus the 3-byte ATT header. */
    private static final int MAX_EVENT_PACKET_SIZE = 20;

    private final Context context;
    final WorkQueue workQueue;
    final BluetoothManager bluetoothManager;
    final BleScanner bleScanner;

    /**
     * One DeviceConnection per device, shared by every ServerClient that connects to that device.
     * The entry is removed when its last client disconnects.
     */
    private final Map<BluetoothDevice, DeviceConnection> connectionsByDevice;
    /**
     * UUIDs of services added successfully. The server is closed only when this set and
     * connectionsByDevice are both empty.
     */
    private final Set<UUID> serviceUuids;
    private final EventBus eventBus;
    private final GattConnectionTracker gattConfig;
    private final GattServerCallback serverCallback;
    private final Object lock;

    /**
     * Non-null only while a server is open. It is read without holding lock, but it is only set
     * while holding lock.
     */
    private final AtomicReference<BluetoothGattServer> server;

    /**
     * The last open attempt. While it is pending, callers share it, so concurrent addService and
     * connect calls queue a single OpenServerOperation.
     */
    private Promise<BluetoothGattServer, Throwable, Object> serverPromise;

    public GattServerManager(Context context, WorkQueue workQueue, BluetoothManager bluetoothManager,
                             GattConnectionTracker gattConfig, BleScanner bleScanner) {
        this.context = context;
        this.workQueue = workQueue;
        this.bluetoothManager = bluetoothManager;
        this.gattConfig = gattConfig;
        this.bleScanner = bleScanner;
        // The synchronized wrapper uses the map itself as its mutex. The
        // synchronized(connectionsByDevice) blocks therefore also guard compound steps such as
        // get-then-put.
        this.connectionsByDevice = Collections.synchronizedMap(new HashMap<BluetoothDevice, DeviceConnection>());
        this.serviceUuids = Collections.synchronizedSet(new HashSet<UUID>());
        this.eventBus = EventBus.getDefault();
        // The server callback and this manager share the same eventBus instance.
        this.serverCallback = new GattServerCallback(eventBus);
        this.eventBus.register(this);
        this.lock = new Object();
        this.server = new AtomicReference<>();
    }

    public final ServerClient createClient(String clientName) {
        return new ServerClient(clientName);
    }

    /** Create and keep track of a GATT connection based on bonding strategy. */
    protected final class DeviceConnection {

        final BluetoothDevice device;
        Set<ServerClient> clients;
        QueueOperation<Void> connectOperation;

        /** Whether the device is currently connected to the server. */
        boolean connected;

        Promise<Void, Throwable, Object> bondPromise;
        Promise<Void, Throwable, Object> disconnectPromise;

        public DeviceConnection(BluetoothDevice device) {
            this.device = device;
            this.clients = new HashSet<ServerClient>();
        }

        /** Cancel ongoing request to wait to bond state or connect. */
        public final void cancelBond() {
            // The connect operation is cancelled only while a bond or connect attempt is still
            // pending. bondPromise is always cleared, so the next connect starts a fresh attempt.
            if (bondPromise != null && bondPromise.isPending() && connectOperation != null) {
                connectOperation.cancel();
            }
            this.bondPromise = null;
        }

        /** Mark connection as disconnected and cancel related operations. */
        final void markDisconnected() {
            // Operations tagged with this connection, such as the pre-bond DiscoveryOperation, are
            // cancelled.
            this.connected = false;
            workQueue.cancel(this);
        }
    }

    /** A named client of this server. Operations it queues are tagged with it so they can be
     * cancelled together. */
    public final class ServerClient {

        private final String clientName;
        DeviceConnection connection;

        private ServerClient(String clientName) {
            this.clientName = clientName;
        }

        /** Add a service to the GATT server. This step is required prior to making outgoing
         * connections. */
        public final Promise<Void, Throwable, Object> addService(BluetoothGattService service) {
            // Open GATT server if required and add the service.
            return
                openServer()
                    .then(new DonePipe<BluetoothGattServer, Void, Throwable, Object>() {
                        @Override
                        public Promise<Void, Throwable, Object> pipeDone(BluetoothGattServer server) {
                            return enqueue(new AddServiceOperation(server, service));
                        }
                    })
                    .then(new DonePipe<Void, Void, Throwable, Object>() {
                        @Override
                        public Promise<Void, Throwable, Object> pipeDone(Void input) {
                            // The UUID is recorded only after AddServiceOperation succeeds. A
                            // failed add leaves serviceUuids unchanged.
                            serviceUuids.add(service.getUuid());
                            return new DeferredObject<Void, Throwable, Object>().resolve(null);
                        }
                    })
            ;
        }

        /** Remove a service from the GATT server and close the server if it is no longer used. */
        public final Promise<Void, Throwable, Object> removeService(BluetoothGattService service) {
            // The UUID is dropped first so that closeServerIfUnused sees the service as gone. It
            // is dropped even when there is no open server and the call rejects.
            serviceUuids.remove(service.getUuid());
            BluetoothGattServer gattServer = server.get();
            // Removal goes to the queue head. The server is checked for closing whether removal
            // succeeded or failed.
            return gattServer != null ? enqueueFirst(new RemoveServiceOperation(gattServer, service)).always(new AlwaysCallback<Void, Throwable>() {
                @Override
                public void onAlways(Promise.State state, Void resolved, Throwable rejected) {
                    closeServerIfUnused();
                }
            }) : new DeferredObject<Void, Throwable, Object>().reject(new GattStatusException(BluetoothGatt.GATT_FAILURE));
        }

        /** Queue a delay of the given length in the work queue. */
        public final Promise<Void, Throwable, Object> delay(long delay) {
            return enqueue(new QueueOperationDelay(delay));
        }

        /** Bond with the device if it is not bonded yet and then connect to it following the
         * given bonding strategy.
         *
         * @param device Bluetooth LE device to bond and establish a connection to.
         * @param bondStrategy policy for handling bonding for this device.
         * @return Promise of the bonding and connection attempt.
         *
         * Important - reuses the same "connection" between a device and a client. If a client tries to request
         * connection to multiple devices, the request will be rejected without any attempt to connect
         * to the device.
         */
        public final Promise<Void, Throwable, Object> connect(final BluetoothDevice device, final BondStrategy bondStrategy) {
            // Register this client on the shared connection of the device.
            synchronized (connectionsByDevice) {
                // A client bound to another device is rejected without touching that device or
                // this client's current connection.
                if (this.connection != null && !this.connection.device.equals(device)) {
                    return new DeferredObject<Void, Throwable, Object>().reject(new GattStatusException(BluetoothGatt.GATT_FAILURE));
                }

                if (connectionsByDevice.get(device) == null) {
                    connectionsByDevice.put(device, new DeviceConnection(device));
                }

                DeviceConnection connection = connectionsByDevice.get(device);
                // Clients are held in a set, so repeated connect calls from one client register it
                // only once.
                connection.clients.add(this);
                this.connection = connection;
            }

            // Open GATT server if required and then bond/connect. Wait until server is opened before logic.
            return
                openServer()
                    .then(new DonePipe<BluetoothGattServer, Void, Throwable, Object>() {
                        @Override
                        public Promise<Void, Throwable, Object> pipeDone(BluetoothGattServer server) {
                            return bondAndConnect(server);
                        }
                        private Promise<Void, Throwable, Object> bondAndConnect(final BluetoothGattServer server) {
                            synchronized (connectionsByDevice) {
                                // Fetch the correct connection from current Client object.
                                final DeviceConnection connection = ServerClient.this.connection;

                                Promise<Void, Throwable, Object> connectPromise;
                                // Three cases. Already connected resolves at once. A pending bond
                                // or connect attempt is shared. Otherwise a new attempt is
                                // started.
                                if (connection.connected) {
                                    connectPromise = new DeferredObject<Void, Throwable, Object>().resolve(null);
                                } else if (connection.bondPromise != null && connection.bondPromise.isPending()) {
                                    connectPromise = connection.bondPromise;
                                } else {
                                    Promise<Void, Throwable, Object> internalBonding;
                                    // Bonded devices skip the DiscoveryOperation and go straight
                                    // to the bond strategy.
                                    final boolean alreadyBonded = connection.device.getBondState() == BluetoothDevice.BOND_BONDED;
                                    if (alreadyBonded) {
                                        internalBonding = new DeferredObject<Void, Throwable, Object>().resolve(null);
                                    } else {
                                        QueueOperation<Void> discoverOperation;
                                        discoverOperation = new DiscoveryOperation(context, bluetoothManager.getAdapter());
                                        // Tagged with the connection, so markDisconnected cancels
                                        // a discovery still waiting in the queue.
                                        discoverOperation.setTag(connection);
                                        internalBonding = workQueue.addPromise(discoverOperation);
                                    }

                                    // Wait for bond to complete, if required, then make the connecting attempt.
                                    connection.bondPromise = internalBonding.then(new DonePipe<Void, Void, Throwable, Object>() {
                                        @Override
                                        public Promise<Void, Throwable, Object> pipeDone(Void input) {
                                            return bondStrategy.bondDevice(connection.device, new BondStrategy.DelayedAction() {

                                                /**
                                                 * Queue a connect operation to the device that waits at most the given timeout.
                                                 *
                                                 * @param autoConnect if connection should be made with autoConnect or not.
                                                 * @param withDiscovery if the discovering connect operation is used.
                                                 * @param timeout time to wait before finishing connection.
                                                 * @return promise of the queued connect operation.
                                                 */
                                                @Override
                                                public Promise<Void, Throwable, Object> waitWithTimeout(boolean autoConnect, boolean withDiscovery, final long timeout) {
                                                    if (withDiscovery) {
                                                        // The latest operation is kept in
                                                        // connection.connectOperation so cancelBond can
                                                        // cancel it.
                                                        connection.connectOperation = new ServerDiscoveryConnectOperation(server, connection.device, autoConnect, bluetoothManager.getAdapter());
                                                    } else {
                                                        connection.connectOperation = new ServerConnectOperation(server, connection.device, autoConnect);
                                                    }
                                                    connection.connectOperation.setTimeout(timeout);
                                                    connection.connectOperation.setTag(this);
                                                    return workQueue.addPromise(connection.connectOperation);
                                                }
                                            });
                                        }
                                    });
                                    // Return the created "bonding promise".
                                    connectPromise = connection.bondPromise;
                                }
                                return connectPromise;
                            }
                        }
                    })
            ;

        }

        /** Clear held connection, cancel any ongoing operations and perform disconnect if required. */
        public final Promise<Void, Throwable, Object> disconnect() {
            final Promise<Void, Throwable, Object> disconnectPromise;
            synchronized (connectionsByDevice) {

                // Cancels every queued operation tagged with this client: notifications,
                // responses, delays and service operations.
                workQueue.cancel(this);

                if (connection != null) {
                    connection.clients.remove(this);
                    // The map entry is removed only when no other client shares the device.
                    if (connection.clients.isEmpty()) {
                        connectionsByDevice.remove(connection.device);
                    }
                }

                BluetoothGattServer gattServer = server.get();
                if (connection != null && gattServer != null && connection.clients.isEmpty()) {

                    // Cancel any active connection operation (keeps the connected state active).
                    connection.cancelBond();

                    // A pending disconnect is reused, so repeated calls do not queue a second
                    // CancelConnectionOperation.
                    if (connection.disconnectPromise == null || !connection.disconnectPromise.isPending()) {

                        // Send cancel connection to the device.
                        connection.disconnectPromise = workQueue.addPromise(new CancelConnectionOperation(gattServer, connection.device, gattConfig));

                        // Mark the connection as disconnected.
                        connection.markDisconnected();
                        disconnectPromise = connection.disconnectPromise;
                    } else {
                        disconnectPromise = this.connection.disconnectPromise;
                    }
                } else {
                    disconnectPromise = new DeferredObject<Void, Throwable, Object>().resolve(null);
                }

                // Cleared in every case, so the client can later connect to another device.
                connection = null;
            }
            // Runs outside the map monitor. closeServerIfUnused takes lock and then the map's
            // monitor, so locks are always taken in that order. The server stays open if the
            // disconnect fails.
            disconnectPromise.then(new DoneCallback<Void>() {
                @Override
                public void onDone(Void result) {
                    closeServerIfUnused();
                }
            });
            return disconnectPromise;
        }

        /** Cancel a pending bond or connect attempt of this client's connection. */
        public final void releaseConnection() {
            // Only the pending bond or connect attempt is cancelled. The client stays registered
            // and the connection stays marked connected.
            synchronized (connectionsByDevice) {
                if (connection != null) {
                    connection.cancelBond();
                }
            }
        }

        /**
         * Rejects unless the server is open and the client's connection is marked connected.
         */
        public final Promise<Integer, Throwable, Object> notifyCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {

            synchronized (connectionsByDevice) {

                BluetoothGattServer gattServer = server.get();
                final Promise<Integer, Throwable, Object> op;
                if (gattServer != null && this.connection != null && connection.connected) {

                    // Send the data as notifications of at most one packet each.
                    List<Promise<Integer, Throwable, Object>> promiseList = new ArrayList<>();
                    // Splits data into packets of at most MAX_EVENT_PACKET_SIZE bytes. For
                    // example, 45 bytes become three notifications of 20, 20 and 5 bytes, each
                    // queued and tagged with this client.
                    for (int i = 0; i < data.length; i += MAX_EVENT_PACKET_SIZE) {
                        byte[] notifyData = Arrays.copyOfRange(data, i, Math.min(i + MAX_EVENT_PACKET_SIZE, data.length));
                        NotifyOperation notifyOperation = new NotifyOperation(gattServer, connection.device, characteristic, notifyData);
                        promiseList.add(enqueue(notifyOperation));
                    }
                    // Resolves with 0 once every packet has been sent. Rejects with the reject
                    // value of the first packet that fails.
                    op = new MasterDeferredObject(promiseList.toArray(new Promise[promiseList.size()]))
                            .<Integer, Throwable, Object>then(new DoneFilter<MultipleResults, Integer>() {
                                @Override
                                public Integer filterDone(MultipleResults result) {
                                    return 0;
                                }
                            }, new FailFilter<OneReject, Throwable>() {
                                @Override
                                public Throwable filterFail(OneReject result) {
                                    return (Throwable) result.getReject();
                                }
                            });

                } else {
                    // No server / connection, device is not working.
                    op = new DeferredObject<Integer, Throwable, Object>().reject(new GattStatusException(BluetoothGatt.GATT_FAILURE));
                }
                return op;
            }
        }

        /**
         * Same preconditions as notifyCharacteristic. The response goes to the queue head, ahead
         * of operations already waiting.
         */
        public final Promise<Integer, Throwable, Object> sendData(int requestId, int offset, byte[] data) {
            synchronized (connectionsByDevice) {
                final Promise<Integer, Throwable, Object> op;
                final BluetoothGattServer gattServer = server.get();
                if (gattServer != null && this.connection != null && connection.connected) {
                    op = this.enqueueFirst(new SendResponseOperation(gattServer, connection.device, requestId, offset, data));
                } else {
                    op = new DeferredObject<Integer, Throwable, Object>().reject(new GattStatusException(BluetoothGatt.GATT_FAILURE));
                }
                return op;
            }
        }

        final <T> Promise<T, Throwable, Object> enqueue(QueueOperation<T> op) {
            // The tag is what lets disconnect() cancel this client's operations in one call.
            op.setTag(this);
            return workQueue.addPromise(op);
        }

        private <T> Promise<T, Throwable, Object> enqueueFirst(QueueOperation<T> op) {
            op.setTag(this);
            // The promise is taken from the operation before it is queued, unlike addPromise.
            Promise<T, Throwable, Object> promise = op.toPromise();
            workQueue.addFirst(op);
            return promise;
        }
    }

    /** Open GATT server if it is not open. */
    private Promise<BluetoothGattServer, Throwable, Object> openServer() {

        synchronized (lock) {
            BluetoothGattServer gattServer = server.get();
            // An open server is returned directly without queuing anything.
            if (gattServer != null) {
                return new DeferredObject<BluetoothGattServer, Throwable, Object>().resolve(gattServer);
            }

            Promise<BluetoothGattServer, Throwable, Object> openPromise;
            // After a failed or completed attempt, a new OpenServerOperation is queued, so a
            // failed open is retried on the next call.
            if (serverPromise == null || !serverPromise.isPending()) {
                openPromise = workQueue.addPromise(new OpenServerOperation(context, bluetoothManager, serverCallback))
                        .then(new DonePipe<BluetoothGattServer, BluetoothGattServer, Throwable, Object>() {
                            @Override
                            public Promise<BluetoothGattServer, Throwable, Object> pipeDone(BluetoothGattServer result) {
                                // The server becomes visible to other methods only after the open
                                // succeeds.
                                server.set(result);
                                return new DeferredObject<BluetoothGattServer, Throwable, Object>().resolve(result);
                            }
                        }).fail(new FailCallback<Throwable>() {
                            @Override
                            public void onFail(Throwable result) {
                            }
                        });
                serverPromise = openPromise;
            } else {
                openPromise = serverPromise;
            }
            return openPromise;
        }
    }

    /** Close the GATT server if it is open and no connection or service uses it. */
    private void closeServerIfUnused() {

        synchronized (lock) {
            BluetoothGattServer gattServer = server.get();

            // Closes the server only when it is open and no device connection or service remains.
            if (gattServer != null && connectionsByDevice.isEmpty() && serviceUuids.isEmpty()) {
                workQueue.add(new CloseServerOperation(gattServer));
                // Cleared immediately rather than when the close finishes, so a later openServer
                // queues a new open instead of returning the closing server.
                server.set(null);
            }
        }
    }

    @Subscribe
    public void onConnectionStateChanged(DeviceRssiEvent event) {
        synchronized (connectionsByDevice) {
            // Only changes of state are applied. Repeated events for the same state, and events
            // for devices without a connection, are ignored here.
            DeviceConnection connection = connectionsByDevice.get(event.device);
            if (connection != null) {
                if (connection.connected && event.rssi == BluetoothGatt.STATE_DISCONNECTED) {
                    // The flag is cleared and all operations tagged with the connection are
                    // cancelled.
                    connection.markDisconnected();
                } else if (!connection.connected && event.rssi == BluetoothGatt.STATE_CONNECTED) {
                    connection.connected = true;
                }
            }
        }
        // Runs after the map monitor is released to keep the lock order of closeServerIfUnused. It
        // runs for any disconnect event, including devices this manager does not track.
        if (event.rssi == BluetoothGatt.STATE_DISCONNECTED) {
            closeServerIfUnused();
        }
    }

}
