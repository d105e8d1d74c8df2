package com.selrozo.movescount.manager.connection;

public final class FirmwareUpdater$1 implements rx.functions.Action0 {
    final FirmwareUpdater updater;

    public FirmwareUpdater$1(final FirmwareUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void call() {
        // The task goes back to IDLE before the sensor at the heart-rate manager's current address
        // is disconnected.
        this.updater.updateState.setCurrentTask(SensorState.CurrentTask.IDLE);
        this.updater.connector.disconnect(this.updater.sensorManager.getMacAddress());
    }
}
