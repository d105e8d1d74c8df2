/*
 * Turns system Bluetooth broadcasts into StateEvent callbacks for registered listeners. Two
 * broadcast receivers are registered with the context when the first listener is added and
 * unregistered when the last one is removed, so they are active only while someone listens.
 * Bond-state changes become paired, unpaired or pairing-failed events carrying the device address.
 * Adapter on and off become BT_ON and BT_OFF with a null address, and BT_ON is delayed by two
 * seconds.
 */
package com.selrozo.movescount.suuntoconnectivity.codec;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BluetoothStateMonitor {
    private static final String TAG = BluetoothStateMonitor.class.getSimpleName();

    public enum StateEvent {
        BT_ON, BT_OFF, DEVICE_PAIRED, DEVICE_UNPAIRED, DEVICE_PAIRING_FAILED
    }

    public interface StateListener {
        void onStateEvent(StateEvent event, String address);
    }

    private final BondStateReceiver bondReceiver = new BondStateReceiver();
    private final AdapterStateReceiver stateReceiver = new AdapterStateReceiver();
    /**
     * A synchronized list; the callbacks iterate over a copy, so a listener can add or remove
     * listeners inside onStateEvent without a ConcurrentModificationException.
     */
    private final List<StateListener> listeners = Collections.synchronizedList(new ArrayList<StateListener>());
    private final Context context;

    public BluetoothStateMonitor(Context context) {
        this.context = context;
    }

    public final void addListener(StateListener listener) {
        // Duplicates are ignored, so the size check below sees 1 only for the first distinct
        // listener.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (listeners.size() == 1) {
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                context.registerReceiver(bondReceiver, filter);

                IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                context.registerReceiver(stateReceiver, filter2);
            }
        }
    }

    public final void removeListener(StateListener listener) {
        // The receivers are unregistered only when this call removed the last listener, so an
        // unknown listener never leads to unregisterReceiver on receivers that are not registered,
        // which Android rejects with IllegalArgumentException.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(bondReceiver);
            context.unregisterReceiver(stateReceiver);
        }
    }

    private final class BondStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String.format("XXX BtBondingReceiver: onReceive() called, intent: %s", intent.toString());

            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // -1 is the fallback when the extra is absent; it matches no bond state, so such
                // an intent raises no event.
                final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                final int prevBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (device != null) {
                    // BONDED raises DEVICE_PAIRED whatever the previous state was; a lost bond and
                    // a failed bond are told apart by the previous state, and the BONDING state
                    // itself raises nothing.
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        for (StateListener listener : new ArrayList<>(listeners)) {
                            listener.onStateEvent(StateEvent.DEVICE_PAIRED, device.getAddress());
                        }
                    } else if (bondState == BluetoothDevice.BOND_NONE && prevBondState == BluetoothDevice.BOND_BONDED) {
                        for (StateListener listener : new ArrayList<>(listeners)) {
                            listener.onStateEvent(StateEvent.DEVICE_UNPAIRED, device.getAddress());
                        }
                    } else if (bondState == BluetoothDevice.BOND_NONE && prevBondState == BluetoothDevice.BOND_BONDING) {
                        for (StateListener listener : new ArrayList<>(listeners)) {
                            listener.onStateEvent(StateEvent.DEVICE_PAIRING_FAILED, device.getAddress());
                        }
                    }
                }
            }
        }
    }

    private final class AdapterStateReceiver extends BroadcastReceiver {
        /**
         * new Handler() binds to the Looper of the thread that constructs the monitor, so that
         * thread must have one, and the delayed BT_ON runs there.
         */
        private final Handler handler = new Handler();

        @Override
        public final void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing EXTRA_STATE reads as 0, which is neither STATE_ON nor STATE_OFF and so
                // is ignored.
                final int state = bundle.getInt(BluetoothAdapter.EXTRA_STATE);
                if (state == BluetoothAdapter.STATE_ON) {
                    // Clearing pending posts first means repeated ON broadcasts restart the 2000
                    // ms delay instead of firing BT_ON twice.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (StateListener listener : new ArrayList<>(listeners)) {
                                listener.onStateEvent(StateEvent.BT_ON, null);
                            }
                        }
                    }, 2000);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // Cancels a pending BT_ON: if the adapter turns on and then off within 2000
                    // ms, listeners see only BT_OFF.
                    handler.removeCallbacksAndMessages(null);
                    for (StateListener listener : new ArrayList<>(listeners)) {
                        listener.onStateEvent(StateEvent.BT_OFF, null);
                    }
                }
            }
        }
    }
}
