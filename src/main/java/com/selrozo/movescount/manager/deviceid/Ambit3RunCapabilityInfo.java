/*
 * Describes the Ambit3Run as constant capability answers behind ISelrozoDeviceCapabilityInfo. Only
 * workouts and the extended character set depend on the caller's firmware version, through
 * FirmwareVersion thresholds. There is no state, so instances are interchangeable and call order
 * does not matter.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;
import com.selrozo.movescount.util.FirmwareVersion;

/**
 * Gives the same answers as Ambit3SportCapabilityInfo except for the bike, cadence and power pods,
 * which are false here.
 */
public final class Ambit3RunCapabilityInfo
implements ISelrozoDeviceCapabilityInfo {

    @Override
    public DeviceModel getSelrozoDeviceType() {
        return DeviceModel.Ambit3Run;
    }

    @Override
    public DeviceGeneration getGeneration() {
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
        // Barometric altitude, fused altitude, storm alarm, temperature and air pressure are all
        // false, yet supportsBarographMetric is true. Callers must not infer one of these flags
        // from another.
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
        // The result comes from FirmwareVersion.isNeverOrEqual with the reported version and the
        // WORKOUTS threshold. canBeUpdatedToSupportWorkouts still answers true when this is false.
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
        // Pod flags and metric flags are independent. Bike and cadence pods are false here, while
        // bike power and cadence metrics stay true.
        return false;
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
        return false;
    }

    @Override
    public boolean supportsFootPod() {
        return true;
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
        // Half the Ambit3Peak figures for best and good (10 and 15 against 20 and 30), and 100
        // against 200 for OK.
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
        // Matches the enum constant returned by getSelrozoDeviceType.
        return DeviceModel.Ambit3Run.toString();
    }
}
