/*
 * Bound Android service that owns the BLE device connections and serves them to client processes
 * over Messenger IPC. Client requests arrive as Messages on a handler bound to the main looper,
 * which looks up the target DeviceConnection by the parcelled handle, runs the request and answers
 * the sender with a what=10 reply that echoes the request's id. Connections live in the devices
 * map keyed by DeviceHandle, and events from them are rebroadcast to every registered client
 * messenger. Unpair events, the last client's death, task removal and destruction each tear
 * connections down, and the ANCS selection is updated as the set of ANCS-using connections
 * changes.
 */
package com.selrozo.movescount.suuntoconnectivity;

import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.diagnostics.events.BleConnectResult;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsClient;
import com.selrozo.movescount.suuntoconnectivity.codec.AncsAddressStore;
import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.codec.GattConnectionTracker;
import com.selrozo.movescount.suuntoconnectivity.codec.WatchSupport;
import com.selrozo.movescount.suuntoconnectivity.ble.DeviceConnection;
import com.selrozo.movescount.suuntoconnectivity.device.GattServerManager;
import com.selrozo.movescount.suuntoconnectivity.legacy_ble.Eon;
import com.selrozo.movescount.suuntoconnectivity.legacy_ble.LegacyWatch;
import com.selrozo.movescount.suuntoconnectivity.legacy_ble.SmartBelt;
import com.selrozo.movescount.suuntoconnectivity.ng_ble.NgWatch;
import com.selrozo.movescount.util.workqueue.WorkQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class SelrozoConnectivityService extends Service
        implements BluetoothStateMonitor.StateListener, DeviceHandleListener {

    static final String TAG = SelrozoConnectivityService.class.getSimpleName();

    /**
     * Entries are added only in connectFromInfo, under the connection's own fixed handle, so a new
     * connection of the same kind replaces the old entry.
     */
    private final Map<DeviceHandle, DeviceConnection> devices = new HashMap<>();
    /**
     * Built on the main looper, so every client request is handled on the main thread, one at a
     * time.
     */
    private final Messenger messenger = new Messenger(new MessageHandler(Looper.getMainLooper()));

    /**
     * Messengers registered with what=0; they are removed on what=1, on a failed broadcast send,
     * or when their binder dies.
     */
    private final List<Messenger> clients = new ArrayList<>();

    /**
     * These fields are filled by the injection in onCreate and stay null until then.
     */
    BluetoothManager bluetoothManager;
    BluetoothStateMonitor bluetoothStateMonitor;
    BleScanner connectionStatus;
    org.greenrobot.eventbus.EventBus eventBus;
    AncsClient ancsClient;
    AncsAddressStore deviceEventSender;
    GattConnectionTracker gattConnectionTracker;
    GattServerManager gattServerManager;
    WorkQueue workQueue;

    @Override
    public void onCreate() {
        // Injection has to run first, because bluetoothStateMonitor is one of the injected fields.
        InjectionHolder.INSTANCE.appComponent.injectSelrozoConnectivityService(this);
        bluetoothStateMonitor.addListener(this);
        Analytics.startSession(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before clearing the devices stops further state events from reaching this
        // service once its connections are gone.
        bluetoothStateMonitor.removeListener(this);
        disconnectAll();
        Analytics.endSession(this);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task disconnects every connection and empties the devices map.
        disconnectAll();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only through Messages sent to this binder.
        return messenger.getBinder();
    }

    @Override
    public final void onStateEvent(BluetoothStateMonitor.StateEvent event, String deviceId) {
        // Only unpair events that carry an address act; every other state event is ignored.
        if (event == BluetoothStateMonitor.StateEvent.DEVICE_UNPAIRED && deviceId != null) {
            DeviceHandle toRemove = null;
            // The loop keeps overwriting toRemove, so if several connections share the address,
            // the last one iterated is removed.
            for (Map.Entry<DeviceHandle, DeviceConnection> entry : devices.entrySet()) {
                toRemove = entry.getValue().getAddress().equals(deviceId) ? entry.getKey() : toRemove;
            }
            if (toRemove != null) {
                devices.remove(toRemove).disconnect();
            }
            // This runs even when no entry matched, clearing the saved ANCS address and selection
            // whenever no remaining connection uses ANCS.
            if (!hasConnectedDevice()) {
                deviceEventSender.saveAncsAddress(null);
                ancsClient.selectDevice((String) null);
            }
        }
    }

    /**
     * True when any held connection reports usesAncs, whatever its link state; an empty map gives
     * false.
     */
    private boolean hasConnectedDevice() {
        for (DeviceConnection connection : devices.values()) {
            if (connection.usesAncs()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each connection is told to disconnect before the map is emptied.
     */
    private void disconnectAll() {
        for (DeviceConnection connection : devices.values()) {
            connection.disconnect();
        }
        devices.clear();
    }

    /**
     * Drops at most one NgWatch, LegacyWatch or Eon. Because connectFromInfo calls this before
     * adding any of these three kinds, the map never holds more than one of them.
     */
    private void disconnectOneLegacy() {
        for (Map.Entry<DeviceHandle, DeviceConnection> entry : devices.entrySet()) {
            if (entry.getValue() instanceof NgWatch
                    || entry.getValue() instanceof LegacyWatch
                    || entry.getValue() instanceof Eon) {
                entry.getValue().disconnect();
                // Breaking right after the removal keeps the entrySet iteration from continuing
                // over a modified map, which would throw ConcurrentModificationException.
                devices.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * Every reply uses what=10, and a request without replyTo gets no answer.
     */
    private static void sendReply(final Messenger replyTo, Bundle data) {
        if (replyTo != null) {
            try {
                Message reply = Message.obtain(null, 10);
                reply.setData(data);
                replyTo.send(reply);
            } catch (RemoteException ex) {
                // client is gone, nobody to reply to
            }
        }
    }

    private static void replyWithResult(int result, final Messenger replyTo, Bundle data) {
        data.putInt("result_integer", result);
        sendReply(replyTo, data);
    }

    /**
     * Fires once the promise settles either way and replies with the resolved value, or with the
     * rejected one when that is null; for example, a rejection with 3 sends result_integer 3.
     */
    private void replyWhenDone(Promise<Integer, Integer, Void> promise, final Messenger replyTo,
            final Bundle data) {
        promise.always(new AlwaysCallback<Integer, Integer>() {
            @Override
            public void onAlways(Promise.State state, Integer resolved, Integer rejected) {
                resolved = resolved == null ? rejected : resolved;
                replyWithResult(resolved, replyTo, data);
            }
        });
    }

    @Override
    public final void onConnected(DeviceHandle deviceHandle) {
        broadcastToClients(30, deviceHandle);
    }

    @Override
    public final void onDisconnected(DeviceHandle deviceHandle) {
        broadcastToClients(31, deviceHandle);
    }

    @Override
    public final void onDataReceived(DeviceHandle deviceHandle) {
        broadcastToClients(32, deviceHandle);
    }

    @Override
    public final void onStateChanged(DeviceHandle deviceHandle) {
        broadcastToClients(33, deviceHandle);
    }

    /**
     * Failing messengers are gathered and removed after the loop, because removing them inside the
     * for-each would break the iteration.
     */
    private void broadcastToClients(int type, DeviceHandle handle) {
        Message message = Message.obtain(null, type);
        Bundle data = new Bundle();
        data.putParcelable("handle", handle);
        message.setData(data);
        List<Messenger> untarget = new ArrayList<>();
        for (Messenger target : clients) {
            try {
                target.send(message);
            } catch (RemoteException e) {
                untarget.add(target);
            }
        }
        clients.removeAll(untarget);
    }

    /**
     * Reuses a held connection with the same address; otherwise it builds one by the first
     * matching kind: NgWatch when info.connected is set, then Eon, legacy watch and smart belt by
     * name. It replies 3 for null info and 5 when no kind matches.
     */
    private void connectFromInfo(DeviceInfo info, Messenger replyTo, Bundle data) {
        if (info != null) {
            for (DeviceConnection connection : devices.values()) {
                // Matching by address sends a repeated connect request to the connection already
                // held instead of creating a second one.
                if (connection.getAddress().equals(info.address)) {
                    replyWhenDone(connection.connectDevice(), replyTo, data);
                    return;
                }
            }
            DeviceConnection connection = null;
            if (info.connected) {
                disconnectOneLegacy();
                // Each kind gets a fixed handle: 100 with the NG flag set, and 101, 102 and 103
                // without it, so the map holds at most one connection per kind.
                connection = new NgWatch(this, workQueue, bluetoothManager.getAdapter(),
                        bluetoothStateMonitor, connectionStatus, eventBus, info.address,
                        new DeviceHandle(100, true), this,
                        ancsClient, gattConnectionTracker);
            } else if (WatchSupport.isEon(info.name)) {
                disconnectOneLegacy();
                connection = new Eon(this, workQueue, bluetoothManager.getAdapter(), bluetoothStateMonitor,
                        connectionStatus, eventBus, info.address,
                        new DeviceHandle(103, false), this, ancsClient,
                        gattConnectionTracker);
            } else if (WatchSupport.isLegacyWatchSupported(info.name)) {
                disconnectOneLegacy();
                connection = new LegacyWatch(bluetoothManager.getAdapter(), bluetoothStateMonitor,
                        connectionStatus, eventBus, info.address,
                        new DeviceHandle(101, false), this, ancsClient,
                        gattServerManager);
            } else if (WatchSupport.isSmartBeltSupported(info.name)) {
                // A smart belt only replaces an existing SmartBelt and leaves any watch connection
                // in place.
                for (Map.Entry<DeviceHandle, DeviceConnection> entry : devices.entrySet()) {
                    if (entry.getValue() instanceof SmartBelt) {
                        entry.getValue().disconnect();
                        devices.remove(entry.getKey());
                        break;
                    }
                }
                connection = new SmartBelt(this, workQueue, bluetoothManager.getAdapter(),
                        bluetoothStateMonitor, connectionStatus, eventBus, info.address,
                        new DeviceHandle(102, false), this, ancsClient,
                        gattConnectionTracker);
            }
            if (connection != null) {
                // A connection that uses ANCS becomes the saved ANCS address; otherwise the saved
                // address and ANCS selection are cleared only if no held connection still uses
                // ANCS.
                if (connection.usesAncs()) {
                    deviceEventSender.saveAncsAddress(connection.getAddress());
                } else if (!hasConnectedDevice()){
                    deviceEventSender.saveAncsAddress(null);
                    ancsClient.selectDevice((String) null);
                }
                Promise<Integer, Integer, Void> promise = connection.connectDevice();
                // Only a promise already rejected at this point keeps the connection out of the
                // map; a pending promise is stored now and replied to when it settles.
                if (!promise.isRejected()) {
                    devices.put(connection.getDeviceHandle(), connection);
                } else {
                    connection.disconnect();
                }
                replyWhenDone(promise, replyTo, data);
            } else {
                replyWithResult(5, replyTo,
                        data);
            }
        } else {
            replyWithResult(3, replyTo, data);
        }
    }

    private final class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Requests are handled synchronously here, while promise-backed cases send their reply
         * later from the promise callback.
         */
        @Override
        public final void handleMessage(Message msg) {
            Bundle msgData = msg.getData();
            Bundle replyData = new Bundle();
            DeviceConnection connection = null;
            Messenger replyTo = msg.replyTo;
            if (msgData != null) {
                // The class loader has to be set before reading parcelables, or DeviceHandle and
                // DeviceInfo cannot be unmarshalled from the bundle.
                msgData.setClassLoader(getClassLoader());
                if (msgData.containsKey("handle")) {
                    DeviceHandle handle = msgData
                            .getParcelable("handle");
                    // A handle missing from the map leaves connection null, which the per-handle
                    // cases answer with 3 or with a false, empty or null value.
                    connection = devices.get(handle);
                }
                // The request's id is copied so the client can match the reply to its request.
                if (msgData.containsKey("id")) {
                    replyData.putInt("id",
                            msgData.getInt("id"));
                }
            }
            switch (msg.what) {
                // register a client messenger
                case 0: {
                    // A messenger already registered is not added again, so its death recipient is
                    // linked only once.
                    if (!clients.contains(replyTo)) {
                        clients.add(replyTo);
                        try {
                            msg.replyTo.getBinder().linkToDeath(new IBinder.DeathRecipient() {
                                @Override
                                public void binderDied() {
                                    // Called on a binder thread, so the work is posted to this
                                    // handler's main looper, where clients and devices are used.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            clients.remove(replyTo);
                                            // last client gone: drop all devices and reconnect ANCS
                                            if (clients.size() == 0) {
                                                disconnectAll();

                                                ancsClient.selectDevice(deviceEventSender.getAncsAddress());
                                                ancsClient.connect(ancsClient.defaultStrategy)
                                                        .done(new DoneCallback<Void>() {
                                                            @Override
                                                            public void onDone(Void result) {
                                                                new BleConnectResult(true, null,
                                                                        BleConnectResult.ConnectReason.ancsConnect,
                                                                        TAG).send();
                                                            }

                                                        }).fail(new FailCallback<Throwable>() {
                                                            @Override
                                                            public void onFail(Throwable result) {
                                                                new BleConnectResult(false, result,
                                                                        BleConnectResult.ConnectReason.ancsConnect,
                                                                        TAG).send();
                                                            }
                                                        });
                                            }
                                        }
                                    });
                                }
                            }, 0);
                        } catch (RemoteException e) {
                            // client already dead
                        }
                    }
                    break;
                }
                // unregister a client messenger
                case 1: {
                    // Unregistering sends no reply.
                    clients.remove(replyTo);
                    break;
                }
                // Cases 17 and 19 call selectMode with true and false and reply with its int
                // result, or with 3 when the handle is unknown.
                case 17: {
                    replyWithResult(connection != null
                                    ? connection.selectMode(true)
                                    : 3,
                            replyTo, replyData);
                    break;
                }
                case 19: {
                    int result = connection != null ? connection
                            .selectMode(false)
                            : 3;
                    replyWithResult(result, replyTo, replyData);
                    replyData.putInt("result_integer", result);
                    break;
                }
                case 18: {
                    final String address = msgData != null
                            ? msgData.getString("device_address")
                            : null;
                    // Looks up by device_address, and the last matching connection wins; if none
                    // matches, the connection found by handle, if any, is used.
                    for (DeviceConnection c : devices.values()) {
                        if (c.getAddress().equals(address)) {
                            connection = c;
                        }
                    }
                    if (connection != null) {
                        replyWhenDone(connection.disconnectDevice(), replyTo, replyData);
                    } else {
                        replyWithResult(3,
                                replyTo, replyData);
                    }
                    break;
                }
                case 16: {
                    // The DeviceInfo is null when the message has no data, which connectFromInfo
                    // answers with 3.
                    DeviceInfo info = msgData != null ? (DeviceInfo) msgData
                            .getParcelable("device_info") : null;
                    connectFromInfo(info, replyTo, replyData);
                    break;
                }
                case 20: {
                    if (connection != null) {
                        replyWhenDone(connection.startDataNotify(), replyTo, replyData);
                    } else {
                        replyWithResult(3,
                                replyTo, replyData);
                    }
                    break;
                }
                case 21: {
                    if (connection != null) {
                        // msgData is non-null here, because connection can only have been set from
                        // msgData.
                        byte[] data = msgData.getByteArray("data");
                        replyWhenDone(connection.writeData(data), replyTo, replyData);
                    } else {
                        replyWithResult(3,
                                replyTo, replyData);
                    }
                    break;
                }
                case 13: {
                    replyData.putBoolean("result_boolean",
                            connection != null && connection.isConnected());
                    sendReply(replyTo, replyData);
                    break;
                }
                case 22: {
                    // An unknown handle yields an empty array rather than null.
                    replyData.putByteArray("data",
                            connection != null ? connection.readData() : new byte[0]);
                    sendReply(replyTo, replyData);
                    break;
                }
                case 14: {
                    replyData.putString("device_address",
                            connection != null ? connection.getAddress() : null);
                    sendReply(replyTo, replyData);
                    break;
                }
                case 15: {
                    replyData.putString("device_name",
                            connection != null ? connection.getName() : null);
                    sendReply(replyTo, replyData);
                    break;
                }
                // Reports isConnected2 of the first LegacyWatch or NgWatch found; Eon and SmartBelt
                // are not considered.
                case 11: {
                    boolean result = false;
                    for (DeviceConnection c : devices.values()) {
                        if (c instanceof LegacyWatch || c instanceof NgWatch) {
                            result = c.isConnected2();
                            break;
                        }
                    }
                    replyData.putBoolean("result_boolean", result);
                    sendReply(replyTo, replyData);
                    break;
                }
                case 12: {
                    // Lists the keys of all connections whose isConnected2 is true, in no set
                    // order, under the same handle key that requests use.
                    ArrayList<DeviceHandle> connected = new ArrayList<>();
                    for (Map.Entry<DeviceHandle, DeviceConnection> entry : devices.entrySet()) {
                        if (entry.getValue().isConnected2()) {
                            connected.add(entry.getKey());
                        }
                    }
                    replyData.putParcelableArrayList("handle",
                            connected);
                    sendReply(replyTo, replyData);
                    break;
                }
                default: {
                    // Unknown what values get Handler's default handling and no reply.
                    super.handleMessage(msg);
                }
            }
        }
    }
}
