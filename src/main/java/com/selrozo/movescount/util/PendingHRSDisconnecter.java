package com.selrozo.movescount.util;

import com.selrozo.movescount.manager.connection.SensorConnector;
import com.selrozo.movescount.manager.connection.SensorState;
import com.selrozo.movescount.manager.connection.SensorStateManager;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Actions;

/**
 * Disconnects a heart-rate sensor (HRS) whose connect is still in progress once it has
 * connected, so a connection that the user no longer waits for is not left open. While
 * postponed, e.g. while the pairing screen is visible, the disconnect waits until resumed.
 */
public class PendingHRSDisconnecter {

    private final SensorStateManager sensorStateManager;
    private final SensorConnector sensorConnector;

    private String pendingAddress;
    private boolean postponed;
    private Subscription stateSubscription;

    public PendingHRSDisconnecter(SensorStateManager sensorStateManager, SensorConnector sensorConnector) {
        this.sensorStateManager = sensorStateManager;
        this.sensorConnector = sensorConnector;
    }

    /**
     * Disconnects the sensor at this address as soon as it is connected and no postpone is
     * active. A sensor that ends up disconnected instead needs nothing more.
     */
    public synchronized void disconnectAfterConnected(String sensorAddress) {
        pendingAddress = sensorAddress;
        if (stateSubscription == null) {
            stateSubscription = sensorStateManager.observeStates().subscribe(new Action1<SensorStateManager.StateChange>() {
                @Override
                public void call(SensorStateManager.StateChange change) {
                    onSensorState(change.current);
                }
            });
        }
    }

    /** Holds a pending disconnect back until resumeDisconnect(). */
    public synchronized void postponeDisconnect() {
        postponed = true;
    }

    /** Releases a postpone; a pending disconnect of a connected sensor happens now. */
    public synchronized void resumeDisconnect() {
        postponed = false;
        onSensorState(sensorStateManager.getState());
    }

    /** Drops the pending disconnect. */
    public synchronized void cancelDisconnect() {
        pendingAddress = null;
        unsubscribe();
    }

    private synchronized void onSensorState(SensorState state) {
        if (pendingAddress == null) {
            return;
        }
        if (state.connectionState == SensorState.ConnectionState.DISCONNECTED) {
            cancelDisconnect();
        } else if (state.isConnected() && !postponed) {
            String address = pendingAddress;
            cancelDisconnect();
            sensorConnector.disconnect(address).subscribe(Actions.empty(), new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    new StringBuilder("Pending sensor disconnect failed: ").append(throwable);
                }
            });
        }
    }

    private void unsubscribe() {
        if (stateSubscription != null) {
            stateSubscription.unsubscribe();
            stateSubscription = null;
        }
    }
}
