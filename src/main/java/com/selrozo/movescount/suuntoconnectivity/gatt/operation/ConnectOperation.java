/*
 * Opens a GATT connection to the device and completes with the resulting BluetoothGatt once a
 * connection-state event reports it connected. protectedRun holds the lock and tries the
 * hidden-API path first when autoConnect is set, then falls back to connectGatt, which is forced
 * onto the LE transport on API 23 and above. The gatt is kept in the inherited AtomicReference,
 * and onError empties and closes it. handleGattEvent completes on a successful connected event and
 * fails on an unsuccessful one. After a disconnected event it fails two seconds later, through a
 * main-looper handler that onStop clears. With autoConnect, the queue is released right after the
 * connect call.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.selrozo.movescount.suuntoconnectivity.gattevent.ConnectionStateEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.GattEvent;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattConnectException;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattWrappedException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ConnectOperation extends GattOperation<BluetoothGatt> {

    private static final String TAG = ConnectOperation.class.getSimpleName();

    /**
     * Held for the whole connect block of protectedRun. onError and handleGattEvent also take it,
     * so they wait until the new gatt is stored before they read or clear it.
     */
    private final Object lock  = new Object();
    private final BluetoothGattCallback callback;
    private final Context context;
    private final boolean autoConnect;
    private final Handler handler;

    public ConnectOperation(Context context, BluetoothDevice device, BluetoothGattCallback callback,
                            boolean autoConnect) {
        super(device);
        this.context = context;
        this.callback = callback;
        this.autoConnect = autoConnect;
        // Main-looper handler used only for the delayed failure after a disconnect; onStop removes
        // every callback and message from it.
        handler = new Handler(Looper.getMainLooper());

        setTimeout(0);
    }

    @Override
    protected void protectedRun() throws Throwable {
        super.protectedRun();
        synchronized (lock) {
            BluetoothGatt gatt = null;
            // The reflective path is tried only for autoConnect. It returns null on any failure,
            // which drops through to the public connectGatt calls below.
            if (autoConnect) {
                gatt = createGattReflectively();
            }
            if (gatt == null) {
                // The connectGatt overload with a transport argument is used from API 23 (M) on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = device.connectGatt(context, autoConnect, callback
                            , BluetoothDevice.TRANSPORT_LE);
                } else {
                    gatt = device.connectGatt(context, autoConnect, callback);
                }
            }
            if (gatt == null) {
                onError(new GattConnectException());
            } else {
                this.gatt.set(gatt);
                if (autoConnect) {
                    /* Auto-connect: let the queue go on without waiting for the connection */
                    releaseQueue();
                }
            }
        }
    }

    @Override
    protected void onError(Throwable tr) {
        // Takes the gatt out under the lock, so a second onError finds null and the gatt is closed
        // at most once. This covers, for example, an unsuccessful connected event followed by the
        // delayed disconnect failure.
        final BluetoothGatt gatt;
        synchronized (lock) {
            gatt = this.gatt.getAndSet(null);
        }
        if (gatt != null) {
            gatt.close();
        }
        super.onError(tr);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected final void handleGattEvent(GattEvent event) {
        super.handleGattEvent(event);
        if (event instanceof ConnectionStateEvent) {
            ConnectionStateEvent stateEvent = (ConnectionStateEvent) event;
            // Only STATE_CONNECTED and STATE_DISCONNECTED are acted on; other states are ignored.
            if (stateEvent.newState == BluetoothProfile.STATE_CONNECTED) {
                if (stateEvent.status == BluetoothGatt.GATT_SUCCESS) {
                    final BluetoothGatt gatt;
                    synchronized (lock) {
                        gatt = this.gatt.get();
                    }
                    // The gatt is read under the lock; if onError has already cleared it, this
                    // completes with null.
                    onCompleted(gatt);
                } else {
                    onError(new GattWrappedException());
                }
            } else if (stateEvent.newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The failure is raised 2000 ms after the disconnected event rather than at once.
                // onStop removes this pending callback, so a stop within that window keeps it from
                // firing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onError(new GattWrappedException());
                    }
                }, 2000);
            }
        }
    }

    /* Creates and connects a BluetoothGatt through hidden framework APIs; null on any failure */
    private BluetoothGatt createGattReflectively() {
        BluetoothGatt gatt = null;
        try {
            /* Get Bluetooth Gatt instance */
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Each lookup yields null when the one before it did, for example when there is no
            // adapter. service then stays null, and the method returns null without creating
            // anything.
            final Object manager = adapter == null ? null
                    : findDeclaredMethod(adapter.getClass(), "getBluetoothManager").invoke(adapter);
            final Object service = manager == null ? null
                    : findDeclaredMethod(manager.getClass(), "getBluetoothGatt").invoke(manager);
            if (service != null) {
                /* Create gatt object */
                final BluetoothDevice device = this.device;
                // Takes the first declared constructor and chooses arguments by its parameter
                // count. Four parameters get the context, service, device and TRANSPORT_LE; any
                // other count gets only the first three.
                final Constructor<?> constructor =
                        BluetoothGatt.class.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                if (constructor.getParameterTypes().length == 4) {
                    gatt = (BluetoothGatt) constructor.newInstance(this.context, service,
                            device, BluetoothDevice.TRANSPORT_LE);
                } else {
                    gatt = (BluetoothGatt) constructor.newInstance(this.context, service, device);
                }
                if (gatt != null) {
                    final boolean autoConnect = this.autoConnect;
                    // The hidden mAutoConnect field is set from this operation's flag before
                    // connect is called.
                    final Field mAutoConnect = gatt.getClass().getDeclaredField("mAutoConnect");
                    mAutoConnect.setAccessible(true);
                    mAutoConnect.setBoolean(gatt, autoConnect);
                    /* Connect to device, close gatt on failure */
                    final Method connect = gatt.getClass().getDeclaredMethod("connect",
                            new Class[]{Boolean.class, BluetoothGattCallback.class});
                    connect.setAccessible(true);
                    // connect is called with a literal true and the callback. A false result
                    // closes the new gatt and returns null, so protectedRun falls back to
                    // connectGatt.
                    if (!(boolean) connect.invoke(gatt, true, this.callback)) {
                        gatt.close();
                        gatt = null;
                    }
                }
            }
        } catch (NoSuchMethodException |
                 IllegalAccessException |
                 IllegalArgumentException |
                 InvocationTargetException |
                 InstantiationException |
                 NoSuchFieldException exception) {
            // Any of the listed reflection failures closes a gatt that was already built and
            // returns null, which again leads protectedRun to the public API.
            if (gatt != null) {
                gatt.close();
            }
            gatt = null;
        }
        return gatt;
    }

    /**
     * Looks up a no-argument method declared on the given class itself, not an inherited one, and
     * makes it accessible. If no such method exists, it throws NoSuchMethodException.
     */
    private static Method findDeclaredMethod(Class<?> from, String name)
            throws NoSuchMethodException {
        final Method method = from.getDeclaredMethod(name);
        method.setAccessible(true);
        return method;
    }
}
