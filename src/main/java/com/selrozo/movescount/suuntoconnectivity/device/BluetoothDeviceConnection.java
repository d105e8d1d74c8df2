/*
 * Manages one BLE link to a single selected device, using subclass hooks to delay, connect, close
 * and release. connect builds a jdeferred promise chain: it waits for any pending close and for
 * the reconnect delay, calls connectWith, bonds if required, and then sets connected. Any failure
 * in that chain closes the link quietly and rejects with the original error. disconnectAsync
 * closes the link and records lastDisconnectTime, which the next connect reads to space its
 * attempts. Monitor events update bonded and can trigger disconnects or reconnects, and reconnect
 * schedules a delayed retry on the main thread.
 */
package com.selrozo.movescount.suuntoconnectivity.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selrozo.movescount.diagnostics.events.BleConnectResult;
import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.codec.BondStrategy;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattConnectException;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattOperationException;
import com.selrozo.movescount.suuntoconnectivity.gatt.operation.BondOperation;

import org.greenrobot.eventbus.EventBus;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Base class for BLE device connection. This class contains logic for establishing and
 * destructing BLE connection towards single BLE device. Also this class monitors system status
 * changes (Bluetooth state & bonding state) for Bluetooth device and takes some action if
 * necessary (e.g. automatic reconnection after device disconnection).
 */
public abstract class BluetoothDeviceConnection implements DeviceConnection,
        BluetoothStateMonitor.StateListener {

    /**
     * Default wait in milliseconds between a close and the next connect attempt, and before a
     * scheduled reconnect; getReconnectDelay returns it unless overridden.
     */
    public static final long RECONNECT_DELAY_MILLIS = 2000;
    public final String className = this.getClass().getSimpleName();

    /**
     * Bluetooth system adapter.
     */
    public final BluetoothAdapter adapter;
    /**
     * Source of Bluetooth and bond state events; also handed to BondOperation during connect.
     */
    final BluetoothStateMonitor deviceRegistry;
    public final BleScanner stateListener;

    /**
     * Flag that indicates if the device is bonded after connecting. When set, losing the bond
     * disconnects the device and automatic reconnects only happen to a bonded device.
     */
    public boolean pairOnConnect;

    /**
     * Flag that indicates if the device is connected again when Bluetooth is turned on.
     */
    public boolean reconnectWhenBtOn;

    /**
     * Volatile, so a write on one thread is seen by reads on any other. It is refreshed from the
     * device's bond state at each connect start, then kept current by pairing events.
     */
    public volatile boolean bonded;
    /**
     * Set true only at the end of a successful connect chain, and set false as soon as a close
     * starts, before the close finishes.
     */
    public volatile boolean connected;
    public BluetoothDevice device;
    public BondStrategy defaultStrategy;
    /**
     * Wall-clock milliseconds at which the last close settled, whether it succeeded or failed;
     * zero until then, so the first connect never waits.
     */
    long lastDisconnectTime;
    /**
     * Non-null only while a reconnect is scheduled; package-visible so the scheduled task can
     * clear it when it runs.
     */
    Handler reconnectHandler;

    /**
     * The in-flight connect chain; a second connect while it is pending gets this same promise.
     * Cleared by disconnectAsync.
     */
    private Promise<Void, Throwable, Object> connectPromise;
    /**
     * The latest close; a connect started while it is pending runs only after it settles.
     */
    private Promise<Void, Throwable, Object> disconnectPromise;

    private final EventBus eventBus;

    public BluetoothDeviceConnection(BluetoothAdapter adapter,
                                     BluetoothStateMonitor deviceRegistry, BleScanner scanner,
                                     EventBus eventBus, boolean pairOnConnect) {
        this.adapter = adapter;
        this.deviceRegistry = deviceRegistry;
        this.stateListener = scanner;
        this.eventBus = eventBus;
        this.pairOnConnect = pairOnConnect;

        // Registers with both event sources here; disconnect removes both, so an instance gets no
        // more events after that call.
        deviceRegistry.addListener(this);
        eventBus.register(this);
    }

    @Override
    public final void disconnect() {
        // Closes first with the reconnect cancelled, then detaches from the state monitor and the
        // event bus.
        disconnectAsync(true);

        deviceRegistry.removeListener(this);
        eventBus.unregister(this);
    }

    protected abstract void release();

    /**
     * Selects the device whose address equals the argument. Returns 0 on success or when nothing
     * changes, and 3 if the adapter rejects the string. Choosing a different address first closes
     * the current link and clears device. A null or empty argument leaves no device selected and
     * still returns 0. Example: device at A, argument B valid gives a close, device set to B, and
     * 0 returned.
     */
    public final int selectDevice(String className) {
        int errorCode = 0;
        if (device == null || !device.getAddress().equals(className)) {
            if (device != null) {
                disconnectAsync(true);
                device = null;
            }

            if (!TextUtils.isEmpty(className)) {
                try {
                    // getRemoteDevice throws IllegalArgumentException for a malformed address,
                    // which leaves device null here.
                    device = adapter.getRemoteDevice(className);
                } catch (IllegalArgumentException e) {
                    errorCode = 3;
                }
            }
        }
        return errorCode;
    }

    @Override
    public final String getAddress() {
        return device != null ? device.getAddress() : null;
    }

    @Override
    public final String getName() {
        return device != null ? device.getName() : null;
    }

    /**
     * Connects the selected device using given strategy. The connection fails if no device is
     * selected, Bluetooth is off or the strategy refuses the connection. Otherwise it waits for a
     * pending disconnect and the reconnect delay, connects, and bonds the device if needed. If
     * any step fails the connection is closed.
     *
     * @see #isConnected()
     */
    public Promise<Void, Throwable, Object> connect(final BondStrategy strategy) {
        // An explicit connect replaces any scheduled reconnect.
        cancelReconnect();

        Promise<Void, Throwable, Object> promise;
        // Checks run in order. Already connected resolves at once, and a pending connect is
        // shared. After that, each missing precondition gives an already rejected promise without
        // touching the link.
        if (connected) {
            promise = new DeferredObject<Void, Throwable, Object>().resolve(null);
        } else if (connectPromise != null && connectPromise.isPending()) {
            promise = connectPromise;
        } else if (this.device == null) {
            promise = new DeferredObject<Void, Throwable, Object>()
                    .reject(new GattConnectException(
                            "Client device not set, unable to connect"));
        } else if (!adapter.isEnabled()) {
            promise = new DeferredObject<Void, Throwable, Object>()
                    .reject(new GattOperationException("Bluetooth is off, unable to connect"));
        } else if (strategy == null) {
            promise = new DeferredObject<Void, Throwable, Object>()
                    .reject(new GattConnectException(
                            "Connect strategy is null, unable to connect"));
        } else if (!strategy.needsBonding(device)) {
            promise = new DeferredObject<Void, Throwable, Object>()
                    .reject(new GattConnectException(
                            "Connect strategy canConnect returns false"));
        } else {
            connected = false;
            // Snapshot of the current bond state; it decides below whether a BondOperation runs
            // once the link is up.
            bonded = this.device.getBondState() == BluetoothDevice.BOND_BONDED;

            Promise<Void, Throwable, Object> start = new DeferredObject<Void, Throwable, Object>()
                    .resolve(null);
            // If a close is still running, the chain starts after it settles. Both pipes return
            // the already resolved start, so a failed close does not stop the connect.
            if (disconnectPromise != null && disconnectPromise.isPending()) {
                start = disconnectPromise.then(new ReturnPromiseDone(this, start),
                                               new ReturnPromiseFail(this, start));
            }

            connectPromise = start.then(new DonePipe<Void, Void, Throwable, Object>() {
                @Override
                public Promise<Void, Throwable, Object> pipeDone(Void result) {
                    // Waits for the rest of the reconnect delay since the last close. Example with
                    // the 2000 ms default: closed at T and now T+500 gives a wait of 1500; now
                    // T+2500 gives 0. The min caps the wait at one delay if the clock moved back
                    // past lastDisconnectTime.
                    long timeTillNextConnect = lastDisconnectTime + getReconnectDelay();
                    timeTillNextConnect = Math.max(
                            timeTillNextConnect - System.currentTimeMillis(),
                            0
                    );
                    timeTillNextConnect = Math.min(timeTillNextConnect, getReconnectDelay());

                    if (timeTillNextConnect > 0) {
                        return delay(timeTillNextConnect);
                    } else {
                        return new DeferredObject<Void, Throwable, Object>().resolve(null);
                    }
                }
            }).then(new DonePipe<Void, Void, Throwable, Object>() {
                @Override
                public Promise<Void, Throwable, Object> pipeDone(Void result) {
                    // Subclass hook that opens the link; a rejection here skips the later steps
                    // and reaches FailRecovery.
                    return connectWith(strategy);
                }
            }).then(new DonePipe<Void, Void, Throwable, Object>() {
                @Override
                public Promise<Void, Throwable, Object> pipeDone(Void result) {
                    Promise<Void, Throwable, Object> promise;
                    // Bonds only when pairOnConnect is set and bonded is still false. bonded was
                    // either read at start or set meanwhile by a DEVICE_PAIRED event.
                    if (pairOnConnect && !bonded) {
                        // The bond's promise is taken before run, so its result joins the chain; a
                        // rejected bond rejects the whole connect.
                        BondOperation op = new BondOperation(device, deviceRegistry);
                        op.setTimeout(30000);
                        promise = op.toPromise();
                        op.run();
                    } else {
                        promise = new DeferredObject<Void, Throwable, Object>().resolve(null);
                    }
                    return promise;
                }
            }).then(new DonePipe<Void, Void, Throwable, Object>() {
                // The fail pipe on this last step receives a rejection from any earlier step,
                // because stages without a fail filter pass it through. FailRecovery then closes
                // the link and rejects with that same error.
                @Override
                public Promise<Void, Throwable, Object> pipeDone(Void result) {
                    // Only here does connected become true, after the link and any bond have
                    // succeeded.
                    connected = true;
                    return new DeferredObject<Void, Throwable, Object>().resolve(null);
                }
            }, new FailRecovery(this));

            promise = connectPromise;
        }
        return promise;
    }

    protected abstract Promise<Void, Throwable, Object> delay(long delay);

    protected abstract Promise<Void, Throwable, Object> closeConnection(boolean disconnect);

    protected abstract Promise<Void, Throwable, Object> connectWith(BondStrategy strategy);

    /**
     * Cancels any scheduled reconnect and closes the connection. If a disconnect is already in
     * progress its promise is returned instead.
     */
    public final Promise<Void, Throwable, Object> disconnectAsync(boolean cancelReconnect) {
        // Always cancels a scheduled reconnect and calls release, even when a close is already
        // running. Clearing connectPromise makes the next connect build a new chain instead of
        // returning the abandoned one.
        cancelReconnect();
        release();
        connectPromise = null;

        // A second call while closing reuses the pending close rather than closing twice; the
        // argument of that second call is not passed on.
        if (disconnectPromise != null && disconnectPromise.isPending()) {
            return disconnectPromise;
        } else {
            // The argument goes to closeConnection as its disconnect flag. lastDisconnectTime is
            // stamped whether the close succeeds or fails, so the next connect's delay counts from
            // here.
            disconnectPromise = closeConnection(cancelReconnect).always(
                    new AlwaysCallback<Void, Throwable>() {
                        @Override
                        public void onAlways(Promise.State state, Void resolve,
                                             Throwable reject) {
                            lastDisconnectTime = System.currentTimeMillis();
                        }
                    }
            ).fail(new FailCallback<Throwable>() {
                @Override
                public void onFail(Throwable throwable) {
                    // Disconnect failures are ignored.
                }
            });

            // Cleared at once, before the close settles, so isConnected reports false during the
            // close.
            connected = false;
            return disconnectPromise;
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Does nothing unless connected. It closes with false passed as the flag, then posts a
     * ReconnectRunnable on the main looper after getReconnectDelay. When the task runs, it clears
     * reconnectHandler and reconnects with reason reconnect only if still not connected and either
     * bonded or pairOnConnect is off.
     */
    public final void reconnect() {
        if (connected) {
            this.disconnectAsync(false);
            long reconnectDelay = getReconnectDelay();

            new StringBuilder().append("Reconnecting after ").append(reconnectDelay / 1000).append(
                    " seconds");
            reconnectHandler = new Handler(Looper.getMainLooper());
            reconnectHandler.postDelayed(new ReconnectRunnable(this), reconnectDelay);
        }
    }

    /**
     * Closes the connection directly, without the bookkeeping of {@link #disconnectAsync}.
     */
    protected Promise<Void, Throwable, Object> closeQuietly() {
        // Skips release, cancelReconnect, lastDisconnectTime and the connected flag; FailRecovery
        // uses it to tear down a failed connect attempt.
        final Promise<Void, Throwable, Object> promise = closeConnection(false);
        return promise;
    }

    /**
     * Connects with defaultStrategy and reports the outcome as a BleConnectResult carrying the
     * reason and this subclass's simple name. With defaultStrategy null, the connect rejects and a
     * failure result is sent.
     */
    final void reportEvent(final BleConnectResult.ConnectReason reason) {
        this.connect(defaultStrategy).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                new BleConnectResult(true, null, reason,
                                     BluetoothDeviceConnection.this.getClass().getSimpleName())
                        .send();
            }
        }).fail(
                new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable reject) {
                        new BleConnectResult(false, reject, reason,
                                             BluetoothDeviceConnection.this.getClass()
                                                     .getSimpleName()).send();
                    }
                });
    }

    private void cancelReconnect() {
        if (reconnectHandler != null) {
            // Drops every callback and message posted to this handler, so a queued
            // ReconnectRunnable never runs.
            reconnectHandler.removeCallbacksAndMessages(null);
            reconnectHandler = null;
        }
    }

    /**
     * @return used reconnection delay in milliseconds
     */
    protected long getReconnectDelay() {
        // connect also uses this to space attempts, so an override changes both waits.
        return RECONNECT_DELAY_MILLIS;
    }

    @Override
    public final void onStateEvent(BluetoothStateMonitor.StateEvent event, String deviceMac) {
        // A null address marks an adapter-wide event that applies to every connection; otherwise
        // the address must match the selected device. An event carrying an address is ignored
        // while no device is selected.
        if (deviceMac == null || device != null && device.getAddress().equals(deviceMac)) {
            switch (event) {
                case BT_ON:
                    // Reconnects with reason btOn only when reconnectWhenBtOn is set.
                    if (reconnectWhenBtOn) {
                        this.reportEvent(BleConnectResult.ConnectReason.btOn);
                    }
                    break;
                case BT_OFF:
                    // Bluetooth going off closes the link, passing false to closeConnection.
                    disconnectAsync(false);
                    break;
                case DEVICE_PAIRED:
                    bonded = true;
                    break;
                case DEVICE_UNPAIRED:
                    // Losing the bond drops the link only when pairOnConnect is set; bonded is
                    // cleared either way.
                    if (pairOnConnect) {
                        disconnectAsync(false);
                    }
                    bonded = false;
                    break;
                case DEVICE_PAIRING_FAILED:
                    bonded = false;
                    break;
            }
        }
    }
}
