package com.selrozo.movescount.manager.connection;

import android.os.SystemClock;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.util.FirmwareVersion;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Runs a forced sensor firmware update. It blocks the calling thread with sleeps of up to 4
 * seconds, so it must run off the main thread.
 */
public final class FirmwareUpdater$5 implements Callable {
    final FirmwareUpdater updater;
    final boolean force;
    final String serialNumber;

    public FirmwareUpdater$5(final FirmwareUpdater updater, final String serialNumber) {
        this.updater = updater;
        this.serialNumber = serialNumber;
        // Every update from this class is forced.
        this.force = true;
    }

    @Override
    public final SelrozoDeviceServiceWrapper.SyncResultCode call() throws Exception {
        String firmwareVersion = this.updater.sensorStorage.getHrBeltFwVersion();

        // A missing stored version is treated as empty, and the same value is logged in analytics.
        if (firmwareVersion == null) {
            firmwareVersion = "";
        }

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

        // True when either reading or notifications were stopped. The 3 second pause applies only
        // then.
        boolean stoppedHr = stoppedReading;
        if (this.updater.sensorManager.hrNotificationsEnabled) {
            this.updater.sensorManager.stopReceivingHr(sensorMacAddress);
            stoppedHr = true;
        }

        if (stoppedHr) {
            SystemClock.sleep(3000L);
        }

        boolean connectionStable = true;

        // Smart sensors need a preferred connection interval set before the update; retried once after a pause
        if (smartSensor) {
            final String connectionIntervalSml = "<sml.DeviceCurrentState.ConnectedDevices.Device.PreferredConnectionInterval>0.05</sml.DeviceCurrentState.ConnectedDevices.Device.PreferredConnectionInterval>";

            connectionStable = this.updater.deviceService.setSmlData(connectionIntervalSml, this.updater.deviceSettings.getCurrentSerialInternal());
            // One retry after 1 second. If both writes fail, the update is not started and an
            // exception is thrown.
            if (!connectionStable) {
                SystemClock.sleep(1000L);
                connectionStable = this.updater.deviceService.setSmlData(connectionIntervalSml, this.updater.deviceSettings.getCurrentSerialInternal());
            }
        }

        if (connectionStable) {
            // The update targets the serial passed in, while the SML write above uses the current
            // watch's internal serial.
            final SelrozoDeviceServiceWrapper.SyncResultCode updateFirmware = this.updater.deviceService.updateFirmware(this.force, this.serialNumber);

            new StringBuilder("Firmware update ended with result code: ").append(updateFirmware);

            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("Result", updateFirmware.name());
            hashMap.put("Version", firmwareVersion);
            hashMap.put("SmartSensor", String.valueOf(smartSensor));

            // Logged only when the update actually ran, with its result, the previous version and
            // the smart-sensor flag.
            Analytics.logEventWithParams("Komposti Update Firmware", hashMap);

            return updateFirmware;
        }

        throw new RuntimeException("Could not start the firmware update as the connection is not stable");
    }
}
