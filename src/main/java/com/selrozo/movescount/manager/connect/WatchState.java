/*
 * Holds a snapshot of the watch's Bluetooth, pairing, connection, sync, task, busy and log-count
 * status. Builder copies an earlier snapshot and changes the copy, so WatchStateStore changes
 * copies rather than the instance it has published, and it compares snapshots with equals to
 * decide whether to publish.
 */
package com.selrozo.movescount.manager.connect;

public final class WatchState {
    public boolean bluetoothOn;

    public ConnectionState connectionState;

    public PairingState pairingState;

    public SyncState syncState;

    public CurrentTask currentTask;

    public boolean firstSyncDone;

    /**
     * Logs still to sync; WatchStateStore updates logsToSyncTotalCount along with it.
     */
    public int unsyncedLogsCount;

    /**
     * Count at the start of the current batch: WatchStateStore changes it only when it was 0 or
     * the unsynced count drops to 0.
     */
    public int logsToSyncTotalCount;

    /**
     * Busy flag of the device itself; it counts toward isBusy alongside currentTask.
     */
    public boolean deviceBusy;

    /**
     * Defaults: disconnected, not syncing, idle and pairing unknown, with booleans false and
     * counts 0.
     */
    private WatchState() {
        connectionState = ConnectionState.DISCONNECTED;
        syncState = SyncState.NOT_SYNCING;
        currentTask = CurrentTask.IDLE;
        pairingState = PairingState.UNKNOWN;
    }

    /**
     * Copies all nine fields; a new field must be added here, in equals and in hashCode, or copies
     * and change detection would lose it.
     */
    private WatchState(WatchState other) {
        this.bluetoothOn = other.bluetoothOn;
        this.pairingState = other.pairingState;
        this.connectionState = other.connectionState;
        this.syncState = other.syncState;
        this.currentTask = other.currentTask;
        this.firstSyncDone = other.firstSyncDone;
        this.deviceBusy = other.deviceBusy;
        this.unsyncedLogsCount = other.unsyncedLogsCount;
        this.logsToSyncTotalCount = other.logsToSyncTotalCount;
    }

    public final boolean isConnected() {
        return connectionState == ConnectionState.CONNECTED;
    }

    /**
     * A sync or log upload in progress, or the device's own flag, each make the watch busy, and
     * startSync then refuses to sync.
     */
    public final boolean isBusy() {
        return currentTask != CurrentTask.IDLE || deviceBusy;
    }

    /**
     * Compares all nine fields; WatchStateStore.publish relies on this to skip a state equal to
     * the current one.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WatchState that = (WatchState) o;

        if (bluetoothOn != that.bluetoothOn) return false;
        if (pairingState != that.pairingState) return false;
        if (firstSyncDone != that.firstSyncDone) return false;
        if (deviceBusy != that.deviceBusy) return false;
        if (connectionState != that.connectionState) return false;
        if (syncState != that.syncState) return false;
        if (unsyncedLogsCount != that.unsyncedLogsCount) return false;
        if (logsToSyncTotalCount != that.logsToSyncTotalCount) return false;
        return currentTask == that.currentTask;

    }

    @Override
    public final int hashCode() {
        int result = (bluetoothOn ? 1 : 0);
        result = 31 * result + pairingState.hashCode();
        result = 31 * result + connectionState.hashCode();
        result = 31 * result + syncState.hashCode();
        result = 31 * result + currentTask.hashCode();
        result = 31 * result + (firstSyncDone ? 1 : 0);
        result = 31 * result + (deviceBusy ? 1 : 0);
        result = 31 * result + unsyncedLogsCount;
        result = 31 * result + logsToSyncTotalCount;
        return result;
    }

    @Override
    public final String toString() {
        return "WatchState{"
            + "bluetoothOn=" + bluetoothOn
            + ", pairingState=" + pairingState
            + ", connectionState=" + connectionState
            + ", syncState=" + syncState
            + ", currentTask=" + currentTask
            + ", firstSyncDone=" + firstSyncDone
            + ", unsyncedLogsCount=" + unsyncedLogsCount
            + ", logsToSyncTotalCount=" + logsToSyncTotalCount
            + '}';
    }

    public enum ConnectionState {
        /**
         * Device not connected.
         */
        DISCONNECTED,

        /**
         * Connecting to device.
         */
        CONNECTING,

        /**
         * Device connected.
         */
        CONNECTED
    }

    public enum PairingState {
        UNKNOWN,
        PAIRED,
        NOT_PAIRED
    }

    public enum CurrentTask {
        IDLE,
        SYNCING,
        SENDING_LOGS
    }

    /**
     * Numeric codes: NOT_SYNCING 0, the sync stages 1 to 4, and the general SYNCING 100.
     */
    public enum SyncState {
        NOT_SYNCING(0),
        SYNCING_LOGBOOK(1),
        SYNCING_SETTINGS(2),
        SYNCING_SGEE(3),
        SYNCING_PLANNED_MOVES(4),
        SYNCING(100);

        private final int value;  // NOPMD

        /* package */ SyncState(final int value) {
            this.value = value;
        }

        /**
         * Linear search over the values; an unmapped code gives null, e.g. fromValue(3) gives
         * SYNCING_SGEE and fromValue(5) gives null.
         */
        public static SyncState fromValue(int value) {
            SyncState resultSync = null;
            for (SyncState sync : values()) {
                if (sync.value == value) {
                    resultSync = sync;
                    break;
                }
            }
            return resultSync;
        }
    }

    /**
     * Changes a private copy: the no-argument constructor starts from the defaults, the other
     * copies an existing state, and callers read the result from the state field.
     */
    public static final class Builder {

        WatchState state;  // NOPMD

        /**
         * Create initial builder.
         */
        public Builder() {
            state = new WatchState();
        }

        /**
         * Create builder with sate.
         *
         * @param oldState Old state.
         */
        public Builder(WatchState oldState) {
            state = new WatchState(oldState);
        }

        /**
         * Setters change the copy in place and return the builder for chaining.
         */
        public final Builder setConnectionState(ConnectionState connectionState) {
            state.connectionState = connectionState;
            return this;
        }

        public final Builder setCurrentTask(CurrentTask currentTaskValue) {
            state.currentTask = currentTaskValue;
            return this;
        }
    }
}
