/*
 * Maps the Ambit3Vertical to fixed capability answers for code that queries
 * ISelrozoDeviceCapabilityInfo. The firmware string reaches only the workouts and extended
 * character set checks, which defer to FirmwareVersion thresholds. No fields exist, so results
 * never depend on earlier calls.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;
import com.selrozo.movescount.util.FirmwareVersion;

/**
 * Capabilities of the legacy Ambit 3 Vertical. It is the only model shown that reports vibration.
 */
public final class Ambit3VerticalCapabilityInfo
implements ISelrozoDeviceCapabilityInfo {

    @Override
    public DeviceModel getSelrozoDeviceType() {
        return DeviceModel.Ambit3Vertical;
    }

    @Override
    public DeviceGeneration getGeneration() {
        // KOMPOSTI here must stay consistent with isLegacy true and isWhiteboard false, since no
        // code links these literals.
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
        // Barometric altitude, fused altitude and storm alarm are false even though temperature
        // and air pressure are true. Ambit3PeakCapabilityInfo answers true for all five.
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
        return true;
    }

    @Override
    public boolean supportsAirPressure() {
        return true;
    }

    @Override
    public boolean supportsMultisportMode() {
        return true;
    }

    /**
     * Depends on firmware through FirmwareVersion.WORKOUTS, as on the other Ambit 3 models, and
     * canBeUpdatedToSupportWorkouts is true for this model.
     */
    @Override
    public boolean supportsWorkouts(String version) {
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
        return true;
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
        // Passes the firmware version and FirmwareVersion.EXTENDED_CHARACTER_SET to
        // isNeverOrEqual. The result can therefore differ between two watches of this same model.
        return FirmwareVersion.isNeverOrEqual(version, FirmwareVersion.EXTENDED_CHARACTER_SET);
    }

    @Override
    public boolean supportsBacklightColor() {
        return false;
    }

    @Override
    public int gpsHoursBest() {
        // GPS best, good and OK are 20, 30 and 200, the same as Ambit3PeakCapabilityInfo.
        return 20;
    }

    @Override
    public int gpsHoursGood() {
        return 30;
    }

    @Override
    public int gpsHoursOK() {
        return 200;
    }

    @Override
    public String toString(){
        // Same enum constant as getSelrozoDeviceType.
        return DeviceModel.Ambit3Vertical.toString();
    }
}
