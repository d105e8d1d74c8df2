package com.selrozo.movescount.manager.connection;

public final class FirmwareUpdater$3 implements rx.functions.Action0 {
    final FirmwareUpdater updater;

    public FirmwareUpdater$3(final FirmwareUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void call() {
        // Marks the state as updating firmware. FirmwareUpdater$1 sets it back to IDLE.
        this.updater.updateState.setCurrentTask(SensorState.CurrentTask.UPDATING_FIRMWARE);
    }
}
