/*
 * Tracks device handles reported through state changes that have not since connected or
 * disconnected, and turns connectivity callbacks into found, lost and data-available calls on a
 * DeviceListener, keyed by handle index. The constructor registers the instance with the
 * DeviceConnectivity, so callbacks can arrive as soon as it returns. A state change adds the
 * handle to the shared set and reports it once, while a connect or disconnect removes it and
 * reports a loss only if it was present. Data callbacks pass straight through whether or not the
 * handle is in the set.
 */
package com.selrozo.movescount.manager;

import com.selrozo.movescount.suuntoconnectivity.AbstractBleCentral;
import com.selrozo.movescount.suuntoconnectivity.DeviceConnectivity;
import com.selrozo.movescount.suuntoconnectivity.DeviceHandle;
import com.selrozo.movescount.suuntoconnectivity.DeviceHandleListener;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps track of found devices and reports found, lost and data-available events to the listener.
 */
public class DeviceFinder extends AbstractBleCentral implements DeviceHandleListener {

    private static final String TAG2 = DeviceFinder.class.getSimpleName();

    /**
     * Guarded by its own monitor; the check and the add or remove share one block, so two threads
     * can't both report the same handle.
     */
    private final Set<DeviceHandle> foundDevices = new HashSet<>();

    /**
     * May be null, and each callback checks it and drops the event then.
     */
    DeviceListener listener;

    public DeviceFinder(
            final DeviceConnectivity deviceConnectivity,
            final DeviceInfoStore deviceInfoStore
    ) {
        super(true, deviceConnectivity, deviceInfoStore);
        deviceConnectivity.addListener(this);
    }

    @Override
    public final void onStateChanged(final DeviceHandle handle) {

        final boolean contains;
        synchronized (foundDevices) {
            contains = foundDevices.contains(handle);
            if (!contains) {
                foundDevices.add(handle);
            }
        }

        // Repeated state changes for a handle already in the set report nothing.
        if (contains) {
            return;
        }

        if (listener != null) {
            listener.deviceFound(handle.index);
        }
    }

    @Override
    public final void onConnected(final DeviceHandle handle) {
        removeDevice(handle);
    }

    @Override
    public final void onDisconnected(final DeviceHandle handle) {
        removeDevice(handle);
    }

    @Override
    public final void onDataReceived(final DeviceHandle handle) {
        if (listener != null) {
            listener.dataAvailableCallback(handle.index);
        }
    }

    private void removeDevice(final DeviceHandle handle) {

        final boolean contains;
        synchronized (foundDevices) {
            contains = foundDevices.contains(handle);
            if (contains) {
                foundDevices.remove(handle);
            }
        }

        if (!contains) {
            return;
        }

        if (listener != null) {
            listener.deviceLost(handle.index);
        }
    }
}
