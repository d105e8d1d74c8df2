package com.selrozo.movescount.manager.connection;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.storage.SettingsStore;

/**
 * Forwards firmware update progress and results from the device service into subjects that callers
 * observe.
 */
public class FirmwareUpdater implements DeviceServiceCallbacks.FirmwareListener {
    public final SensorStateManager updateState;
    public final rx.subjects.BehaviorSubject<Integer> progressSubject;
    public final rx.subjects.PublishSubject<SelrozoDeviceServiceWrapper.SyncResultCode> resultSubject;
    public final SelrozoDeviceServiceWrapper deviceService;
    final HeartRateManager sensorManager;
    final SensorConnector connector;
    final SettingsStore sensorStorage;
    final WatchList deviceSettings;
    static final String logTag = FirmwareUpdater.class.getSimpleName();

    public FirmwareUpdater(final SensorStateManager updateState, final SensorConnector sensorConnector, final SelrozoDeviceServiceWrapper deviceService, final HeartRateManager sensorManager, final WatchList deviceSettings, final SettingsStore sensorStorage) {
        this.updateState = updateState;
        this.connector = sensorConnector;
        this.deviceService = deviceService;
        this.sensorManager = sensorManager;
        this.deviceSettings = deviceSettings;
        this.sensorStorage = sensorStorage;
        this.progressSubject = rx.subjects.BehaviorSubject.create();
        this.resultSubject = rx.subjects.PublishSubject.create();
    }

    @Override
    public void onFirmwareUpdateProgress(final int progress) {
        this.progressSubject.onNext(progress);
    }

    @Override
    public void onFirmwareUpdateFinished(final int result) {
        SelrozoDeviceServiceWrapper.SyncResultCode instance = SelrozoDeviceServiceWrapper.SyncResultCode.fromInteger(result);

        // A result code with no matching SyncResultCode is reported as SYNC_RESULT_OK.
        if (instance == null) {
            instance = SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK;
        }

        this.resultSubject.onNext(instance);
    }
}
