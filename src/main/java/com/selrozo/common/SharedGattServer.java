/*
 * Shares one Android BluetoothGattServer among clients keyed by ClientUid. openGattServer creates
 * the singleton, opens the platform server if it is not open yet, and registers a Client. Each
 * Client records the services it adds and the devices it connects, and all that state is guarded
 * by the SharedGattServer monitor. Platform events arrive on serverCallback, which picks the
 * owning Client by service and forwards the event to that client's SharedGattServerCallback. When
 * the last Client closes, the platform server is closed and the singleton is cleared, so the next
 * openGattServer starts fresh.
 */
package com.selrozo.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One Android GATT server shared by several named clients. Each client adds its own services and
 * connects its own devices; server requests are routed to the client whose service they address.
 * The server is opened by the first openGattServer() and closed when the last client closes.
 */
public class SharedGattServer {

    private static final String TAG = "SharedGattServer";

    /**
     * Keys of the clients map, so at most one Client is registered per constant at a time.
     */
    public enum ClientUid {
        Komposti_client
    }

    /**
     * Read and cleared only under the class lock: getInstance is static synchronized, and
     * closeServer clears it inside synchronized (SharedGattServer.class).
     */
    private static SharedGattServer instance;

    private final Context context;
    private final BluetoothManager bluetoothManager;
    /**
     * Null before openGattServer succeeds and after closeServer; every Client method checks it and
     * then returns false or skips the platform call.
     */
    private BluetoothGattServer gattServer;
    /**
     * EnumMap iterates in enum declaration order, so clientsSnapshot, and with it ownerOf and the
     * broadcasts, visit clients in that order.
     */
    private final Map<ClientUid, Client> clients = new EnumMap<>(ClientUid.class);
    /** Client whose service last received a prepared write, by device address. */
    private final Map<String, Client> preparedWriteOwners = new HashMap<>();

    /**
     * A client's handle on the shared server.
     */
    public final class Client {
        private final ClientUid uid;
        /**
         * Receives the events serverCallback routes to this client.
         */
        private final SharedGattServerCallback callback;
        /**
         * The services ownsService matches against; a service is matched by identity or by an
         * equal UUID.
         */
        private final List<BluetoothGattService> services = new ArrayList<>();
        /** Devices this client connected, by address, with their autoConnect flag. */
        private final Map<String, Boolean> autoConnectByAddress = new HashMap<>();
        /**
         * Read by close to cancel links, by ensureConnection to reconnect, and by isClient and
         * onExecuteWrite to match a device to this client.
         */
        private final Map<String, BluetoothDevice> devicesByAddress = new HashMap<>();

        /**
         * Only openGattServer creates clients, through server.new Client, so each Client works on
         * its own server's lock and state.
         */
        private Client(ClientUid uid, SharedGattServerCallback callback) {
            this.uid = uid;
            this.callback = callback;
        }

        public boolean addService(BluetoothGattService service) {
            synchronized (SharedGattServer.this) {
                if (gattServer == null) {
                    return false;
                }
                // Recorded before the platform call, so the service stays in the list even when
                // gattServer.addService returns false.
                services.add(service);
                return gattServer.addService(service);
            }
        }

        public List<BluetoothGattService> getServices() {
            synchronized (SharedGattServer.this) {
                // A copy taken under the lock, so the caller can iterate it without holding the
                // server lock and without seeing later changes.
                return new ArrayList<>(services);
            }
        }

        /**
         * Removes each recorded service from the platform server when it is open; the list is
         * cleared either way.
         */
        public void clearServices() {
            synchronized (SharedGattServer.this) {
                if (gattServer != null) {
                    for (BluetoothGattService service : services) {
                        gattServer.removeService(service);
                    }
                }
                services.clear();
            }
        }

        public boolean connect(BluetoothDevice device, boolean autoConnect) {
            synchronized (SharedGattServer.this) {
                if (gattServer == null) {
                    return false;
                }
                // Recorded before the platform connect, and kept even if that connect returns
                // false, so ensureConnection can retry with the same autoConnect flag; a second
                // connect for the same address replaces both entries.
                devicesByAddress.put(device.getAddress(), device);
                autoConnectByAddress.put(device.getAddress(), autoConnect);
                return gattServer.connect(device, autoConnect);
            }
        }

        /**
         * A null device is ignored. The records are dropped first so ensureConnection no longer
         * reconnects the device; the platform link is cancelled only while the server is open.
         */
        public void cancelConnection(BluetoothDevice device) {
            if (device == null) {
                return;
            }
            synchronized (SharedGattServer.this) {
                devicesByAddress.remove(device.getAddress());
                autoConnectByAddress.remove(device.getAddress());
                if (gattServer != null) {
                    gattServer.cancelConnection(device);
                }
            }
        }

        /**
         * Returns false while the server is closed; otherwise returns the platform result.
         */
        public boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                                                   boolean confirm) {
            synchronized (SharedGattServer.this) {
                return gattServer != null && gattServer.notifyCharacteristicChanged(device, characteristic, confirm);
            }
        }

        /**
         * Takes the requestId received in a forwarded request; returns false while the server is
         * closed.
         */
        public boolean sendResponse(BluetoothDevice device, int requestId, int status, int offset, byte[] value) {
            synchronized (SharedGattServer.this) {
                return gattServer != null && gattServer.sendResponse(device, requestId, status, offset, value);
            }
        }

        /** Removes this client's services and connections; the last client to close closes the server. */
        public void close() {
            // clearServices and cancelConnection lock the same monitor again, which Java's
            // reentrant locks allow.
            synchronized (SharedGattServer.this) {
                clearServices();
                // Iterates a copy because cancelConnection removes from devicesByAddress;
                // iterating the live map would throw ConcurrentModificationException.
                for (BluetoothDevice device : new ArrayList<>(devicesByAddress.values())) {
                    cancelConnection(device);
                }
                // A Client replaced by a later openGattServer with the same uid must not
                // unregister its replacement, which also keeps the server open in that case.
                if (clients.get(uid) == this) {
                    clients.remove(uid);
                }
                if (clients.isEmpty()) {
                    closeServer();
                }
            }
        }

        /**
         * Called under the server lock from ownerOf. A null service, such as the service of a
         * descriptor with no characteristic, matches no client.
         */
        private boolean ownsService(BluetoothGattService service) {
            if (service == null) {
                return false;
            }
            UUID uuid = service.getUuid();
            for (BluetoothGattService own : services) {
                if (own == service || own.getUuid().equals(uuid)) {
                    return true;
                }
            }
            return false;
        }
    }

    private SharedGattServer(Context context) {
        // Keeps the application context when there is one rather than the caller's context;
        // bluetoothManager is null when the system service is missing, and openGattServer then
        // returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * The shared instance, or null when none is open and create is false.
     */
    public static synchronized SharedGattServer getInstance(Context context, boolean create) {
        // With no instance, a false create or a null context yields null.
        if (instance == null && create && context != null) {
            instance = new SharedGattServer(context);
        }
        return instance;
    }

    /**
     * Opens the shared server if needed and registers the client under uid, replacing an earlier
     * registration of the same uid. Returns null when the Android server cannot be opened. flags
     * is reserved: every client shares the server's single configuration.
     */
    public static Client openGattServer(ClientUid uid, Context context, SharedGattServerCallback callback, int flags) {
        // getInstance takes the class lock and releases it before the server monitor below is
        // taken.
        SharedGattServer server = getInstance(context, true);
        if (server == null) {
            return null;
        }
        synchronized (server) {
            // The platform server is opened once, and later clients reuse it; every client gets
            // the same serverCallback, which is what makes routing possible.
            if (server.gattServer == null) {
                if (server.bluetoothManager == null) {
                    return null;
                }
                server.gattServer = server.bluetoothManager.openGattServer(server.context, server.serverCallback);
                if (server.gattServer == null) {
                    Logger.e(TAG, "openGattServer() returned null");
                    return null;
                }
            }
            Client client = server.new Client(uid, callback);
            // put replaces any Client already under uid. The replaced one stops receiving routed
            // events, but its services and records stay until it closes.
            server.clients.put(uid, client);
            return client;
        }
    }

    /** Drops the server's link to the device, whichever client made it. */
    public synchronized void cancelConnection(BluetoothDevice device) {
        if (gattServer != null && device != null) {
            gattServer.cancelConnection(device);
        }
    }

    /** Reconnects every device a client connected that is not connected to the server now. */
    public synchronized void ensureConnection() {
        if (gattServer == null || bluetoothManager == null) {
            return;
        }
        for (Client client : clients.values()) {
            for (Map.Entry<String, BluetoothDevice> entry : client.devicesByAddress.entrySet()) {
                BluetoothDevice device = entry.getValue();
                // Any state other than STATE_CONNECTED in the GATT_SERVER profile, including
                // connecting, triggers a connect with the autoConnect flag the client stored for
                // that address.
                if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT_SERVER) != BluetoothProfile.STATE_CONNECTED) {
                    Logger.d(TAG, "ensureConnection: reconnecting %s", entry.getKey());
                    gattServer.connect(device, client.autoConnectByAddress.get(entry.getKey()));
                }
            }
        }
    }

    /** True when a client of this server connected the device with this address. */
    public synchronized boolean isClient(String address) {
        // Only addresses recorded by Client.connect and not cancelled through
        // Client.cancelConnection count.
        for (Client client : clients.values()) {
            if (client.devicesByAddress.containsKey(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reached from Client.close while the server lock is held. The instance == this check leaves a
     * newer instance in place, and clearing the instance stops getInstance from handing out this
     * closed server.
     */
    private void closeServer() {
        if (gattServer != null) {
            gattServer.close();
            gattServer = null;
        }
        synchronized (SharedGattServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private synchronized void rememberPreparedWrite(BluetoothDevice device, Client owner) {
        // Keyed by address, so a later prepared write from the same device to another client's
        // service overwrites the owner.
        preparedWriteOwners.put(device.getAddress(), owner);
    }

    private synchronized List<Client> clientsSnapshot() {
        // Callbacks iterate this copy, so client callbacks run without the server lock held.
        return new ArrayList<>(clients.values());
    }

    /**
     * Checks each client under the lock and returns the first match in snapshot order. Returns
     * null when no client owns the service, and the calling callback then does nothing.
     */
    private Client ownerOf(BluetoothGattService service) {
        for (Client client : clientsSnapshot()) {
            synchronized (this) {
                if (client.ownsService(service)) {
                    return client;
                }
            }
        }
        return null;
    }

    private final BluetoothGattServerCallback serverCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            // Every registered client is told, including clients that never connected this device.
            for (Client client : clientsSnapshot()) {
                client.callback.onConnectionStateChange(device, status, newState);
            }
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            Client owner = ownerOf(service);
            if (owner != null) {
                owner.callback.onServiceAdded(status, service);
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                BluetoothGattCharacteristic characteristic) {
            Client owner = ownerOf(characteristic.getService());
            if (owner != null) {
                owner.callback.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                 BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                                 boolean responseNeeded, int offset, byte[] value) {
            Client owner = ownerOf(characteristic.getService());
            if (owner != null) {
                // Remembered before forwarding, so onExecuteWrite reaches this client even if it
                // never connected the device.
                if (preparedWrite) {
                    rememberPreparedWrite(device, owner);
                }
                owner.callback.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite,
                        responseNeeded, offset, value);
            }
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                            BluetoothGattDescriptor descriptor) {
            // A descriptor with no characteristic gives a null service, so the request is not
            // forwarded.
            Client owner = ownerOf(descriptor.getCharacteristic() != null ? descriptor.getCharacteristic().getService() : null);
            if (owner != null) {
                owner.callback.onDescriptorReadRequest(device, requestId, offset, descriptor);
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            Client owner = ownerOf(descriptor.getCharacteristic() != null ? descriptor.getCharacteristic().getService() : null);
            if (owner != null) {
                if (preparedWrite) {
                    rememberPreparedWrite(device, owner);
                }
                owner.callback.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded,
                        offset, value);
            }
        }

        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            Client preparedOwner;
            synchronized (SharedGattServer.this) {
                // remove consumes the owner, so a later execute from the same device only reaches
                // clients that connected it.
                preparedOwner = preparedWriteOwners.remove(device.getAddress());
            }
            for (Client client : clientsSnapshot()) {
                boolean connectedByClient;
                synchronized (SharedGattServer.this) {
                    connectedByClient = client.devicesByAddress.containsKey(device.getAddress());
                }
                // For example, if client A connected device X and X sent a prepared write to
                // client B's service, both A and B get this execute; a client with neither link
                // gets nothing.
                if (connectedByClient || client == preparedOwner) {
                    client.callback.onExecuteWrite(device, requestId, execute);
                }
            }
        }
    };
}
