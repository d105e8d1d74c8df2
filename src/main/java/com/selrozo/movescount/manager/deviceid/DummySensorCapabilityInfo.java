/*
 * Capability profile for the DummySensor model, which the factory returns for that constant. It
 * reports a sensor, not a watch, of UNKNOWN generation that is neither legacy nor whiteboard.
 * isSensor is its only true answer, every supports check is false, and all three GPS hour figures
 * are zero. The class holds no state, so any instance answers the same.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

public final class DummySensorCapabilityInfo implements ISelrozoDeviceCapabilityInfo {

    @Override
    public DeviceModel getSelrozoDeviceType() { return DeviceModel.DummySensor; }

    /**
     * UNKNOWN goes with isWhiteboard and isLegacy both being false, unlike the KOMPOSTI sensors,
     * which are legacy, and SmartSensor2, which is WHITEBOARD and whiteboard.
     */
    @Override
    public DeviceGeneration getGeneration() { return DeviceGeneration.UNKNOWN; }

    @Override
    public boolean isWhiteboard() { return false; }

    @Override
    public boolean isLegacy() { return false; }

    @Override
    public boolean isWatch() { return false; }

    /**
     * The only flag this profile sets to true.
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
     * Fused altitude is not supported, as barometric altitude, air pressure and temperature are
     * not.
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
     * The hardware version is ignored, and the answer is false for any value, null included.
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
     * Zero, like gpsHoursGood and gpsHoursOK, since this profile reports no GPS figures.
     */
    @Override
    public int gpsHoursBest() { return 0; }

    @Override
    public int gpsHoursGood() { return 0; }

    @Override
    public int gpsHoursOK() { return 0; }

    /**
     * Uses the enum constant's own text, so it matches the model from getSelrozoDeviceType.
     */
    @Override
    public String toString() { return DeviceModel.DummySensor.toString(); }

}
