/*
 * Serves a notification service from the phone's GATT server to one connected device. connectWith
 * builds the service once (a notifying source, a writable control point and a notifying data
 * source), registers it with the shared server, and only then connects; closeConnection removes
 * the service and disconnects. addNotification and removeNotification keep an insertion-ordered
 * map of active notifications. They push an 8-byte event on the source for each change, but only
 * while the device is connected, bonded and has enabled notifications through the source's
 * descriptor. The device then writes attribute requests to the control point, and the answers for
 * the matching notification go out on the data source.
 */
package com.selrozo.movescount.suuntoconnectivity.ancs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.codec.BondStrategy;
import com.selrozo.movescount.suuntoconnectivity.codec.DefaultBondStrategy;
import com.selrozo.movescount.suuntoconnectivity.device.BluetoothDeviceConnection;
import com.selrozo.movescount.suuntoconnectivity.device.GattServerManager;
import com.selrozo.movescount.suuntoconnectivity.gattevent.CharacteristicWriteRequestEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DescriptorWriteRequestEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceRssiEvent;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.FailPipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class AncsClient extends BluetoothDeviceConnection {

    /**
     * Static, so uids are unique across every client instance; the counter starts at 1 and
     * advances on each addNotification call, including calls whose notification is then filtered
     * out.
     */
    private static int nextId = 1;
    private final GattServerManager.ServerClient gattServer;
    /**
     * Set only by a descriptor write on the notification source and cleared by closeConnection;
     * while false, sendNotificationEvent drops events instead of queueing them.
     */
    public boolean notificationsSubscribed;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic notificationSource;
    private BluetoothGattCharacteristic controlPoint;
    private BluetoothGattCharacteristic dataSource;
    /**
     * Keyed by notificationKey(id, packageName); a LinkedHashMap so iteration follows insertion
     * order, which addNotification uses to find the newest entry.
     */
    private Map<String, AncsNotification> activeNotifications;
    /**
     * True once addService has resolved; cleared by closeConnection as soon as removal starts.
     */
    boolean serviceRegistered;
    /**
     * The addService promise in flight, shared so that connectWith calls made during registration
     * wait on one registration rather than adding the service again.
     */
    private Promise<Void, Throwable, Object> pendingServiceOp;

    /**
     * Bonding is enabled with automatic retry, but connecting does not wait for the bond to
     * finish; sendNotificationEvent still checks bonded before sending anything.
     */
    public AncsClient(BluetoothAdapter adapter, BluetoothStateMonitor stateMonitor, BleScanner scanner,
                      EventBus eventBus, GattServerManager gattServerManager) {
        super(adapter, stateMonitor, scanner, eventBus, false);
        reconnectWhenBtOn = true;
        this.gattServer = gattServerManager.createClient("ANCS");
        this.activeNotifications = new LinkedHashMap<>();
        final DefaultBondStrategy.Builder strategyBuilder = new DefaultBondStrategy.Builder(scanner);
        strategyBuilder.bondingEnabled = true;
        strategyBuilder.waitForBond = false;
        strategyBuilder.autoRetry = true;
        this.defaultStrategy = strategyBuilder.build();
    }

    /**
     * Returns a promise that resolves when the server holds the service and gattServer.connect has
     * completed for the current device. When registration fails, the connect pipe is skipped and
     * the failure reaches the caller.
     */
    @Override
    public final Promise<Void, Throwable, Object> connectWith(final BondStrategy strategy) {
        final Promise<Void, Throwable, Object> ancsServicePromise;
        if (serviceRegistered) {
            ancsServicePromise = new DeferredObject().resolve(null);
        } else {
            // The service and its characteristics are built once and reused on every later
            // registration, so the characteristic fields stay valid across reconnects.
            if (service == null) {
                // Notification Source
                service = new BluetoothGattService(AncsConstants.ancsServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                notificationSource = new BluetoothGattCharacteristic(
                        AncsConstants.notificationSourceUuid,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM);
                // Each notifying characteristic carries a client configuration descriptor;
                // onDescriptorWriteRequest handles the device's writes to it.
                notificationSource.addDescriptor(
                        new BluetoothGattDescriptor(
                                AncsConstants.clientConfigUuid,
                                BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(notificationSource);

                // Control Point
                controlPoint = new BluetoothGattCharacteristic(
                        AncsConstants.controlPointUuid,
                        BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);
                service.addCharacteristic(controlPoint);

                // Data Source
                dataSource = new BluetoothGattCharacteristic(
                        AncsConstants.dataSourceUuid,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM);
                dataSource.addDescriptor(
                        new BluetoothGattDescriptor(
                                AncsConstants.clientConfigUuid,
                                BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(dataSource);
            }

            // A new registration starts only when none is pending; a finished one, whether it
            // succeeded or failed, is replaced.
            if (pendingServiceOp == null || !pendingServiceOp.isPending()) {
                pendingServiceOp = gattServer.addService(service)
                        .done(new DoneCallback<Void>() {
                            @Override
                            public void onDone(Void result) {
                                serviceRegistered = true;
                            }
                        })
                        .fail(new FailCallback<Throwable>() {
                            @Override
                            public void onFail(Throwable result) {
                            }
                        });
            }

            ancsServicePromise = pendingServiceOp;
        }

        // Connecting waits for registration so the device finds the service as soon as it
        // connects.
        return ancsServicePromise.then(new DonePipe<Void, Void, Throwable, Object>() {
            @Override
            public Promise<Void, Throwable, Object> pipeDone(Void result) {
                return gattServer.connect(device, strategy);
            }
        });
    }

    /**
     * Removes the service if it is registered, then disconnects; the failure pipe also
     * disconnects, so a failed removal still tears down the link.
     */
    @Override
    public final Promise<Void, Throwable, Object> closeConnection(boolean dispose) {
        final Promise<Void, Throwable, Object> ancsServicePromise;
        if (!serviceRegistered) {
            ancsServicePromise = new DeferredObject().resolve(null);
        } else {
            ancsServicePromise = gattServer.removeService(service)
                    .done(new DoneCallback<Void>() {
                        @Override
                        public void onDone(Void result) {
                        }
                    })
                    .fail(new FailCallback<Throwable>() {
                        @Override
                        public void onFail(Throwable result) {
                        }
                    });
            // Cleared before removal completes, so a connectWith issued meanwhile registers the
            // service again instead of treating it as present.
            serviceRegistered = false;
        }

        final Promise<Void, Throwable, Object> promise = ancsServicePromise.then(
                new DonePipe<Void, Void, Throwable, Object>() {
                    @Override
                    public Promise<Void, Throwable, Object> pipeDone(Void result) {
                        return gattServer.disconnect();
                    }
                }, new FailPipe<Throwable, Void, Throwable, Object>() {
                    @Override
                    public Promise<Void, Throwable, Object> pipeFail(Throwable result) {
                        return gattServer.disconnect();
                    }
                });

        // After any close the device has to enable notifications again before events flow.
        notificationsSubscribed = false;

        return promise;
    }

    @Override
    protected final void release() {
        gattServer.releaseConnection();
    }

    @Override
    protected final Promise<Void, Throwable, Object> delay(long duration) {
        return gattServer.delay(duration);
    }

    @Override
    protected final long getReconnectDelay() {
        return 5000;
    }

    /**
     * Stores the notification under packageName and id and announces it with event id 0; the tag
     * argument becomes the notification's appId. Example: a category 1 notification from tag T is
     * dropped if the newest active entry also has appId T and category 1.
     */
    public final void addNotification(int id, String packageName, String tag, String title, byte category) {
        final AncsNotification n = new AncsNotification(nextId++, tag, title, category);

        // Only the single newest entry is compared, so an older matching category 1 entry does not
        // block a new one.
        if (category == 1 && activeNotifications.size() > 0) {
            // filter multiple consecutive call notifications
            AncsNotification mostRecent = null;
            for (AncsNotification notification : activeNotifications.values()) {
                mostRecent = notification;
            }
            if (mostRecent != null
                    && mostRecent.appId.equals(n.appId)
                    && mostRecent.category == n.category) {
                return;
            }
        }

        // Compares identityHash, a hash of appId plus title, against every active entry, so any
        // equal hash drops the new notification.
        if (category == 6) {
            // skip if a notification with the same app id and title is already active
            for (AncsNotification notification : activeNotifications.values()) {
                if (notification.identityHash == n.identityHash) {
                    return;
                }
            }
        }

        final String key = notificationKey(id, packageName);

        // Re-posting an existing key sends removal event 2 for the old uid before add event 0 with
        // the new uid, so the device sees a replacement rather than two entries.
        if (activeNotifications.containsKey(key)) {
            removeNotification(id, packageName);
        }

        activeNotifications.put(key, n);

        sendNotificationEvent((byte) 0, n);
    }

    /**
     * Removes the entry for packageName and id and sends event 2 with its uid; an unknown key
     * sends nothing.
     */
    public final void removeNotification(int id, String packageName) {
        // find existing notification
        final String key = notificationKey(id, packageName);
        final AncsNotification n = activeNotifications.remove(key);

        if (n != null) {
            sendNotificationEvent((byte) 2, n);
        } else {
            new StringBuilder("No active notification with key ").append(key).append(", ignoring removal");
        }
    }

    /**
     * Example: (7, "com.example") gives "com.example:7". Locale.US keeps the digits ASCII whatever
     * the device locale.
     */
    private static String notificationKey(int id, String packageName) {
        return String.format(Locale.US, "%s:%d", packageName, id);
    }

    /**
     * Linear scan by uid over the active entries; returns null once the notification has been
     * removed or was never stored, which the control point handler answers with status 162.
     */
    private AncsNotification findNotificationById(int id) {

        AncsNotification result = null;

        for (AncsNotification n : activeNotifications.values()) {
            if (n.notificationId == id) {
                result = n;
                break;
            }
        }

        return result;
    }

    /**
     * Sends nothing unless the server exists, the link is connected and bonded, the device has
     * subscribed, and the characteristic was built; missed events are not resent later.
     */
    private void sendNotificationEvent(byte eventId, AncsNotification notification) {

        final boolean notificationConditionsMet = gattServer != null
                && connected
                && bonded
                && notificationsSubscribed;

        if (notificationConditionsMet && notificationSource != null) {
            final byte categoryId = notification.category;
            final byte categoryCount = 1;
            final int notificationUid = notification.notificationId;
            // Eight bytes exactly: event id, a fixed 2, category, count 1, then the four-byte uid
            // in little-endian order. Example: event 0, category 6, uid 3 gives 00 02 06 01 03 00
            // 00 00.
            final ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(eventId)
                    .put((byte) 2)
                    .put(categoryId)
                    .put(categoryCount)
                    .putInt(notificationUid);
            final byte[] data = buffer.array();

            gattServer.notifyCharacteristic(notificationSource, data)
                    .done(new DoneCallback<Integer>() {
                        @Override
                        public void onDone(Integer result) {
                        }
                    })
                    .fail(new FailCallback<Throwable>() {
                        @Override
                        public void onFail(Throwable result) {
                        }
                    });
        }
    }

    /**
     * Calls reconnect only for this client's device, when the event's rssi field equals
     * BluetoothProfile.STATE_DISCONNECTED.
     */
    @Subscribe
    public void onConnectionStateChangedEvent(DeviceRssiEvent event) {
        if (device != null && device.equals(event.device) && event.rssi == BluetoothProfile.STATE_DISCONNECTED) {
            reconnect();
        }
    }

    /**
     * Handles writes from this client's device to the service; writes aimed at other services get
     * no response here. A control point write is parsed as command byte 0, a little-endian uid and
     * a list of attribute ids. It is answered with a status and, on success, followed by the
     * requested attributes on the data source.
     */
    @Subscribe
    public void onCharacteristicWriteRequest(CharacteristicWriteRequestEvent charWriteRequest) {
        if (!charWriteRequest.device.equals(device)) {
            return;
        }

        final BluetoothGattCharacteristic characteristic = charWriteRequest.characteristic;

        if (service != null && characteristic.getService().getUuid().equals(service.getUuid())) {
            if (controlPoint != null && characteristic.getUuid().equals(controlPoint.getUuid())) {
                AncsMessages.GetAttributesRequest parsed = null;

                try {
                    // Example: 00 07 00 00 00 01 20 00 05 parses as uid 7, attribute 1 with length
                    // 32, and attribute 5 with length 0.
                    final ByteBuffer bb = ByteBuffer.wrap(charWriteRequest.value);
                    bb.order(ByteOrder.LITTLE_ENDIAN);

                    // Any first byte other than 0 leaves parsed null, which is answered with 160.
                    if (bb.get() == 0) {
                        final int notificationUid = bb.getInt();

                        final List<NotificationAttribute> attributes = new ArrayList<>();
                        while (bb.hasRemaining()) {
                            // The loop reads until the value ends; an id 1, 2 or 3 without two
                            // length bytes after it throws BufferUnderflowException and is
                            // answered with 161.
                            final int commandId = bb.get();
                            // only attributes 1, 2 and 3 carry a length
                            final short length = commandId == 1
                                    || commandId == 2
                                    || commandId == 3
                                    ? bb.getShort() : 0;
                            attributes.add(new NotificationAttribute((byte) commandId, length));
                        }
                        parsed = new AncsMessages.GetAttributesRequest(notificationUid, attributes);
                    }
                } catch (BufferUnderflowException e) {
                    respondToWrite(charWriteRequest, 161);
                    return;
                }

                if (parsed == null) {
                    respondToWrite(charWriteRequest, 160);
                    return;
                }

                final AncsNotification requestedNotification = findNotificationById(parsed.notificationUid);

                if (requestedNotification == null) {
                    respondToWrite(charWriteRequest, 162);
                } else {
                    // The write is acknowledged with success, echoing its value, before the data
                    // source notification is sent.
                    gattServer.sendData(charWriteRequest.requestId, BluetoothGatt.GATT_SUCCESS, charWriteRequest.value);
                    // fillRequest sets values on the parsed attributes, and toBytes serializes
                    // them together with their uid.
                    requestedNotification.fillRequest(parsed);
                    final byte[] data = parsed.toBytes();
                    gattServer.notifyCharacteristic(dataSource, data)
                            .done(new DoneCallback<Integer>() {
                                @Override
                                public void onDone(Integer result) {
                                }
                            })
                            .fail(new FailCallback<Throwable>() {
                                @Override
                                public void onFail(Throwable result) {
                                }
                            });
                }
            } else {
                // Writes to any other characteristic of this service are refused with
                // GATT_FAILURE.
                respondToWrite(charWriteRequest, BluetoothGatt.GATT_FAILURE);
            }
        }
    }

    /**
     * Stores descriptor values written by this client's device. For the notification source,
     * subscription turns on only when the first byte matches the first byte of
     * ENABLE_NOTIFICATION_VALUE; an empty value or any other first byte turns it off. The data
     * source descriptor is stored without any state being tracked.
     */
    @Subscribe
    public void onDescriptorWriteRequest(DescriptorWriteRequestEvent descWriteRequest) {
        if (!descWriteRequest.device.equals(device)) {
            return;
        }

        // A descriptor not attached to a characteristic is ignored without a response.
        final BluetoothGattCharacteristic characteristic = descWriteRequest.descriptor.getCharacteristic();
        if (characteristic == null) {
            return;
        }

        if (service != null && characteristic.getService().getUuid().equals(service.getUuid())) {

            if (notificationSource != null && characteristic.getUuid().equals(notificationSource.getUuid())) {
                final byte[] data = descWriteRequest.value;
                descWriteRequest.descriptor.setValue(data);
                notificationsSubscribed = data.length > 0 && data[0] == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0];
                respondToDescriptorWrite(descWriteRequest, BluetoothGatt.GATT_SUCCESS);
            } else if (dataSource != null && characteristic.getUuid().equals(dataSource.getUuid())) {
                final byte[] data = descWriteRequest.value;
                descWriteRequest.descriptor.setValue(data);
                respondToDescriptorWrite(descWriteRequest, BluetoothGatt.GATT_SUCCESS);
            } else {
                respondToDescriptorWrite(descWriteRequest, BluetoothGatt.GATT_FAILURE);
            }
        }
    }

    /**
     * Sends the status only when the request asked for a response, echoing the written value back.
     */
    private void respondToWrite(CharacteristicWriteRequestEvent evt, int status) {
        if (evt.responseNeeded) {
            gattServer.sendData(evt.requestId, status, evt.value);
        }
    }

    /**
     * Same rule as respondToWrite, applied to descriptor writes.
     */
    private void respondToDescriptorWrite(DescriptorWriteRequestEvent evt, int status) {
        if (evt.responseNeeded) {
            gattServer.sendData(evt.requestId, status, evt.value);
        }
    }
}
