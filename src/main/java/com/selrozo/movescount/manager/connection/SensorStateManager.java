/*
 * Keeps the current SensorState and publishes each distinct new value to subscribers. Every setter
 * copies the current state through SensorState.Builder, changes one field and passes the copy to
 * setState. setState replaces the state and emits it only when it differs by equals, so setting a
 * value that is already current emits nothing. observeStates turns these emissions into pairs of
 * new and previous state, using scan seeded with the state read when it is called.
 */
package com.selrozo.movescount.manager.connection;

import rx.Observable;
import rx.functions.Func2;

public class SensorStateManager {

    private static final String TAG = SensorStateManager.class.getSimpleName();

    public final class StateChange {

        public SensorState current;

        public SensorState previous;

        public StateChange(final SensorState current, final SensorState previous) {
            this.previous = previous;
            this.current = current;
        }
    }

    /**
     * Starts from the Builder defaults: Bluetooth off, DISCONNECTED, DIRECT, IDLE.
     */
    private SensorState state = new SensorState.Builder().state;

    /**
     * A PublishSubject does not replay past values, so subscribers see only changes made after
     * they subscribe; toSerialized makes concurrent onNext calls deliver one at a time.
     */
    private final rx.subjects.SerializedSubject<SensorState, SensorState> subject = rx.subjects.PublishSubject.<SensorState>create().toSerialized();

    public final synchronized SensorState getState() {
        return state;
    }

    /**
     * Observe state changes of the sensor
     * @return Observable that pairs each new state with the previous one
     */
    public final Observable<StateChange> observeStates() {
        // The seed is read when observeStates is called, not on subscription, and scan emits it
        // first, so each subscriber immediately gets a StateChange whose current and previous are
        // the same object; e.g. a later change to CONNECTED yields (CONNECTED state, seed state).
        final SensorState state = getState();
        return subject.scan(new StateChange(state, state), new Func2<StateChange, SensorState, StateChange>() {
            @Override
            public StateChange call(final StateChange stateChange, final SensorState newState) {
                return new StateChange(newState, stateChange.current);
            }
        }).serialize();
    }

    private synchronized void setState(final SensorState newState) {
        // Skipping equal states keeps observers from getting duplicate emissions.
        if (!this.state.equals(newState)) {
            StringBuilder message = new StringBuilder();
            message.append("State changed: ").append(newState.toString());
            this.state = newState;
            // Emitting while the monitor is held means subscribers without their own scheduler run
            // inside this lock.
            subject.onNext(this.state);
        }
    }

    final synchronized void setBluetoothOn(boolean bluetoothOn) {
        // Editing a copy keeps snapshots already emitted unchanged, so earlier StateChange objects
        // keep their values.
        SensorState.Builder builder = new SensorState.Builder(this.state);
        builder.state.bluetoothOn = bluetoothOn;
        setState(builder.state);
    }

    final synchronized void setConnectionState(SensorState.ConnectionState newState) {
        SensorState.Builder builder = new SensorState.Builder(this.state);
        builder.state.connectionState = newState;
        setState(builder.state);
    }

    final synchronized void setConnectionMode(SensorState.ConnectionMode connectionMode) {
        SensorState.Builder builder = new SensorState.Builder(this.state);
        builder.state.connectionMode = connectionMode;
        setState(builder.state);
    }

    public final synchronized void setCurrentTask(SensorState.CurrentTask currentTask) {
        SensorState.Builder builder = new SensorState.Builder(this.state);
        builder.state.currentTask = currentTask;
        setState(builder.state);
    }
}
