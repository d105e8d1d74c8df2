/*
 * Answers capability queries for the model whose constant is Traverse, a KOMPOSTI-generation
 * watch, using fixed literals with no fields or call order. Its family flags match
 * TraverseAlphaInfo: isTraverse and isLegacy are true, and isWhiteboard, isAmbit, isEon and
 * isSpartan are false. It keeps several metrics TraverseAlphaInfo drops, namely barograph, air
 * pressure, multisport, bike power and cadence, but not that class's sunrise, sunset or backlight
 * color features.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

public final class TraverseInfo implements ISelrozoDeviceCapabilityInfo {
    @Override
    public final DeviceModel getSelrozoDeviceType() {
        return DeviceModel.Traverse;
    }

    /**
     * KOMPOSTI goes with isWhiteboard false and isLegacy true, mirroring TraverseAlphaInfo.
     */
    @Override
    public final DeviceGeneration getGeneration() {
        return DeviceGeneration.KOMPOSTI;
    }

    @Override
    public final boolean isWhiteboard() {
        return false;
    }

    @Override
    public final boolean isLegacy() {
        return true;
    }

    @Override
    public final boolean isWatch() {
        return true;
    }

    @Override
    public final boolean isSensor() {
        return false;
    }

    @Override
    public final boolean isAmbit() {
        return false;
    }

    @Override
    public final boolean isTraverse() {
        return true;
    }

    @Override
    public final boolean isEon() {
        return false;
    }

    @Override
    public final boolean isSpartan() {
        return false;
    }

    @Override
    public final boolean isTrainer() {
        return false;
    }

    @Override
    public final boolean supportsBarometricAltitude() {
        return true;
    }

    @Override
    public final boolean supportsBarographMetric() {
        return true;
    }

    /**
     * False even though barometric altitude and the barograph metric are true, which no Spartan
     * class shown here does.
     */
    @Override
    public final boolean supportsFusedAltitude() {
        return false;
    }

    @Override
    public final boolean supportsStormAlarm() {
        return true;
    }

    @Override
    public final boolean supportsSunriseAlarm() {
        return false;
    }

    @Override
    public final boolean supportsSunsetAlarm() {
        return false;
    }

    @Override
    public final boolean supportsTemperature() {
        return true;
    }

    @Override
    public final boolean supportsAirPressure() {
        return true;
    }

    @Override
    public final boolean supportsMultisportMode() {
        return true;
    }

    /**
     * The argument is ignored, so false is returned for any string, null included, and
     * canBeUpdatedToSupportWorkouts is also false.
     */
    @Override
    public final boolean supportsWorkouts(String str) {
        return false;
    }

    @Override
    public final boolean supportsHeartRateLimits() {
        return false;
    }

    @Override
    public final boolean canBeUpdatedToSupportWorkouts() {
        return false;
    }

    @Override
    public final boolean supportsBikePod() {
        return false;
    }

    /**
     * Bike power and cadence metrics are true while every pod flag (bike, cadence, foot, power) is
     * false, so metric flags and pod flags are answered independently.
     */
    @Override
    public final boolean supportsBikePowerMetrics() {
        return true;
    }

    @Override
    public final boolean supportsCadenceMetric() {
        return true;
    }

    @Override
    public final boolean supportsCadencePod() {
        return false;
    }

    @Override
    public final boolean supportsFootPod() {
        return false;
    }

    @Override
    public final boolean supportsPowerPod() {
        return false;
    }

    @Override
    public final boolean supportsVibration() {
        return true;
    }

    @Override
    public final boolean supportsAutoScroll() {
        return false;
    }

    @Override
    public final boolean supportsIntervalTimer() {
        return false;
    }

    /**
     * Returns true for any argument, null included, since the parameter is unused.
     */
    @Override
    public final boolean supportsExtendedCharacterSet(String str) {
        return true;
    }

    @Override
    public final boolean supportsBacklightColor() {
        return false;
    }

    /**
     * The figures are 10, 15 and 100 hours from best to OK, so OK is ten times best, the same as
     * TraverseAlphaInfo.
     */
    @Override
    public final int gpsHoursBest() {
        return 10;
    }

    @Override
    public final int gpsHoursGood() {
        return 15;
    }

    @Override
    public final int gpsHoursOK() {
        return 100;
    }

    /**
     * Text comes from the same enum constant that getSelrozoDeviceType returns.
     */
    @Override
    public final String toString() {
        return DeviceModel.Traverse.toString();
    }
}
