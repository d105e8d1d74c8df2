/*
 * Wraps a Bluetooth LE device connection with promise-based connect and disconnect, an optional
 * ANCS client link, and three bond strategies built once in the constructor. connect cancels any
 * pending attempt through connectDeferred and, once the underlying connection succeeds, calls
 * linker.onStateChanged when that deferred resolves. connectDevice and disconnectDevice turn the
 * Void/Throwable promises into integer codes, and connectDevice reports its outcome as a
 * BleConnectResult event. cancelReconnect connects the ANCS client through ancsDeferred, while
 * closeQuietly and release reject that deferred first, so a replaced ANCS attempt cannot settle a
 * newer one.
 */
package com.selrozo.movescount.suuntoconnectivity.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.OperationCanceledException;

import com.selrozo.movescount.diagnostics.events.BleConnectResult;
import com.selrozo.movescount.suuntoconnectivity.DeviceHandle;
import com.selrozo.movescount.suuntoconnectivity.DeviceHandleListener;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsClient;
import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.codec.BondStrategy;
import com.selrozo.movescount.suuntoconnectivity.codec.DefaultBondStrategy;
import com.selrozo.movescount.suuntoconnectivity.device.BluetoothDeviceConnection;
import com.selrozo.movescount.suuntoconnectivity.gattexception.GattConnectException;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DoneFilter;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.FailFilter;
import org.jdeferred.FailPipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public abstract class AbstractBleDevice extends BluetoothDeviceConnection implements DeviceConnection {
    protected final AncsClient ancsClient;

    public BluetoothGattCharacteristic readCharacteristic;
    public BluetoothGattCharacteristic writeCharacteristic;

    protected final DeviceHandle deviceHandle;
    public final DeviceHandleListener linker;
    /**
     * Created empty here; ConcurrentLinkedQueue lets several threads enqueue and poll buffers
     * without locking.
     */
    public final Queue<byte[]> writeQueue;
    /**
     * Deferred of the latest connect call; connect rejects it with OperationCanceledException when
     * a newer call arrives while it is still pending.
     */
    public Deferred<Void, Throwable, Object> connectDeferred;
    /**
     * Deferred of the latest ANCS connect started by cancelReconnect; rejected while pending by
     * closeQuietly, by release and by the next cancelReconnect.
     */
    Deferred<Void, Throwable, Object> ancsDeferred;
    private final BondStrategy connectBonder;
    private final BondStrategy ancsBonder;


    public AbstractBleDevice(BluetoothAdapter adapter,
                             BluetoothStateMonitor stateMonitor,
                             BleScanner scanner,
                             EventBus eventBus,
                             String address,
                             DeviceHandle deviceHandle,
                             DeviceHandleListener linker,
                             AncsClient ancsClient,
                             boolean enableBonding,
                             boolean autoRetry) {
        super(adapter, stateMonitor, scanner, eventBus, enableBonding);

        this.deviceHandle = deviceHandle;
        this.linker = linker;
        this.ancsClient = ancsClient;
        this.writeQueue = new ConcurrentLinkedQueue<>();

        // One builder is changed between build calls, and each build copies the current flags into
        // a new strategy, so the order of these assignments decides which flags each strategy
        // gets.
        DefaultBondStrategy.Builder builder = new DefaultBondStrategy.Builder(scanner);
        builder.bondingEnabled = enableBonding;
        builder.waitForBond = true;
        builder.autoRetry = autoRetry;
        // connectBonder: bonding as configured, waits for the bond, retries as configured.
        connectBonder = builder.build();

        builder.waitForBond = false;
        builder.autoRetry = autoRetry;
        // defaultStrategy (inherited field) differs only in not waiting; with bonding enabled and
        // an unbonded device, DefaultBondStrategy.needsBonding is then false and bondDevice
        // rejects at once.
        defaultStrategy = builder.build();

        builder.bondingEnabled = true;
        builder.waitForBond = true;
        builder.autoRetry = true;
        // ancsBonder always enables bonding, waits and retries, whatever flags the constructor
        // received.
        ancsBonder = builder.build();

        // Runs last, after every strategy field has been assigned.
        selectDevice(address);
    }

    @Override
    public final DeviceHandle getDeviceHandle() {
        return deviceHandle;
    }

    @Override
    public Promise<Void, Throwable, Object> connect(BondStrategy bonder) {
        // A still-pending earlier attempt is cancelled, so its waiters get
        // OperationCanceledException instead of the outcome of this newer attempt.
        if (connectDeferred != null && connectDeferred.isPending()) {
            connectDeferred.reject(new OperationCanceledException());
        }

        final Deferred<Void, Throwable, Object> object = new DeferredObject<>();
        connectDeferred = object;
        // The caller gets the promise from super, not connectDeferred; connectDeferred only gates
        // the state notification below.
        Promise<Void, Throwable, Object> result = super.connect(bonder);
        result.done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                // Nested so the listener fires only if the underlying connect succeeded and this
                // call's deferred later resolves; if a newer connect rejected it, onStateChanged
                // is not called for this attempt.
                object.done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        linker.onStateChanged(getDeviceHandle());
                    }
                });
            }
        });
        return result;
    }

    @Override
    public final Promise<Integer, Integer, Void> connectDevice() {
        // Success maps to 0 and failure to the rejected value 5; each outcome also posts a
        // BleConnectResult tagged with the concrete subclass name.
        return connect(connectBonder).then(new DoneFilter<Void, Integer>() {
            @Override
            public Integer filterDone(Void result) {
                new BleConnectResult(true, null, BleConnectResult.ConnectReason.deviceConnect, AbstractBleDevice.this.getClass().getSimpleName()).send();
                return 0;
            }
        }, new FailFilter<Throwable, Integer>() {
            @Override
            public Integer filterFail(Throwable error) {
                new BleConnectResult(false, error, BleConnectResult.ConnectReason.deviceConnect, AbstractBleDevice.this.getClass().getSimpleName()).send();
                return 5;
            }
        });
    }

    @Override
    public Promise<Integer, Integer, Void> disconnectDevice() {
        // Disconnect outcome as a code: 0 when done, 99 as the rejected value on any failure.
        return disconnectAsync(true).then(new DoneFilter<Void, Integer>() {
            @Override
            public Integer filterDone(Void result) {
                return 0;
            }
        }, new FailFilter<Throwable, Integer>() {
            @Override
            public Integer filterFail(Throwable result) {
                return 99;
            }
        });
    }

    @Override
    protected final Promise<Void, Throwable, Object> closeQuietly() {
        if (ancsDeferred != null && ancsDeferred.isPending()) {
            ancsDeferred.reject(new OperationCanceledException());
        }

        // The ANCS client is disconnected only when this device uses ANCS and the client holds the
        // same address. Otherwise a resolved promise lets the close go ahead at once.
        Promise<Void, Throwable, ?> disconnect = usesAncs() && getAddress() != null && getAddress().equals(ancsClient.getAddress()) ?
                ancsClient.disconnectAsync(true) : new DeferredObject<Void, Throwable, Object>().resolve(null);
        // Both outcomes of the ANCS disconnect lead to closeConnection(false), so an ANCS failure
        // does not stop the device connection from closing.
        return disconnect.then(new DonePipe<Void, Void, Throwable, Object>() {
            @Override
            public Promise<Void, Throwable, Object> pipeDone(Void result) {
                return closeConnection(false);
            }
        }, new FailPipe<Throwable, Void, Throwable, Object>() {
            @Override
            public Promise<Void, Throwable, Object> pipeFail(Throwable result) {
                return closeConnection(false);
            }
        });
    }

    /**
     * Connects the ANCS client when this device uses ANCS. Otherwise it resolves at once. If the client
     * cannot select this address, it rejects with GattConnectException.
     */
    public final Promise<Void, Throwable, Object> cancelReconnect() {
        Promise<Void, Throwable, Object> rec;
        if (!usesAncs()) {
            rec = new DeferredObject<Void, Throwable, Object>().resolve(null);
        } else if (ancsClient.selectDevice(device.getAddress()) != 0) {
            rec = new DeferredObject<Void, Throwable, Object>().reject(new GattConnectException());
        } else {
            // Cancel an older pending ANCS attempt before the field is replaced.
            if (ancsDeferred != null && ancsDeferred.isPending()) {
                ancsDeferred.reject(new OperationCanceledException());
            }
            final Deferred<Void, Throwable, Object> ancsObject = new DeferredObject<>();
            ancsDeferred = ancsObject;
            // The callbacks settle their own ancsObject, not the field, so a late result from a
            // replaced attempt cannot settle a newer one.
            ancsClient.connect(ancsBonder).done(new DoneCallback<Void>() {
                @Override
                public void onDone(Void result) {
                    // The deferred may already have been rejected by closeQuietly, release or a later call.
                    // jdeferred throws when a settled deferred is resolved or rejected again.
                    if (ancsObject.isPending()) {
                        ancsObject.resolve(result);
                    }
                    // The success event is posted even when the deferred was already cancelled.
                    new BleConnectResult(true, null, BleConnectResult.ConnectReason.ancsConnect, AbstractBleDevice.this.getClass().getSimpleName()).send();
                }
            }).fail(new FailCallback<Throwable>() {
                @Override
                public void onFail(Throwable e) {
                    if (ancsObject.isPending()) {
                        ancsObject.reject(e);
                    }
                    new BleConnectResult(false, e, BleConnectResult.ConnectReason.ancsConnect, AbstractBleDevice.this.getClass().getSimpleName()).send();
                }
            });

            rec = ancsObject.promise();
        }

        return rec;
    }

    @Override
    protected void release() {
        // NOTE: reimplementations of this method need to
        // call their super implementation as well!
        if (ancsDeferred != null && ancsDeferred.isPending()) {
            ancsDeferred.reject(new OperationCanceledException());
        }
    }

    public final void setBonding(boolean bonding) {
        if (bonding) {
            // Bonding in progress is reported to the linker as a disconnect, and the end of
            // bonding as a connect.
            linker.onDisconnected(deviceHandle);
        } else {
            linker.onConnected(deviceHandle);
        }
    }
}
