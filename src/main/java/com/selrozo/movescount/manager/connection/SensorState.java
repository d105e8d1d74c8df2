/*
 * Holds one snapshot of a sensor's state: a Bluetooth flag plus connection state, connection mode
 * and current task. Instances come only from Builder, which either starts from defaults or copies
 * an existing snapshot field by field. A caller can therefore change one field on the copy without
 * touching the original. equals and hashCode cover all four fields, so two snapshots can be
 * compared to tell whether anything changed.
 */
package com.selrozo.movescount.manager.connection;

public final class SensorState {

    public boolean bluetoothOn;

    public ConnectionState connectionState;

    public ConnectionMode connectionMode;

    public CurrentTask currentTask;

    public enum ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    public enum CurrentTask {
        IDLE, UPDATING_FIRMWARE
    }

    public enum ConnectionMode {
        DIRECT, KOMPOSTI
    }

    /**
     * Defaults for a fresh state are DISCONNECTED, DIRECT and IDLE; bluetoothOn is left at Java's
     * default of false.
     */
    private SensorState() {
        connectionState = ConnectionState.DISCONNECTED;
        connectionMode = ConnectionMode.DIRECT;
        currentTask = CurrentTask.IDLE;
    }

    /**
     * Copies all four fields so the new instance can be edited while the source snapshot keeps its
     * values.
     */
    private SensorState(final SensorState task) {
        this.bluetoothOn = task.bluetoothOn;
        this.connectionState = task.connectionState;
        this.connectionMode = task.connectionMode;
        this.currentTask = task.currentTask;
    }

    public final boolean isConnected() {
        return this.connectionState == ConnectionState.CONNECTED;
    }

    /**
     * Any task other than IDLE, currently only UPDATING_FIRMWARE, counts as active.
     */
    public final boolean isTaskActive() {
        return this.currentTask != CurrentTask.IDLE;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SensorState that = (SensorState) o;

        if (this.bluetoothOn != that.bluetoothOn) {
            return false;
        }
        if (this.connectionState != that.connectionState) {
            return false;
        }
        if (this.connectionMode != that.connectionMode) {
            return false;
        }
        return this.currentTask == that.currentTask;
    }

    @Override
    public final int hashCode() {
        // Each enum's hashCode is called directly, so a field that was assigned null through its
        // public reference would throw NullPointerException here.
        int result = (this.bluetoothOn ? 1 : 0);
        result = 31 * result + this.connectionState.hashCode();
        result = 31 * result + this.connectionMode.hashCode();
        result = 31 * result + this.currentTask.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "SensorState{" +
            "bluetoothOn=" + this.bluetoothOn +
            ", connectionState=" + this.connectionState +
            ", connectionMode=" + this.connectionMode +
            ", currentTask=" + this.currentTask +
            '}';
    }

    public static final class Builder {

        /**
         * Package-visible so callers can write fields on the new instance and then read it back.
         */
        SensorState state;

        public Builder() {
            state = new SensorState();
        }

        public Builder(final SensorState sensorState) {
            state = new SensorState(sensorState);
        }
    }
}
