package com.selrozo.common;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches bond state broadcasts while a "simple pairing" connect is in progress. Waiters block on
 * the monitor itself (synchronized + wait()); they are woken when a device becomes bonded, when a
 * bonding attempt falls back to not bonded, or when setServicing() reports that the peer has
 * subscribed to the GATT server.
 */
public class SimplePairingMonitor extends BroadcastReceiver {

    private static final String TAG = "SimplePairingMonitor";

    public volatile boolean bonded;
    public volatile boolean isServising;

    private final Context context;
    private boolean registered;

    private SimplePairingMonitor(Context context) {
        this.context = context;
    }

    public static SimplePairingMonitor createSimplePairingMonitor(Context context) {
        SimplePairingMonitor monitor = new SimplePairingMonitor(context);
        context.registerReceiver(monitor, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        monitor.registered = true;
        return monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
        Logger.d(TAG, "bond state %d -> %d", previousBondState, bondState);
        if (bondState == BluetoothDevice.BOND_BONDED) {
            bonded = true;
            wakeWaiters();
        } else if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDING) {
            // pairing was rejected or cancelled
            wakeWaiters();
        }
    }

    public void setServicing() {
        isServising = true;
        wakeWaiters();
    }

    public synchronized void stopMonitor() {
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                Logger.w(TAG, "receiver was not registered");
            }
        }
    }

    private synchronized void wakeWaiters() {
        notifyAll();
    }
}
