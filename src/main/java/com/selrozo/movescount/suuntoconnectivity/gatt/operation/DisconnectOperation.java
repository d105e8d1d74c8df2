/*
 * Disconnects an open GATT connection, completes once the device is disconnected, and closes the
 * gatt on stop. protectedRun calls disconnect and completes at once if the tracker already reports
 * the device as STATE_DISCONNECTED for the GATT profile. Otherwise it waits for a
 * ConnectionStateEvent with STATE_DISCONNECTED, within a 10_000 timeout.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.selrozo.movescount.suuntoconnectivity.codec.GattConnectionTracker;
import com.selrozo.movescount.suuntoconnectivity.gattevent.GattEvent;
import com.selrozo.movescount.suuntoconnectivity.gattevent.ConnectionStateEvent;

public final class DisconnectOperation extends GattOperation<Void> {

    private final GattConnectionTracker stateProvider;

    public DisconnectOperation(BluetoothGatt gatt, GattConnectionTracker stateProvider) {
        super(gatt);
        this.stateProvider = stateProvider;
        setTimeout(10_000);
    }

    @Override
    protected void protectedRun() throws Throwable {
        super.protectedRun();
        gatt.get().disconnect();
        if (stateProvider.getConnectionState(gatt.get().getDevice(), BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED) {
            onCompleted();
        }
    }

    @Override
    protected final void handleGattEvent(GattEvent event) {
        super.handleGattEvent(event);
        if (event instanceof ConnectionStateEvent) {
            ConnectionStateEvent connectionState = (ConnectionStateEvent) event;
            if (connectionState.newState == BluetoothProfile.STATE_DISCONNECTED) {
                onCompleted();
            }
        }
    }

    @Override
    protected final void onStop() {
        // The gatt is closed here in onStop, before the base class's onStop, and not in either
        // completion path above.
        gatt.get().close();
        super.onStop();
    }
}
