/*
 * Capability profile for the SmartSensor2 model, a WHITEBOARD-generation sensor rather than a
 * watch, which reports no features and zero GPS hours. Unlike the QSmartSensor and SmartSensor
 * profiles, it reports isWhiteboard true and isLegacy false, and its other answers match theirs.
 * All values are constants, so instances are interchangeable.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

public final class SmartSensor2CapabilityInfo implements ISelrozoDeviceCapabilityInfo {

    @Override
    public DeviceModel getSelrozoDeviceType() { return DeviceModel.SmartSensor2; }

    /**
     * WHITEBOARD goes with isWhiteboard true and isLegacy false, the reverse of the KOMPOSTI
     * profiles.
     */
    @Override
    public DeviceGeneration getGeneration() { return DeviceGeneration.WHITEBOARD; }

    @Override
    public boolean isWhiteboard() { return true; }

    @Override
    public boolean isLegacy() { return false; }

    @Override
    public boolean isWatch() { return false; }

    /**
     * The only kind or family flag set to true besides isWhiteboard.
     */
    @Override
    public boolean isSensor() { return true; }

    @Override
    public boolean isAmbit() { return false; }

    @Override
    public boolean isTraverse() { return false; }

    @Override
    public boolean isEon() { return false; }

    @Override
    public boolean isSpartan() { return false; }

    @Override
    public boolean isTrainer() { return false; }

    @Override
    public boolean supportsBarometricAltitude() { return false; }

    @Override
    public boolean supportsBarographMetric() { return false; }

    /**
     * False, as barometric altitude, air pressure and temperature are too.
     */
    @Override
    public boolean supportsFusedAltitude() { return false; }

    @Override
    public boolean supportsStormAlarm() { return false; }

    @Override
    public boolean supportsSunriseAlarm() { return false; }

    @Override
    public boolean supportsSunsetAlarm() { return false; }

    @Override
    public boolean supportsTemperature() { return false; }

    @Override
    public boolean supportsAirPressure() { return false; }

    @Override
    public boolean supportsMultisportMode() { return false; }

    /**
     * Returns false whatever the hardware version, null included.
     */
    @Override
    public boolean supportsWorkouts(String hwVersion) { return false; }

    @Override
    public boolean supportsHeartRateLimits() { return false; }

    @Override
    public boolean canBeUpdatedToSupportWorkouts() { return false; }

    @Override
    public boolean supportsBikePod() { return false; }

    @Override
    public boolean supportsBikePowerMetrics() { return false; }

    @Override
    public boolean supportsCadenceMetric() { return false; }

    @Override
    public boolean supportsCadencePod() { return false; }

    @Override
    public boolean supportsFootPod() {
        return false;
    }

    @Override
    public boolean supportsPowerPod() {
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

    @Override
    public boolean supportsExtendedCharacterSet(String lang) {
        return false;
    }

    @Override
    public boolean supportsBacklightColor() {
        return false;
    }

    /**
     * Zero, as are gpsHoursGood and gpsHoursOK.
     */
    @Override
    public int gpsHoursBest() { return 0; }

    @Override
    public int gpsHoursGood() { return 0; }

    @Override
    public int gpsHoursOK() { return 0; }

    /**
     * Prints the enum constant, matching getSelrozoDeviceType.
     */
    @Override
    public String toString() { return DeviceModel.SmartSensor2.toString(); }

}
