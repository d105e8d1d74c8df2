/*
 * Capability profile for the SmartSensor model, a legacy KOMPOSTI sensor rather than a watch. All
 * of its supports checks are false and all of its GPS hour figures are zero. It answers exactly as
 * QSmartSensorCapabilityInfo does except for the model returned and printed, and the factory picks
 * it only for DeviceModel.SmartSensor. It holds no state, so any instance gives the same answers.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

public final class SmartSensorCapabilityInfo implements ISelrozoDeviceCapabilityInfo {

    @Override
    public DeviceModel getSelrozoDeviceType() { return DeviceModel.SmartSensor; }

    /**
     * KOMPOSTI here pairs with isLegacy true and isWhiteboard false, as in the other KOMPOSTI
     * profiles.
     */
    @Override
    public DeviceGeneration getGeneration() { return DeviceGeneration.KOMPOSTI; }

    @Override
    public boolean isWhiteboard() { return false; }

    @Override
    public boolean isLegacy() { return true; }

    @Override
    public boolean isWatch() { return false; }

    /**
     * True, while isWatch and all the family flags that follow are false.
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
     * Off, and so are barometric altitude, air pressure and temperature.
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
     * The hardware version plays no part, so the answer is false for every value, null included.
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
     * Zero, like the other two GPS hour figures.
     */
    @Override
    public int gpsHoursBest() { return 0; }

    @Override
    public int gpsHoursGood() { return 0; }

    @Override
    public int gpsHoursOK() { return 0; }

    /**
     * Returns the model's own string, matching getSelrozoDeviceType.
     */
    @Override
    public String toString() { return DeviceModel.SmartSensor.toString(); }

}
