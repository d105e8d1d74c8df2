/*
 * Capability profile for the EonSteel model, a legacy KOMPOSTI watch of the Eon family. Its
 * answers are constants and equal EonCoreCapabilityInfo's one for one, apart from the model
 * returned and printed. Altitude, barograph, storm alarm, temperature, pressure, workouts, pods,
 * auto scroll, interval timer and extended characters are on. Sunrise and sunset alarms, vibration
 * and backlight colour are off.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

public final class EonSteelCapabilityInfo implements ISelrozoDeviceCapabilityInfo {

    @Override
    public DeviceModel getSelrozoDeviceType() { return DeviceModel.EonSteel; }

    /**
     * Paired with isLegacy true and isWhiteboard false, the same pairing every KOMPOSTI profile in
     * this package uses.
     */
    @Override
    public DeviceGeneration getGeneration() { return DeviceGeneration.KOMPOSTI; }

    @Override
    public boolean isWhiteboard() { return false; }

    @Override
    public boolean isLegacy() { return true; }

    @Override
    public boolean isWatch() { return true; }

    @Override
    public boolean isSensor() { return false; }

    @Override
    public boolean isAmbit() { return false; }

    @Override
    public boolean isTraverse() { return false; }

    @Override
    public boolean isEon() { return true; }

    @Override
    public boolean isSpartan() { return false; }

    @Override
    public boolean isTrainer() { return false; }

    @Override
    public boolean supportsBarometricAltitude() { return true; }

    @Override
    public boolean supportsBarographMetric() { return true; }

    /**
     * On, with barometric altitude, air pressure and temperature also on.
     */
    @Override
    public boolean supportsFusedAltitude() { return true; }

    @Override
    public boolean supportsStormAlarm() { return true; }

    @Override
    public boolean supportsSunriseAlarm() { return false; }

    @Override
    public boolean supportsSunsetAlarm() { return false; }

    @Override
    public boolean supportsTemperature() { return true; }

    @Override
    public boolean supportsAirPressure() { return true; }

    @Override
    public boolean supportsMultisportMode() { return true; }

    /**
     * Ignores the hardware version and returns true for every value, null included.
     */
    @Override
    public boolean supportsWorkouts(String hwVersion) { return true; }

    @Override
    public boolean supportsHeartRateLimits() { return true; }

    /**
     * False, while supportsWorkouts is already true for any hardware version.
     */
    @Override
    public boolean canBeUpdatedToSupportWorkouts() { return false; }

    @Override
    public boolean supportsBikePod() { return true; }

    @Override
    public boolean supportsBikePowerMetrics() { return true; }

    @Override
    public boolean supportsCadenceMetric() { return true; }

    @Override
    public boolean supportsCadencePod() { return true; }

    @Override
    public boolean supportsFootPod() {
        return  true;
    }

    @Override
    public boolean supportsPowerPod() {
        return true;
    }
    @Override
    public boolean supportsVibration() {
        return false;
    }

    @Override
    public boolean supportsAutoScroll() {
        return true;
    }

    @Override
    public boolean supportsIntervalTimer() {
        return true;
    }

    @Override
    public boolean supportsExtendedCharacterSet(String lang) {
        return true;
    }

    @Override
    public boolean supportsBacklightColor() {
        return false;
    }

    /**
     * 20 hours, while gpsHoursGood gives 30 and gpsHoursOK gives 200, so the three rise in that
     * order.
     */
    @Override
    public int gpsHoursBest() { return 20; }

    @Override
    public int gpsHoursGood() { return 30; }

    @Override
    public int gpsHoursOK() { return 200; }

    /**
     * Prints the enum constant, the same model that getSelrozoDeviceType returns.
     */
    @Override
    public String toString() { return DeviceModel.EonSteel.toString(); }

}
