/*
 * Keeps the current WatchState and publishes each change: every setter copies the current state
 * through WatchState.Builder, changes the copy and passes it to publish, which replaces the state
 * and emits it only if it differs by equals. observeState turns the stream of states into
 * StateChange pairs of current and previous state. Setters and publish share the store's lock, so
 * changes are applied one at a time.
 */
package com.selrozo.movescount.manager.connect;

import rx.functions.Func2;
import rx.Observable;

public class WatchStateStore {

    private static final String TAG = WatchStateStore.class.getSimpleName();

    /**
     * Replaced, not changed in place, on each published change.
     */
    private WatchState state; // NOPMD
    private final rx.subjects.SerializedSubject<WatchState, WatchState> states;

    public WatchStateStore() {
        state = new WatchState.Builder().state;
        // Serialized so that onNext calls reach subscribers one at a time.
        states = rx.subjects.PublishSubject.<WatchState>create().toSerialized();
    }

    public final synchronized WatchState getState() {
        return state;
    }

    /**
     * The seed is the state when observeState is called, and scan emits it first as a change whose
     * current equals its previous; after that each published state pairs with the one before, e.g.
     * DISCONNECTED then CONNECTED gives previous DISCONNECTED and current CONNECTED. Only states
     * published after subscription arrive.
     */
    public final Observable<StateChange> observeState() {
        WatchState sInit = getState();
        return states.scan(new StateChange(sInit, sInit),
                new Func2<StateChange, WatchState, StateChange>() {
                    @Override
                    public StateChange call(StateChange last, WatchState current) {
                        return new StateChange(current, last.current);
                    }
                }).serialize();
    }

    /**
     * Emits while holding the lock, so observers that do not switch threads run inside the
     * setter's call.
     */
    private synchronized void publish(WatchState newState) {
        if (!state.equals(newState)) {
            new StringBuilder("State changed: ").append(newState.toString());
            state = newState;
            states.onNext(state);
        }
    }

    final synchronized void setBluetoothOn(final boolean on) {
        WatchState.Builder builder = new WatchState.Builder(state);
        builder.state.bluetoothOn = on;
        // Turning Bluetooth off forces DISCONNECTED; turning it on keeps the current connection
        // state.
        publish(builder.setConnectionState(on ? state.connectionState : WatchState.ConnectionState.DISCONNECTED).state);
    }

    final synchronized void setPairingState(WatchState.PairingState pairingState) {
        WatchState.Builder builder = new WatchState.Builder(state);
        builder.state.pairingState = pairingState;
        publish(builder.state);
    }

    final synchronized void setConnectionState(final WatchState.ConnectionState connectionState) {
        publish(new WatchState.Builder(state).setConnectionState(connectionState).state);
    }

    public final synchronized void setSyncState(final WatchState.SyncState syncState) {
        WatchState.Builder builder = new WatchState.Builder(state);
        builder.state.syncState = syncState;
        // Keeps the task in step: ending a sync frees a SYNCING task, and any other sync state
        // starts one when the task was IDLE; a SENDING_LOGS task is left alone either way.
        if (syncState == WatchState.SyncState.NOT_SYNCING &&
                state.currentTask == WatchState.CurrentTask.SYNCING) {
            builder.setCurrentTask(WatchState.CurrentTask.IDLE);
        } else if(syncState != WatchState.SyncState.NOT_SYNCING &&
                state.currentTask == WatchState.CurrentTask.IDLE) {
            builder.setCurrentTask(WatchState.CurrentTask.SYNCING);
        }
        publish(builder.state);
    }

    public final synchronized void setUnsyncedLogsCount(int unsyncedLogs) {
        WatchState.Builder builder = new WatchState.Builder(state);
        builder.state.unsyncedLogsCount = unsyncedLogs;
        // The total is set at the start of a batch and cleared at its end: with total 0, setting 5
        // makes the total 5, then 3 keeps it at 5, then 0 resets it to 0.
        if(state.logsToSyncTotalCount == 0 || unsyncedLogs == 0) {
            builder.state.logsToSyncTotalCount = unsyncedLogs;
        }
        publish(builder.state);
    }

    final synchronized void setCurrentTask(final WatchState.CurrentTask currentTask) {
        publish(new WatchState.Builder(state).setCurrentTask(currentTask).state);
    }

    final synchronized void setFirstSyncDone(boolean firstSyncDone) {
        WatchState.Builder builder = new WatchState.Builder(state);
        builder.state.firstSyncDone = firstSyncDone;
        publish(builder.state);
    }

    final synchronized void setDeviceBusy(boolean isBusy) {
        WatchState.Builder builder = new WatchState.Builder(state);
        builder.state.deviceBusy = isBusy;
        publish(builder.state);
    }

    public static final class StateChange {

        public WatchState current;
        public WatchState previous;

        public StateChange(WatchState current, WatchState previous) {
            this.current = current;
            this.previous = previous;
        }
    }
}
