package com.selrozo.movescount.manager.sdsmanager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selrozo.komposti.SDSInternalDelegate;
import com.selrozo.komposti.SDSInternalWrapper;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.sdsmanager.model.SdsCallback;
import com.selrozo.movescount.manager.sdsmanager.model.SdsConnectedDevice;
import com.selrozo.movescount.manager.sdsmanager.model.SdsDeviceInfo;
import com.selrozo.movescount.manager.sdsmanager.model.SdsEvent;
import com.selrozo.movescount.manager.sdsmanager.model.SdsHeader;
import com.selrozo.movescount.model.UserDevice;
import com.selrozo.movescount.model.device.Device;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.util.DeviceSerialUtils;
import com.selrozo.movescount.util.wakelock.WakeLockService;
import com.selrozo.movescount.util.workqueue.QueueOperation;
import com.selrozo.movescount.util.workqueue.WorkQueue;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

import retrofit2.Response;
import rx.Single;
import rx.functions.Func1;

/**
 * Talks to whiteboard (NG) watches through the native SDS service. Requests run one at a time on
 * the work queue: each is handed to SDSInternalWrapper and completes when the service answers
 * through SDSInternalCallback with the same endpoint. Resources can also be subscribed through the
 * event listener; their notifications arrive through the same callback and keep the watch state
 * (connection, sync phase, unsynced log count) up to date.
 */
public class SdsManager implements SDSInternalDelegate {

    private static final String TAG = SdsManager.class.getSimpleName();

    /** How long one request may wait for its answer. */
    static final long SDS_REQUEST_TIMEOUT_MS = 30000;

    /** POST {"Uri": resource} here subscribes to notifications of the resource. */
    static final String URI_EVENT_LISTENER = "selrozo://MDS/EventListener";
    /** Notifications carry a connected or disconnected device, see SdsConnectedDevice. */
    static final String URI_CONNECTED_DEVICES = "selrozo://MDS/ConnectedDevices";
    /** Notifications carry the watch's sync phase as a WatchState.SyncState value. */
    static final String URI_SYNC_STATE = "selrozo://%s/Sync/State";
    /** Notifications carry the number of logs the watch has not synced yet. */
    static final String URI_UNSYNCED_LOGS = "selrozo://%s/Sync/UnsyncedLogsCount";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Context context;
    private final Gson gson;
    private final SDSInternalWrapper sdsWrapper;
    private final DeviceServiceCallbacks sdsListener;
    private final WatchStateStore watchStateStore;
    private final RequestHelper requestHelper;
    private final MovescountService movescountService;
    private final WakeLockService wakeLockService;
    private final WorkQueue workQueue;

    private final AtomicInteger nextTaskId = new AtomicInteger(1);
    /** Handlers of subscribed resources, by resource URI. */
    private final Map<String, NotificationHandler> subscriptions = new ConcurrentHashMap<>();
    /** The request waiting for its answer; the work queue runs one at a time. */
    private volatile SdsRequestOperation pendingRequest;
    /** Advertised name of the watch being connected; connection notifications do not carry it. */
    private volatile String monitoredDeviceName;
    /** Held while a watch reports a sync in progress. */
    private WakeLockService.WakeLockHandle syncWakeLock;

    public SdsManager(Context context, Gson gson, SDSInternalWrapper sdsWrapper, DeviceServiceCallbacks sdsListener,
                      WatchStateStore watchStateStore, RequestHelper requestHelper, MovescountService movescountService,
                      WakeLockService wakeLockService, WorkQueue workQueue) {
        this.context = context;
        this.gson = gson;
        this.sdsWrapper = sdsWrapper;
        this.sdsListener = sdsListener;
        this.watchStateStore = watchStateStore;
        this.requestHelper = requestHelper;
        this.movescountService = movescountService;
        this.wakeLockService = wakeLockService;
        this.workQueue = workQueue;
    }

    /**
     * Starts the SDS service with the app's files folder for data and configuration.
     */
    public void initialize() {
        String folderPath = context.getFilesDir().getPath();
        sdsWrapper.setPaths(folderPath, folderPath);
        sdsWrapper.setDelegate(this);
        sdsWrapper.startService("YOUR_KOMPOSTI_SERVICE_KEY", SDSInternalWrapper.ServiceType.Production);
    }

    /**
     * Subscribes to device connections, so the whiteboard reports watches that connect from now
     * on.
     */
    public void wakeupWhiteboard() {
        subscribe(URI_CONNECTED_DEVICES, new ConnectedDevicesHandler()).subscribe(rx.functions.Actions.empty(),
                logError("Device connection monitoring failed"));
    }

    /**
     * Remembers the name of the watch being connected and makes sure device connections are
     * monitored, so its connection is reported under that name.
     */
    public void monitorDeviceConnections(String name) {
        monitoredDeviceName = name;
        if (!subscriptions.containsKey(URI_CONNECTED_DEVICES)) {
            wakeupWhiteboard();
        }
    }

    /** Follows the watch's sync phase into WatchStateStore. */
    public Single<Void> monitorSyncEvents(String serial) {
        return subscribe(String.format(URI_SYNC_STATE, serial), new SyncStateHandler());
    }

    /** Follows the watch's count of unsynced logs into WatchStateStore. */
    public Single<Void> monitorLogSyncProgress(String serial) {
        return subscribe(String.format(URI_UNSYNCED_LOGS, serial), new UnsyncedLogsHandler());
    }

    /**
     * Posts the device to the backend. A conflict (409) means the backend knows it already.
     */
    public void registerDeviceToBackend(final Device device) {
        requestHelper.request(movescountService.postUserDevice(new UserDevice(device)))
                .done(new DoneCallback<Response<Void>>() {
                    @Override
                    public void onDone(Response<Void> result) {
                        new StringBuilder("Device registered to backend: ").append(device);
                    }
                })
                .fail(new FailCallback<NetworkError>() {
                    @Override
                    public void onFail(NetworkError error) {
                        if (error.statusCode != 409) {
                            new StringBuilder("Device registration failed: ").append(error.statusCode);
                        }
                    }
                });
    }

    /**
     * Parses a response body; a body that is not valid JSON for the type gives null.
     */
    public <T> T parseData(String data, Class<T> type) {
        try {
            return gson.fromJson(data, type);
        } catch (JsonParseException e) {
            new StringBuilder("Unable to parse SDS data: ").append(e.getMessage());
            return null;
        }
    }

    public Single<SdsCallback> callSdsEnsureSuccess(SdsEvent.Method method, String uri) {
        return callSdsEnsureSuccess(method, uri, "");
    }

    /**
     * Sends the request and yields the answer; an answer whose status is not 2xx becomes an
     * SdsException.
     */
    public Single<SdsCallback> callSdsEnsureSuccess(SdsEvent.Method method, String uri, String body) {
        return callSds(new SdsEvent(method, uri, body)).map(new Func1<SdsCallback, SdsCallback>() {
            @Override
            public SdsCallback call(SdsCallback callback) {
                if (!callback.getHeader().isSuccess()) {
                    throw new SdsException(callback.getHeader().getStatus(), uri);
                }
                return callback;
            }
        });
    }

    private Single<SdsCallback> callSds(SdsEvent event) {
        SdsRequestOperation operation = new SdsRequestOperation(event);
        operation.setTimeout(SDS_REQUEST_TIMEOUT_MS);
        return workQueue.addSingle(operation);
    }

    private Single<Void> subscribe(final String resourceUri, final NotificationHandler handler) {
        JsonObject body = new JsonObject();
        body.addProperty("Uri", resourceUri);
        return callSdsEnsureSuccess(SdsEvent.Method.POST, URI_EVENT_LISTENER, body.toString())
                .map(new Func1<SdsCallback, Void>() {
                    @Override
                    public Void call(SdsCallback callback) {
                        subscriptions.put(resourceUri, handler);
                        return null;
                    }
                });
    }

    /**
     * Called by the native service with the answer to a request, or with a notification of a
     * subscribed resource.
     */
    @Override
    public void SDSInternalCallback(int cmdCode, int status, String finalEndpoint, byte[] sdsData) {
        String body = sdsData != null ? new String(sdsData, UTF_8) : "";
        SdsRequestOperation request = pendingRequest;
        if (request != null && request.event.getUri().equals(finalEndpoint)) {
            pendingRequest = null;
            request.complete(new SdsCallback(request.taskId, cmdCode, new SdsHeader(status, finalEndpoint), body));
            return;
        }
        NotificationHandler handler = finalEndpoint != null ? subscriptions.get(finalEndpoint) : null;
        if (handler != null) {
            try {
                handler.onNotification(body);
            } catch (RuntimeException e) {
                new StringBuilder("Unable to handle SDS notification of ").append(finalEndpoint).append(": ").append(e);
            }
        } else {
            new StringBuilder("Unexpected SDS callback for ").append(finalEndpoint).append(", status ").append(status);
        }
    }

    private rx.functions.Action1<Throwable> logError(final String message) {
        return new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                new StringBuilder(message).append(": ").append(throwable);
            }
        };
    }

    /** Reads the "Content" value of a notification body, or null when there is none. */
    private JsonElement content(String body) {
        JsonElement element = new JsonParser().parse(body);
        if (element.isJsonObject() && element.getAsJsonObject().has("Content")) {
            return element.getAsJsonObject().get("Content");
        }
        return null;
    }

    private synchronized void setSyncWakeLock(boolean held) {
        if (held && syncWakeLock == null) {
            syncWakeLock = wakeLockService.requestWakelock();
        } else if (!held && syncWakeLock != null) {
            syncWakeLock.release();
            syncWakeLock = null;
        }
    }

    /** An SDS answer whose status is not 2xx. */
    public static class SdsException extends RuntimeException {
        public final int status;

        public SdsException(int status, String uri) {
            super("SDS request to " + uri + " failed with status " + status);
            this.status = status;
        }
    }

    private interface NotificationHandler {
        void onNotification(String body);
    }

    private final class ConnectedDevicesHandler implements NotificationHandler {
        @Override
        public void onNotification(String body) {
            SdsConnectedDevice device = parseData(body, SdsConnectedDevice.class);
            if (device == null || device.getSerial() == null) {
                return;
            }
            if (device.isConnected()) {
                SdsDeviceInfo info = device.getDeviceInfo();
                String name = monitoredDeviceName;
                if (name == null && info != null) {
                    name = info.getProductName();
                }
                sdsListener.notifyConnected(name, device.getSerial(),
                        info != null ? info.getFirmwareVersion() : null,
                        name != null ? DeviceSerialUtils.getVisibleSerial(name) : null,
                        info != null ? info.getVariant() : null);
            } else {
                String address = device.getConnection() != null ? device.getConnection().getUuid() : null;
                setSyncWakeLock(false);
                sdsListener.deviceDisconnected(address, device.getSerial());
            }
        }
    }

    private final class SyncStateHandler implements NotificationHandler {
        @Override
        public void onNotification(String body) {
            JsonElement value = content(body);
            WatchState.SyncState syncState = value != null ? WatchState.SyncState.fromValue(value.getAsInt()) : null;
            if (syncState != null) {
                watchStateStore.setSyncState(syncState);
                setSyncWakeLock(syncState != WatchState.SyncState.NOT_SYNCING);
            }
        }
    }

    private final class UnsyncedLogsHandler implements NotificationHandler {
        @Override
        public void onNotification(String body) {
            JsonElement value = content(body);
            if (value != null) {
                watchStateStore.setUnsyncedLogsCount(value.getAsInt());
            }
        }
    }

    /**
     * Hands one request to the native service. A result code other than OK fails the request at
     * once; otherwise it waits for SDSInternalCallback.
     */
    private final class SdsRequestOperation extends QueueOperation<SdsCallback> {
        final SdsEvent event;
        final int taskId;

        SdsRequestOperation(SdsEvent event) {
            this.event = event;
            this.taskId = nextTaskId.getAndIncrement();
        }

        @Override
        protected void protectedRun() throws Throwable {
            pendingRequest = this;
            int result;
            switch (event.getMethod()) {
                case GET:
                    result = sdsWrapper.get(event.getUri(), event.getBody());
                    break;
                case PUT:
                    result = sdsWrapper.put(event.getUri(), event.getBody());
                    break;
                case POST:
                    result = sdsWrapper.post(event.getUri(), event.getBody());
                    break;
                default:
                    result = sdsWrapper.del(event.getUri(), event.getBody());
                    break;
            }
            if (result != SDSInternalWrapper.SyncResultCode.SYNC_RESULT_OK.getValue()) {
                if (pendingRequest == this) {
                    pendingRequest = null;
                }
                SDSInternalWrapper.SyncResultCode code = SDSInternalWrapper.SyncResultCode.fromInteger(result);
                onError(new IllegalStateException("SDS " + event + " not sent: " + (code != null ? code : result)));
            }
        }

        void complete(SdsCallback callback) {
            onCompleted(callback);
        }

        @Override
        protected void onStop() {
            if (pendingRequest == this) {
                pendingRequest = null;
            }
            super.onStop();
        }
    }
}
