/*
 * Describes the Ambit3Peak as fixed answers to the ISelrozoDeviceCapabilityInfo questions, so
 * callers can branch on a capability flag rather than on the model itself. Nearly every method
 * returns a literal. The two methods that take a firmware version string pass it, together with a
 * named threshold, to FirmwareVersion.isNeverOrEqual, so their answers can change when the watch
 * firmware changes. The class holds no state, so any instance gives the same answers and calls may
 * come in any order.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;
import com.selrozo.movescount.util.FirmwareVersion;

/**
 * Ambit3VerticalCapabilityInfo has the same GPS hours and pod support, but this class reports
 * barometric altitude, fused altitude and storm alarm where that one reports vibration.
 */
public final class Ambit3PeakCapabilityInfo
implements ISelrozoDeviceCapabilityInfo {
    @Override
    public DeviceModel getSelrozoDeviceType() {
        return DeviceModel.Ambit3Peak;
    }

    @Override
    public DeviceGeneration getGeneration() {
        // KOMPOSTI goes with isLegacy true and isWhiteboard false. All three are separate literals
        // that nothing ties together, so a change to one has to be matched by hand in the others.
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
        return true;
    }

    @Override
    public boolean supportsBarographMetric() {
        return true;
    }

    @Override
    public boolean supportsFusedAltitude() {
        return true;
    }

    @Override
    public boolean supportsStormAlarm() {
        return true;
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

    @Override
    public boolean supportsWorkouts(String version) {
        // The answer depends on the version string the caller passes.
        // FirmwareVersion.isNeverOrEqual decides the comparison and how a null or malformed
        // version is handled. canBeUpdatedToSupportWorkouts stays true whatever this returns.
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
        // The three GPS figures rise from best to good to OK: 20, 30, 200.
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
    public String toString() {
        // Uses the same enum constant as getSelrozoDeviceType, so the text form and the reported
        // model always agree.
        return DeviceModel.Ambit3Peak.toString();
    }
}
