/*
 * Runs a forced firmware update on the heart-rate sensor and publishes its progress and result as
 * Rx streams. Device-service callbacks feed progressSubject and resultSubject. The nested actions
 * are pieces for an Rx chain that all share one SensorStateManager: StartUpdateAction marks the
 * task as UPDATING_FIRMWARE, and FinishUpdateAction sets it back to IDLE and disconnects the
 * sensor. ForcedUpdate's call does the blocking work: it stops heart-rate streaming, sets a
 * connection interval on smart sensors, calls the device service's update, and logs the outcome to
 * analytics. AwaitSubjectOnSuccess waits on a replay subject only when the update reported OK.
 */
package com.selrozo.movescount.manager.connection;

import android.os.SystemClock;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.FirmwareVersion;

import java.util.HashMap;
import java.util.concurrent.Callable;

import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousSingle;

public class FirmwareUpdater implements DeviceServiceCallbacks.FirmwareListener {
    public final SensorStateManager updateState;
    /**
     * A BehaviorSubject, so a late subscriber still gets the most recent progress value at once.
     */
    public final rx.subjects.BehaviorSubject<Integer> progressSubject;
    /**
     * A PublishSubject, so only subscribers present when a result arrives receive it.
     */
    public final rx.subjects.PublishSubject<SelrozoDeviceServiceWrapper.SyncResultCode> resultSubject;
    public final SelrozoDeviceServiceWrapper deviceService;
    final HeartRateManager sensorManager;
    final SensorConnector connector;
    final SettingsStore sensorStorage;
    final WatchList watchList;
    static final String logTag = FirmwareUpdater.class.getSimpleName();

    public FirmwareUpdater(final SensorStateManager updateState, final SensorConnector sensorConnector, final SelrozoDeviceServiceWrapper deviceService, final HeartRateManager sensorManager, final WatchList watchList, final SettingsStore sensorStorage) {
        this.updateState = updateState;
        this.connector = sensorConnector;
        this.deviceService = deviceService;
        this.sensorManager = sensorManager;
        this.watchList = watchList;
        this.sensorStorage = sensorStorage;
        this.progressSubject = rx.subjects.BehaviorSubject.create();
        this.resultSubject = rx.subjects.PublishSubject.create();
    }

    @Override
    public void onFirmwareUpdateProgress(final int progress) {
        // The value is passed on unchanged, with no range check or clamping.
        this.progressSubject.onNext(progress);
    }

    @Override
    public void onFirmwareUpdateFinished(final int result) {
        SelrozoDeviceServiceWrapper.SyncResultCode instance = SelrozoDeviceServiceWrapper.SyncResultCode.fromInteger(result);

        // A null from fromInteger is replaced by SYNC_RESULT_OK, so resultSubject never emits null
        // and such a result counts as success.
        if (instance == null) {
            instance = SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK;
        }

        this.resultSubject.onNext(instance);
    }

    /**
     * Ends an update. The task is set back to IDLE first, because SensorConnector.connect refuses
     * to start while a task is active. It then asks the connector to disconnect the MAC address
     * the sensor manager holds at that moment.
     */
    public static final class FinishUpdateAction implements rx.functions.Action0 {
        final FirmwareUpdater updater;

        public FinishUpdateAction(final FirmwareUpdater updater) {
            this.updater = updater;
        }

        @Override
        public final void call() {
            this.updater.updateState.setCurrentTask(SensorState.CurrentTask.IDLE);
            this.updater.connector.disconnect(this.updater.sensorManager.getMacAddress());
        }
    }

    /**
     * Unsubscribes the held subscription each time it is invoked.
     */
    public static final class UnsubscribeAction implements rx.functions.Action0 {
        final FirmwareUpdater updater;
        final rx.Subscription subscription;

        public UnsubscribeAction(final FirmwareUpdater updater, final rx.Subscription subscription) {
            this.updater = updater;
            this.subscription = subscription;
        }

        @Override
        public final void call() {
            this.subscription.unsubscribe();
        }
    }

    public static final class StartUpdateAction implements rx.functions.Action0 {
        final FirmwareUpdater updater;

        public StartUpdateAction(final FirmwareUpdater updater) {
            this.updater = updater;
        }

        @Override
        public final void call() {
            // Marks the state as updating firmware. FinishUpdateAction sets it back to IDLE.
            this.updater.updateState.setCurrentTask(SensorState.CurrentTask.UPDATING_FIRMWARE);
        }
    }

    /**
     * Used as a flatMap step on the update result. A code other than OK ends the chain with that
     * code. On OK the chain waits for the first item of the replay subject, which also gets an
     * item emitted before this point, and fails if the subject completes empty.
     */
    public static final class AwaitSubjectOnSuccess implements Func1 {
        final FirmwareUpdater updater;
        final rx.subjects.ReplaySubject subject;

        public AwaitSubjectOnSuccess(final FirmwareUpdater updater, final rx.subjects.ReplaySubject subject) {
            this.updater = updater;
            this.subject = subject;
        }

        @Override
        public final Object call(final Object o) {
            final SelrozoDeviceServiceWrapper.SyncResultCode syncResultCode = (SelrozoDeviceServiceWrapper.SyncResultCode) o;

            if (syncResultCode != SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK) {
                return ScalarSynchronousSingle.create(syncResultCode);
            }

            return this.subject.first().toSingle();
        }
    }

    /**
     * The constructor sets force to true for every instance, so updateFirmware is always called in
     * forced mode.
     */
    public static final class ForcedUpdate implements Callable {
        final FirmwareUpdater updater;
        final boolean force;
        final String serialNumber;

        public ForcedUpdate(final FirmwareUpdater updater, final String serialNumber) {
            this.updater = updater;
            this.serialNumber = serialNumber;
            this.force = true;
        }

        @Override
        public final SelrozoDeviceServiceWrapper.SyncResultCode call() throws Exception {
            String firmwareVersion = this.updater.sensorStorage.getHrBeltFwVersion();

            if (firmwareVersion == null) {
                // A missing stored version becomes "" so the version comparison and the analytics
                // map never see null.
                firmwareVersion = "";
            }

            // This is the same version test that SensorConnector.onDeviceConnected uses to pick
            // the Smart belt mode.
            final boolean smartSensor = FirmwareVersion.isNeverOrEqual(firmwareVersion, FirmwareVersion.SMART_SENSOR_MEM_FUNCTIONALITY);
            new StringBuilder("Updating sensor firmware. Current version = ").append(firmwareVersion).append(", serial = ").append(this.serialNumber).append(", smart sensor = ").append(smartSensor);
            final String sensorMacAddress = this.updater.sensorManager.getMacAddress();

            boolean stoppedReading;
            if (this.updater.sensorManager.sensorRunning) {
                this.updater.sensorManager.stopReadingSmlHr();
                stoppedReading = true;
            } else {
                stoppedReading = false;
            }

            // Becomes true if either SML reading or HR notifications were stopped, so the pause
            // below happens only when streaming was actually interrupted.
            boolean stoppedHr = stoppedReading;
            if (this.updater.sensorManager.hrNotificationsEnabled) {
                this.updater.sensorManager.stopReceivingHr(sensorMacAddress);
                stoppedHr = true;
            }

            if (stoppedHr) {
                // Blocks the calling thread for 3 seconds before the device is reconfigured.
                SystemClock.sleep(3000L);
            }

            // Starts as true so non-smart sensors go straight to the update.
            boolean connectionStable = true;

            // Smart sensors need a preferred connection interval set before the update; retried once after a pause
            if (smartSensor) {
                final String connectionIntervalSml = "<sml.DeviceCurrentState.ConnectedDevices.Device.PreferredConnectionInterval>0.05</sml.DeviceCurrentState.ConnectedDevices.Device.PreferredConnectionInterval>";

                // The SML payload goes to the device with the watch list's current internal
                // serial. A false result triggers one retry after a 1 second pause.
                connectionStable = this.updater.deviceService.setSmlData(connectionIntervalSml, this.updater.watchList.getCurrentSerialInternal());
                if (!connectionStable) {
                    SystemClock.sleep(1000L);
                    connectionStable = this.updater.deviceService.setSmlData(connectionIntervalSml, this.updater.watchList.getCurrentSerialInternal());
                }
            }

            if (connectionStable) {
                // A blocking call. Its result code is returned to the caller unchanged after it
                // has been logged.
                final SelrozoDeviceServiceWrapper.SyncResultCode updateFirmware = this.updater.deviceService.updateFirmware(this.force, this.serialNumber);

                new StringBuilder("Firmware update ended with result code: ").append(updateFirmware);

                // The analytics event records the result name, the version read before the update,
                // and the smart-sensor flag.
                final HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("Result", updateFirmware.name());
                hashMap.put("Version", firmwareVersion);
                hashMap.put("SmartSensor", String.valueOf(smartSensor));

                Analytics.logEventWithParams("Komposti Update Firmware", hashMap);

                return updateFirmware;
            }

            // Reached only for a smart sensor whose two setSmlData calls both returned false. The
            // update is then not attempted.
            throw new RuntimeException("Could not start the firmware update as the connection is not stable");
        }
    }
}
