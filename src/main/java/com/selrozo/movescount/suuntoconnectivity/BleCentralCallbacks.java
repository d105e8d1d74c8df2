/*
 * Relays DeviceConnectivity listener events to the static BLECentral callbacks, passing only each
 * handle's index. It passes false as isNg to the base class, so every handle it builds or lists
 * belongs to the non-NG family. Connect and disconnect events both go to deviceLost, data events
 * go to dataAvailableCallback, and state changes go to deviceFound.
 */
package com.selrozo.movescount.suuntoconnectivity;

import com.selrozo.komposti.BLECentral;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;

public final class BleCentralCallbacks extends AbstractBleCentral implements DeviceHandleListener {

    public BleCentralCallbacks(DeviceConnectivity btInterface, DeviceInfoStore deviceStorage) {
        super(false, btInterface, deviceStorage);
        btInterface.removeListener(this);
    }

    @Override
    public final void onConnected(final DeviceHandle deviceHandle) {
        BLECentral.deviceLost(deviceHandle.index);
    }

    @Override
    public final void onDisconnected(final DeviceHandle deviceHandle) {
        BLECentral.deviceLost(deviceHandle.index);
    }

    @Override
    public final void onDataReceived(final DeviceHandle deviceHandle) {
        BLECentral.dataAvailableCallback(deviceHandle.index);
    }

    @Override
    public final void onStateChanged(final DeviceHandle deviceHandle) {
        BLECentral.deviceFound(deviceHandle.index);
    }
}
