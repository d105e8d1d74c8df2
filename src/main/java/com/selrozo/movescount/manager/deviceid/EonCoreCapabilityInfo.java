/*
 * Capability profile for the EonCore model, a legacy KOMPOSTI watch in the Eon family. It reports
 * barometric, barograph and fused altitude, storm alarm, temperature, air pressure, multisport,
 * workouts, heart-rate limits, all pods, auto scroll, interval timer and extended characters. It
 * reports no sunrise or sunset alarm, vibration or backlight colour. Every answer is a constant
 * and matches EonSteelCapabilityInfo except for the model named.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

public final class EonCoreCapabilityInfo implements ISelrozoDeviceCapabilityInfo {

    @Override
    public DeviceModel getSelrozoDeviceType() { return DeviceModel.EonCore; }

    /**
     * KOMPOSTI goes with isLegacy true and isWhiteboard false here.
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
     * True together with barometric altitude, air pressure and temperature, which this profile
     * also reports.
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
     * True for any hardware version, null included, while canBeUpdatedToSupportWorkouts stays
     * false.
     */
    @Override
    public boolean supportsWorkouts(String hwVersion) { return true; }

    @Override
    public boolean supportsHeartRateLimits() { return true; }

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
     * The fixed figures rise from best to OK: 20 here, then 30 for gpsHoursGood, then 200 for
     * gpsHoursOK.
     */
    @Override
    public int gpsHoursBest() { return 20; }

    @Override
    public int gpsHoursGood() { return 30; }

    @Override
    public int gpsHoursOK() { return 200; }

    /**
     * Uses the enum constant's text, matching getSelrozoDeviceType.
     */
    @Override
    public String toString() { return DeviceModel.EonCore.toString(); }

}
