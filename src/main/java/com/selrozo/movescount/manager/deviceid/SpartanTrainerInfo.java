/*
 * Describes the Spartan model whose constant is SpartanTrainer as a set of constant answers to the
 * device capability interface. No method reads state or arguments, so results are fixed for every
 * call and every instance. Its flags equal SpartanUltraInfo's except in two places: this class
 * alone in the listing answers true to isTrainer, and it is the only Spartan class here that
 * reports vibration.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

public final class SpartanTrainerInfo implements ISelrozoDeviceCapabilityInfo {
    @Override
    public final DeviceModel getSelrozoDeviceType() {
        return DeviceModel.SpartanTrainer;
    }

    /**
     * WHITEBOARD goes with isWhiteboard true and isLegacy false, as in the other Spartan classes.
     */
    @Override
    public final DeviceGeneration getGeneration() {
        return DeviceGeneration.WHITEBOARD;
    }

    @Override
    public final boolean isWhiteboard() {
        return true;
    }

    @Override
    public final boolean isLegacy() {
        return false;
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
        return false;
    }

    @Override
    public final boolean isEon() {
        return false;
    }

    @Override
    public final boolean isSpartan() {
        return true;
    }

    /**
     * True only in this class among the seven shown, so callers branching on it reach
     * trainer-specific handling for this model alone.
     */
    @Override
    public final boolean isTrainer() {
        return true;
    }

    @Override
    public final boolean supportsBarometricAltitude() {
        return true;
    }

    @Override
    public final boolean supportsBarographMetric() {
        return true;
    }

    @Override
    public final boolean supportsFusedAltitude() {
        return true;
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
     * The string argument is unused, so every input, null included, gets false. Because
     * canBeUpdatedToSupportWorkouts is also false, both workout checks agree.
     */
    @Override
    public final boolean supportsWorkouts(String str) {
        return false;
    }

    @Override
    public final boolean supportsHeartRateLimits() {
        return true;
    }

    @Override
    public final boolean canBeUpdatedToSupportWorkouts() {
        return false;
    }

    @Override
    public final boolean supportsBikePod() {
        return true;
    }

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
        return true;
    }

    @Override
    public final boolean supportsFootPod() {
        return true;
    }

    @Override
    public final boolean supportsPowerPod() {
        return true;
    }

    /**
     * True here, while SpartanSport, SpartanSportWristHr, SpartanSportWhrb and SpartanUltra all
     * return false.
     */
    @Override
    public final boolean supportsVibration() {
        return true;
    }

    @Override
    public final boolean supportsAutoScroll() {
        return true;
    }

    @Override
    public final boolean supportsIntervalTimer() {
        return true;
    }

    /**
     * The argument is never examined, so the result is true for any value, null included.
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
     * Reports 10, 15 and 70 GPS hours from best to OK, a sevenfold spread from best to OK.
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
        return 70;
    }

    /**
     * Text comes from the same enum constant that getSelrozoDeviceType returns.
     */
    @Override
    public final String toString() {
        return DeviceModel.SpartanTrainer.toString();
    }
}
