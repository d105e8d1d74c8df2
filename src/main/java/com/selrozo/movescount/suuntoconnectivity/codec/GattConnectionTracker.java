/*
 * Caches GATT connection states reported on the EventBus and answers state queries from that
 * cache, falling back to BluetoothManager for a device and profile pair with no cached entry. The
 * constructor registers the tracker with the bus, so it starts collecting as soon as it is
 * created. The map is synchronized so event delivery and queries can run on different threads.
 */
package com.selrozo.movescount.suuntoconnectivity.codec;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import com.selrozo.movescount.suuntoconnectivity.gattevent.ConnectionStateEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.DeviceRssiEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GattConnectionTracker {
    /**
     * Keyed by device and profile; a later event for the same pair replaces the earlier value.
     */
    private final Map<DeviceStateKey, Integer> states;
    private final BluetoothManager bluetoothManager;
    private final EventBus eventBus;

    public GattConnectionTracker(BluetoothManager bluetoothManager, EventBus eventBus) {
        this.states = Collections.synchronizedMap(new HashMap<DeviceStateKey, Integer>());
        this.bluetoothManager = bluetoothManager;
        this.eventBus = eventBus;
        eventBus.register(this);
    }

    public final int getConnectionState(BluetoothDevice device, int profile) {
        final Integer state = states.get(new DeviceStateKey(device, profile));
        // A cached value takes precedence over the system's answer, so the last event seen is
        // returned even when BluetoothManager reports otherwise.
        return state != null ? state : bluetoothManager.getConnectionState(device, profile);
    }

    @Subscribe
    public void onBleGattConnectionStateChanged(ConnectionStateEvent event) {
        states.put(new DeviceStateKey(event.gatt.getDevice(), BluetoothProfile.GATT), event.newState);
    }

    @Subscribe
    public void onBleGattServerConnectionStateChanged(DeviceRssiEvent event) {
        states.put(new DeviceStateKey(event.device, BluetoothProfile.GATT_SERVER), event.rssi);
    }

    /**
     * Two keys are equal only when they have the same number in state and equal BluetoothDevice
     * objects; hashCode combines the same two values as 31 * device hash + state, which keeps it
     * consistent with equals.
     */
    private static final class DeviceStateKey {
        private final BluetoothDevice device;
        private final int state;

        public DeviceStateKey(BluetoothDevice device, int state) {
            this.device = device;
            this.state = state;
        }

        @Override
        public final boolean equals(Object o) {
            boolean equal = false;
            if (this == o) {
                equal = true;
            } else if (o != null && getClass() == o.getClass()) {
                DeviceStateKey that = (DeviceStateKey) o;
                if (state == that.state) {
                    equal = device.equals(that.device);
                }
            }
            return equal;
        }

        @Override
        public final int hashCode() {
            int result = this.device.hashCode();
            result = 31 * result + this.state;
            return result;
        }
    }
}
