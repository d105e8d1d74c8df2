/*
 * Implements BondStrategy from three flags fixed at construction: whether bonding is enabled,
 * whether to wait for a bond and whether to retry. bondDevice rejects at once when needsBonding is
 * false. Otherwise it calls the caller's DelayedAction with a timeout and, on failure, retries
 * once with the time left. Builder holds changeable copies of the flags, so one builder can
 * produce several strategies.
 */
package com.selrozo.movescount.suuntoconnectivity.codec;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.selrozo.movescount.suuntoconnectivity.gattexception.GattConnectException;

import org.jdeferred.DonePipe;
import org.jdeferred.FailPipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import android.os.OperationCanceledException;

public class DefaultBondStrategy implements BondStrategy {
    static final String TAG = DefaultBondStrategy.class.getSimpleName();

    private final BleScanner helper;
    private final boolean bondingEnabled;
    private final boolean waitForBond;
    private final boolean autoRetry;

    public DefaultBondStrategy(BleScanner helper, boolean enableBonding, boolean waitForBond, boolean autoRetry) {
        this.helper = helper;
        this.bondingEnabled = enableBonding;
        this.waitForBond = waitForBond;
        this.autoRetry = autoRetry;
    }

    @Override
    public final Promise<Void, Throwable, Object> bondDevice(final BluetoothDevice device, final DelayedAction action) {
        boolean isBonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
        Promise<Void, Throwable, Object> result;
        if (!needsBonding(device)) {
            result = new DeferredObject<Void, Throwable, Object>().reject(new GattConnectException());
        } else {
            // Passed as the first waitWithTimeout argument and checked on failure; with autoRetry,
            // disabled bonding no longer counts, so an unbonded device on Lollipop or later still
            // gets a retry.
            final boolean neverBond = autoRetry ?
                    isBonded || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP :
                    !bondingEnabled || isBonded || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

            // An already bonded device or disabled bonding means no wait, timeout 0; otherwise the
            // timeout is 30000 ms.
            final int timeout = isBonded || !bondingEnabled ? 0 : 30000;
            final long start = System.currentTimeMillis();
            result = action.waitWithTimeout(neverBond, false, timeout).then(new DonePipe<Void, Void, Throwable, Object>() {
                @Override
                public Promise<Void, Throwable, Object> pipeDone(Void result) {
                    return new DeferredObject<Void, Throwable, Object>().resolve(null);
                }
            }, new FailPipe<Throwable, Void, Throwable, Object>() {
                @Override
                public Promise<Void, Throwable, Object> pipeFail(Throwable e) {
                    // The remaining budget, clamped at 0: a first wait that fails after 12000 of
                    // 30000 ms leaves 18000 for the retry.
                    long waitTime = timeout - (System.currentTimeMillis() - start);
                    waitTime = Math.max(waitTime, 0);
                    Promise<Void, Throwable, Object> rec;

                    // Retry with the rest of the wait time unless cancelled or the time is used up.
                    if (e instanceof OperationCanceledException || neverBond || (!(waitTime > 0) && timeout != 0)) {
                        rec = new DeferredObject<Void, Throwable, Object>().reject(e);
                    } else {
                        rec = action.waitWithTimeout(true, false, waitTime);
                    }

                    return rec;
                }
            });

        }

        return result;
    }

    public static final class Builder {
        private final BleScanner helper;
        /**
         * The flags start false; build copies them, so changing the builder afterwards does not
         * affect strategies already built.
         */
        public boolean bondingEnabled;
        public boolean waitForBond;
        public boolean autoRetry;

        public Builder(BleScanner helper) {
            this.helper = helper;
        }

        public final BondStrategy build() {
            return new DefaultBondStrategy(helper, bondingEnabled, waitForBond, autoRetry);
        }
    }

    @Override
    public final boolean needsBonding(BluetoothDevice device) {
        // False only for an unbonded device with bonding enabled and waitForBond off, the one case
        // in which bondDevice rejects at once.
        return device.getBondState() == BluetoothDevice.BOND_BONDED || !bondingEnabled || waitForBond;
    }
}
