/*
 * Supplies constant capability answers for the model whose constant is TraverseAlpha, a
 * KOMPOSTI-generation watch. Methods return literals only, so any instance gives the same answers
 * in any call order. Compared with TraverseInfo, it turns on sunrise and sunset alarms and
 * backlight color. It turns off the barograph metric, air pressure, multisport, and the bike power
 * and cadence metrics, and reports pod support for no pod type.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

public final class TraverseAlphaInfo implements ISelrozoDeviceCapabilityInfo {
    @Override
    public final DeviceModel getSelrozoDeviceType() {
        return DeviceModel.TraverseAlpha;
    }

    /**
     * KOMPOSTI pairs with isWhiteboard false and isLegacy true, the reverse of the WHITEBOARD
     * classes and the same as TraverseInfo.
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

    /**
     * Barometric altitude is true, but both barograph and fused altitude are false, so the three
     * altitude flags are answered separately.
     */
    @Override
    public final boolean supportsBarometricAltitude() {
        return true;
    }

    @Override
    public final boolean supportsBarographMetric() {
        return false;
    }

    @Override
    public final boolean supportsFusedAltitude() {
        return false;
    }

    @Override
    public final boolean supportsStormAlarm() {
        return true;
    }

    /**
     * True for sunrise and sunset alarms, where every other class here answers false.
     */
    @Override
    public final boolean supportsSunriseAlarm() {
        return true;
    }

    @Override
    public final boolean supportsSunsetAlarm() {
        return true;
    }

    @Override
    public final boolean supportsTemperature() {
        return true;
    }

    @Override
    public final boolean supportsAirPressure() {
        return false;
    }

    @Override
    public final boolean supportsMultisportMode() {
        return false;
    }

    /**
     * The string is ignored, so any input, null included, returns false. With
     * canBeUpdatedToSupportWorkouts also false, workouts are off either way.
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

    @Override
    public final boolean supportsBikePowerMetrics() {
        return false;
    }

    @Override
    public final boolean supportsCadenceMetric() {
        return false;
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
     * The argument is never read, so every string, null included, gets true.
     */
    @Override
    public final boolean supportsExtendedCharacterSet(String str) {
        return true;
    }

    /**
     * The only class in this listing that returns true here.
     */
    @Override
    public final boolean supportsBacklightColor() {
        return true;
    }

    /**
     * GPS hours go 10, 15, 100 from best to OK, so OK is ten times best, against seven times for
     * the Spartan classes.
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
     * The text comes from the same enum constant that getSelrozoDeviceType returns.
     */
    @Override
    public final String toString() {
        return DeviceModel.TraverseAlpha.toString();
    }
}
