/*
 * Contract for deciding whether a device needs bonding and for running a bond step as a promise,
 * with the actual waiting handed to the caller's DelayedAction.
 */
package com.selrozo.movescount.suuntoconnectivity.codec;

import android.bluetooth.BluetoothDevice;

import org.jdeferred.Promise;

public interface BondStrategy {

    public static interface DelayedAction {
        Promise<Void, Throwable, Object> waitWithTimeout(boolean waitForBond, boolean neverBond, long ms);
    }

    public Promise<Void, Throwable, Object> bondDevice(BluetoothDevice device, DelayedAction action);

    public boolean needsBonding(BluetoothDevice device);
}
