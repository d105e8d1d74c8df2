/*
 * Capability info for a device that was not recognized. It reports model Unrecognized and
 * generation UNKNOWN, returns false for every feature query and 0 for each GPS hours figure.
 * Callers can therefore query it without null checks, and any caller that gates on isWatch or
 * generation treats the device as a non-watch.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

/**
 * Holds no fields, so one instance can serve any number of callers and threads.
 */
public final class NullDeviceCapabilityInfo implements ISelrozoDeviceCapabilityInfo {
    @Override
    public DeviceModel getSelrozoDeviceType() {
        return DeviceModel.Unrecognized;
    }

    @Override
    public DeviceGeneration getGeneration() {
        // UNKNOWN is the value DeviceConnector.connect checks to refuse a connection, together
        // with isWatch.
        return DeviceGeneration.UNKNOWN;
    }

    @Override
    public boolean supportsWorkouts(String firmwareVersion) {
        // The firmware version is ignored here, so even null or an empty string gives false.
        return false;
    }

    @Override
    public boolean supportsHeartRateLimits() {
        return false;
    }

    @Override
    public boolean canBeUpdatedToSupportWorkouts() {
        return false;
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public boolean isWhiteboard() {
        return false;
    }

    @Override
    public boolean isWatch() {
        // Returning false makes the connection callbacks in DeviceConnector return early for such
        // a device.
        return false;
    }

    @Override
    public boolean isSensor() {
        return false;
    }

    @Override
    public boolean isTraverse() {
        return false;
    }

    @Override
    public boolean isAmbit() {
        return false;
    }

    @Override
    public boolean isSpartan() {
        return false;
    }

    @Override
    public boolean isEon() {
        return false;
    }

    @Override
    public boolean supportsMultisportMode() {
        return false;
    }

    @Override
    public boolean isTrainer() {
        return false;
    }

    @Override
    public boolean supportsVibration() {
        return false;
    }

    @Override
    public boolean supportsAutoScroll() {
        return false;
    }

    @Override
    public boolean supportsIntervalTimer() {
        return false;
    }

    /**
     * false here means DeviceConnector loads the basic character file instead of the extended one,
     * whatever the firmware version.
     */
    @Override
    public boolean supportsExtendedCharacterSet(String firmwareVersion) {
        return false;
    }

    @Override
    public boolean supportsTemperature() {
        return false;
    }

    @Override
    public boolean supportsAirPressure() {
        return false;
    }

    @Override
    public boolean supportsCadencePod() {
        return false;
    }

    @Override
    public boolean supportsFootPod() {
        return false;
    }

    @Override
    public boolean supportsPowerPod() {
        return false;
    }

    @Override
    public boolean supportsCadenceMetric() {
        return false;
    }

    @Override
    public boolean supportsBacklightColor() {
        return false;
    }

    @Override
    public int gpsHoursGood() {
        // Each of the three GPS hour figures is 0, so any sum or comparison over them treats the
        // device as having no GPS time.
        return 0;
    }

    @Override
    public int gpsHoursBest() {
        return 0;
    }

    @Override
    public int gpsHoursOK() {
        return 0;
    }

    @Override
    public boolean supportsBarometricAltitude() {
        return false;
    }

    @Override
    public boolean supportsBarographMetric() {
        return false;
    }

    @Override
    public boolean supportsFusedAltitude() {
        return false;
    }

    @Override
    public boolean supportsSunriseAlarm() {
        return false;
    }

    @Override
    public boolean supportsSunsetAlarm() {
        return false;
    }

    @Override
    public boolean supportsStormAlarm() {
        return false;
    }

    @Override
    public String toString() {
        // Gives the same text as the Unrecognized model, so logs show this object as that model.
        return DeviceModel.Unrecognized.toString();
    }

    @Override
    public boolean supportsBikePod() { return false; }

    @Override
    public boolean supportsBikePowerMetrics() { return false; }
}
