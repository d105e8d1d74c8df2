/*
 * Answers every capability query for the Ambit3Sport with a constant, except workouts and the
 * extended character set. Those two hand the caller's firmware version to
 * FirmwareVersion.isNeverOrEqual with a named threshold. Nothing is stored, so the order of calls
 * and the number of instances make no difference.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;
import com.selrozo.movescount.util.FirmwareVersion;

/**
 * This is the implementation of ISelrozoDeviceCapabilityInfo for the legacy Ambit 3 sport watch.
 *
 */
public final class Ambit3SportCapabilityInfo
implements ISelrozoDeviceCapabilityInfo {

    @Override
    public DeviceModel getSelrozoDeviceType() {
        return DeviceModel.Ambit3Sport;
    }

    @Override
    public DeviceGeneration getGeneration() {
        // KOMPOSTI pairs with isLegacy true and isWhiteboard false below. These are separate
        // literals and have to be kept consistent by hand.
        return DeviceGeneration.KOMPOSTI;
    }

    @Override
    public boolean isWhiteboard() {
        return false;
    }

    @Override
    public boolean isLegacy() {
        return true;
    }

    @Override
    public boolean isWatch() {
        return true;
    }

    @Override
    public boolean isSensor() {
        return false;
    }

    @Override
    public boolean isAmbit() {
        return true;
    }

    @Override
    public boolean isTraverse() {
        return false;
    }


    @Override
    public boolean isEon() {
        return false;
    }

    @Override
    public boolean isSpartan() {
        return false;
    }

    @Override
    public boolean isTrainer() {
        return false;
    }

    @Override
    public boolean supportsBarometricAltitude() {
        // Barometric altitude is false while supportsBarographMetric is true, the same split as in
        // Ambit3RunCapabilityInfo.
        return false;
    }

    @Override
    public boolean supportsBarographMetric() {
        return true;
    }

    @Override
    public boolean supportsFusedAltitude() {
        return false;
    }

    @Override
    public boolean supportsStormAlarm() {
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
    public boolean supportsTemperature() {
        return false;
    }

    @Override
    public boolean supportsAirPressure() {
        return false;
    }

    @Override
    public boolean supportsMultisportMode() {
        return true;
    }

    @Override
    public boolean supportsWorkouts(String version) {
        // Version-dependent: the reported firmware string is compared against
        // FirmwareVersion.WORKOUTS, and null or unparsable input is left to that helper.
        // canBeUpdatedToSupportWorkouts answers true independently.
        return FirmwareVersion.isNeverOrEqual(version, FirmwareVersion.WORKOUTS);
    }

    @Override
    public boolean supportsHeartRateLimits() {
        return true;
    }

    @Override
    public boolean canBeUpdatedToSupportWorkouts() {
        return true;
    }

    @Override
    public boolean supportsBikePod() {
        // Bike, cadence, foot and power pods are all true. This is the only difference from
        // Ambit3RunCapabilityInfo, which turns off the bike, cadence and power pods.
        return true;
    }

    @Override
    public boolean supportsBikePowerMetrics() {
        return true;
    }

    @Override
    public boolean supportsCadenceMetric() {
        return true;
    }

    @Override
    public boolean supportsCadencePod() {
        return true;
    }

    @Override
    public boolean supportsFootPod() {
        return true;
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
    public boolean supportsExtendedCharacterSet(String version) {
        return FirmwareVersion.isNeverOrEqual(version, FirmwareVersion.EXTENDED_CHARACTER_SET);
    }


    @Override
    public boolean supportsBacklightColor() {
        return false;
    }

    @Override
    public int gpsHoursBest() {
        // Best, good and OK are 10, 15 and 100. These are the same figures as
        // Ambit3RunCapabilityInfo and in the same rising order.
        return 10;
    }

    @Override
    public int gpsHoursGood() {
        return 15;
    }

    @Override
    public int gpsHoursOK() {
        return 100;
    }

    @Override
    public String toString(){
        // Uses the same constant as getSelrozoDeviceType, so the printed name and the reported
        // model cannot disagree.
        return DeviceModel.Ambit3Sport.toString();
    }
}
