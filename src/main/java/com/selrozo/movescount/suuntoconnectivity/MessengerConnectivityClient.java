/*
 * Talks to SelrozoConnectivityService across a Messenger link. The constructor binds the service,
 * and onServiceConnected registers replyMessenger by sending code 0, then settles the promise that
 * start() returns. Each request method calls sendRequest, which tags the Bundle with a fresh id
 * and parks a deferred in pendingRequests. IncomingMessageHandler then resolves that deferred from
 * the reply, or forwards events to a listener through callbackHandler. On disconnect, all parked
 * deferreds are rejected. pendingRequests is the state shared across threads, and every access to
 * it synchronizes on the map itself.
 */
package com.selrozo.movescount.suuntoconnectivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.jdeferred.DoneFilter;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Client side of a Messenger link to SelrozoConnectivityService. Each call sends a Message whose
 * what is the request code. A reply with what 10 and the same "id" resolves the matching promise.
 * Any other incoming code is a device event passed to a listener.
 */
public class MessengerConnectivityClient implements DeviceConnectivity {
    private static final String TAG = MessengerConnectivityClient.class.getSimpleName();

    private final Context context;
    /**
     * Settled at most once, in onServiceConnected, and start() hands out this same object, so
     * every caller sees one outcome; a later disconnect does not reset it.
     */
    private DeferredObject<Void, Void, Void> connectedPromise = new DeferredObject<>();
    /**
     * Null until the service is bound and again after onServiceDisconnected; held atomically
     * because it is set from the ServiceConnection callbacks and read by whichever thread calls
     * sendRequest.
     */
    private final AtomicReference<Messenger> serviceMessenger;
    /**
     * Passed as replyTo, so the service's replies and events arrive on the incoming-message
     * thread, not the caller's.
     */
    private final Messenger replyMessenger;
    private DeviceHandleListener primaryListener;
    private DeviceHandleListener secondaryListener;
    /**
     * Runs listener callbacks on their own thread, so a slow listener does not hold up reply
     * handling on the incoming thread.
     */
    private final Handler callbackHandler;
    /**
     * Maps request id to the deferred awaiting its reply; an entry is removed on reply, on send
     * failure, or when the service disconnects.
     */
    private final SparseArray<DeferredObject<Bundle, Void, Void>> pendingRequests;
    /**
     * Starts at 0, so the first request gets id 0, the next 1, and so on; ids wrap to negative
     * values past Integer.MAX_VALUE.
     */
    private final AtomicInteger requestCounter;
    private final MessengerServiceConnection connection;

    @Override
    public final void addListener(DeviceHandleListener listener) {
        primaryListener = listener;
    }

    @Override
    public final void removeListener(DeviceHandleListener listener) {
        secondaryListener = listener;
    }

    @Override
    public final Promise<Void, Void, Void> start() {
        return connectedPromise;
    }

    @Override
    public final Promise<Boolean, Void, Void> isServicing() {
        // Code 11; Bundle.getBoolean yields false if the reply lacks "result_boolean".
        return sendRequest(11).then(new DoneFilter<Bundle, Boolean>() {
            @Override
            public Boolean filterDone(Bundle result) {
                return result.getBoolean("result_boolean");
            }
        });
    }

    @Override
    public final Promise<ArrayList<DeviceHandle>, Void, Void> getConnectedHandles() {
        return sendRequest(12).then(new DoneFilter<Bundle, ArrayList<DeviceHandle>>() {
            @Override
            public ArrayList<DeviceHandle> filterDone(Bundle result) {
                // Returns null if the reply has no "handle" list.
                return result.getParcelableArrayList("handle");
            }
        });
    }

    @Override
    public final Promise<Boolean, Void, Void> isConnected(final DeviceHandle handle) {
        final Bundle params = new Bundle();
        params.putParcelable("handle", handle);
        return sendRequest(13, params).then(new DoneFilter<Bundle, Boolean>() {
            @Override
            public Boolean filterDone(Bundle result) {
                return result.getBoolean("result_boolean");
            }
        });
    }

    @Override
    public final Promise<String, Void, Void> getPeripheralId(final DeviceHandle handle) {
        final Bundle params = new Bundle();
        params.putParcelable("handle", handle);
        return sendRequest(14, params).then(new DoneFilter<Bundle, String>() {
            @Override
            public String filterDone(Bundle result) {
                return result.getString("device_address");
            }
        });
    }

    @Override
    public final Promise<String, Void, Void> getPeripheralName(final DeviceHandle handle) {
        final Bundle params = new Bundle();
        params.putParcelable("handle", handle);
        return sendRequest(15, params).then(new DoneFilter<Bundle, String>() {
            @Override
            public String filterDone(Bundle result) {
                return result.getString("device_name");
            }
        });
    }

    @Override
    public final Promise<Integer, Void, Void> connect(final DeviceInfo deviceInfo) {
        final Bundle params = new Bundle();
        params.putParcelable("device_info", deviceInfo);
        return sendRequest(16, params).then(new DoneFilter<Bundle, Integer>() {
            @Override
            public Integer filterDone(Bundle result) {
                return result.getInt("result_integer");
            }
        });
    }

    @Override
    public final Promise<Integer, Void, Void> connectDevice(final DeviceHandle handle) {
        final Bundle params = new Bundle();
        params.putParcelable("handle", handle);
        return sendRequest(17, params).then(new DoneFilter<Bundle, Integer>() {
            @Override
            public Integer filterDone(Bundle result) {
                return result.getInt("result_integer");
            }
        });
    }
    
    @Override
    public final Promise<Integer, Void, Void> disconnect(final String deviceAddress) {
        final Bundle params = new Bundle();
        params.putString("device_address", deviceAddress);
        return sendRequest(18, params).then(new DoneFilter<Bundle, Integer>() {
            @Override
            public Integer filterDone(Bundle result) {
                return result.getInt("result_integer");
            }
        });
    }
    
    @Override
    public final Promise<Integer, Void, Void> disconnectDevice(final DeviceHandle handle) {
        final Bundle params = new Bundle();
        params.putParcelable("handle", handle);
        return sendRequest(19, params).then(new DoneFilter<Bundle, Integer>() {
            @Override
            public Integer filterDone(Bundle result) {
                return result.getInt("result_integer");
            }
        });
    }
    
    @Override
    public final Promise<Integer, Void, Void> startDataNotify(final DeviceHandle handle) {
        final Bundle params = new Bundle();
        params.putParcelable("handle", handle);
        return sendRequest(20, params).then(new DoneFilter<Bundle, Integer>() {
            @Override
            public Integer filterDone(Bundle result) {
                return result.getInt("result_integer");
            }
        });
    }

    @Override
    public final Promise<Integer, Void, Void> write(final DeviceHandle handle, final byte[] data) {
        final Bundle params = new Bundle();
        params.putParcelable("handle", handle);
        params.putByteArray("data", data);
        return sendRequest(21, params).then(new DoneFilter<Bundle, Integer>() {
            @Override
            public Integer filterDone(Bundle result) {
                return result.getInt("result_integer");
            }
        });
    }

    @Override
    public final Promise<byte[], Void, Void> getData(final DeviceHandle handle) {
        final Bundle params = new Bundle();
        params.putParcelable("handle", handle);
        return sendRequest(22, params).then(new DoneFilter<Bundle, byte[]>() {
            @Override
            public byte[] filterDone(Bundle result) {
                return result.getByteArray("data");
            }
        });
    }

    /**
     * The incoming thread receives replies and events, and the callback thread runs listener
     * methods. BIND_AUTO_CREATE creates the service if needed, and the bind result arrives later
     * through MessengerServiceConnection.
     */
    public MessengerConnectivityClient(final Context context) {
        this.context = context;

        final HandlerThread incomingMessagesThread = new HandlerThread("SelrozoConnectivityIncomingHandler");
        incomingMessagesThread.start();

        // Must exist before bindService, because onServiceConnected sends it as replyTo.
        this.replyMessenger = new Messenger(new IncomingMessageHandler(incomingMessagesThread.getLooper()));

        final HandlerThread callbackThread = new HandlerThread("SelrozoConnectivityListenerHandler");
        callbackThread.start();
        this.callbackHandler = new Handler(callbackThread.getLooper());

        this.serviceMessenger = new AtomicReference<>();
        this.pendingRequests = new SparseArray<>();
        this.requestCounter = new AtomicInteger();
        this.connection = new MessengerServiceConnection();

        final Intent intent = new Intent(context, SelrozoConnectivityService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Rejects with null at once if the service is not bound. Otherwise it appends the deferred
     * under the lock before sending, and the reply handler needs the same lock, so even an instant
     * reply finds its entry. For example, the third request gets id 2, is stored at key 2, and
     * resolves when a code-10 reply carries "id" 2.
     */
    private Promise<Bundle, Void, Void> sendRequest(final int request, final Bundle params) {
        final DeferredObject<Bundle, Void, Void> deferred = new DeferredObject<>();

        final Messenger serviceMessenger = this.serviceMessenger.get();
        if (serviceMessenger != null) {
            final int requestId = requestCounter.getAndIncrement();
            final Message message = Message.obtain(null, request);

            // Writes into the caller's Bundle, overwriting any "id" it already held.
            params.putInt("id", requestId);
            message.setData(params);
            message.replyTo = replyMessenger;

            synchronized (pendingRequests) {
                pendingRequests.append(requestId, deferred);

                try {
                    serviceMessenger.send(message);
                } catch (RemoteException e) {
                    // Dropped so a failed send leaves no entry that could later match a stray
                    // reply or be rejected twice.
                    pendingRequests.remove(requestId);

                    deferred.reject(null);
                }
            }
        } else {
            deferred.reject(null);
        }

        return deferred;
    }

    private Promise<Bundle, Void, Void> sendRequest(final int request) {
        return sendRequest(request, new Bundle());
    }

    private final class MessengerServiceConnection implements ServiceConnection {
        @Override
        public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            final Messenger serviceMessenger = new Messenger(iBinder);
            MessengerConnectivityClient.this.serviceMessenger.set(serviceMessenger);
            try {
                // Code 0 carries only replyTo, which tells the service where to send events.
                final Message message = Message.obtain(null, 0);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);

                if (connectedPromise.isPending()) {
                    connectedPromise.resolve(null);
                }
            } catch (RemoteException e) {
                if (connectedPromise.isPending()) {
                  connectedPromise.reject(null);
                }
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName componentName) {
            serviceMessenger.set(null);

            final List<DeferredObject<Bundle, Void, Void>> requests = new ArrayList<>();
            synchronized (pendingRequests) {
                // Walks the map by index: keyAt(i) gives the id, and get returns its deferred.
                for (int i = 0; i < pendingRequests.size(); i++) {
                    final int key = pendingRequests.keyAt(i);
                    requests.add(pendingRequests.get(key));
                }
                pendingRequests.clear();
            }

            for (final DeferredObject<Bundle, Void, Void> deferred : requests) {
                if (deferred.isPending()) {
                    deferred.reject(null);
                }
            }
        }
    }

    private final class IncomingMessageHandler extends Handler {
        public IncomingMessageHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(final Message msg) {
            final Bundle data = msg.getData();
            // The app's class loader is needed to unparcel DeviceHandle and other app Parcelables
            // from the Bundle.
            data.setClassLoader(context.getClassLoader());

            if (msg.what == 10) {
                // A reply without "id" reads as 0 and so matches request 0; lookup and removal
                // share one lock, so each reply resolves at most one deferred.
                final int requestId = data.getInt("id");
                DeferredObject<Bundle, Void, Void> deferred;
                synchronized (pendingRequests) {
                    deferred = pendingRequests.get(requestId);
                    pendingRequests.remove(requestId);
                }
                // An unknown id, or one already rejected by disconnect, is ignored.
                if (deferred != null && deferred.isPending()) {
                    deferred.resolve(data);
                }
            } else {
                // An event with no handle gets a null listener, so its case posts nothing.
                final DeviceHandle handle = data.getParcelable("handle");

                // connected handles go to the primary listener, the rest to the secondary one
                final DeviceHandleListener listener;
                if (handle != null) {
                    listener = handle.connected ? primaryListener : secondaryListener;
                } else {
                    listener = null;
                }

                switch (msg.what) {
                    case 30:
                        if (listener != null) {
                            // All callbacks go to one looper thread, so listeners see events in
                            // the order they arrived.
                            callbackHandler.post(new Runnable() { @Override public void run() {
                                listener.onConnected(handle);
                            } });
                        }
                        break;

                    case 31:
                        if (listener != null) {
                            callbackHandler.post(new Runnable() { @Override public void run() {
                                listener.onDisconnected(handle);
                            } });
                        }
                        break;

                    case 32:
                        if (listener != null) {
                            callbackHandler.post(new Runnable() { @Override public void run() {
                                listener.onDataReceived(handle);
                            } });
                        }
                        break;

                    case 33:
                        if (listener != null) {
                            callbackHandler.post(new Runnable() { @Override public void run() {
                                listener.onStateChanged(handle);
                            } });
                        }
                        break;

                    default:
                        // Unknown codes fall through to Handler's default handleMessage, which
                        // does nothing.
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }
}
