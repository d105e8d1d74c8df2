/*
 * Describes the Selrozo9Sport, a whiteboard-generation Spartan-family watch, as literal capability
 * answers for callers using ISelrozoDeviceCapabilityInfo. Nothing is stored and nothing else is
 * called, so results are the same for every instance and every call order. FirmwareVersion is not
 * used, unlike in the Ambit 3 classes.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

/**
 * This is the implementation of ISelrozoDeviceCapabilityInfo for the whiteboard Selrozo 9 Sport watch.
 *
 */
public final class Selrozo9SportCapabilityInfo
implements ISelrozoDeviceCapabilityInfo {

    /**
     * All values are constants and the version arguments are ignored. Only
     * supportsBarometricAltitude and the model differ from Selrozo9LimaCapabilityInfo.
     */
    @Override
    public DeviceModel getSelrozoDeviceType() {
        return DeviceModel.Selrozo9Sport;
    }

    @Override
    public DeviceGeneration getGeneration() {
        // Must agree with isWhiteboard true and isLegacy false below. No code enforces this.
        return DeviceGeneration.WHITEBOARD;
    }

    @Override
    public boolean isWhiteboard() {
        return true;
    }

    @Override
    public boolean isLegacy() {
        return false;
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
        return false;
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
        // The only family flag that answers true. isAmbit, isTraverse, isEon and isTrainer are all
        // false.
        return true;
    }

    @Override
    public boolean isTrainer() {
        return false;
    }

    @Override
    public boolean supportsBarometricAltitude() {
        // Barometric altitude is true here, and Selrozo9LimaCapabilityInfo returns false.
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
        // Sunrise and sunset alarms are true, as on Selrozo9LimaCapabilityInfo. The Ambit 3
        // classes report neither.
        return true;
    }

    @Override
    public boolean supportsSunsetAlarm() {
        return true;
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
        // False, and canBeUpdatedToSupportWorkouts is also false, so callers find workouts neither
        // present nor reachable by update.
        return false;
    }

    @Override
    public boolean supportsHeartRateLimits() {
        return true;
    }

    @Override
    public boolean canBeUpdatedToSupportWorkouts() {
        return false;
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
        // True for any version, so a caller cannot get a firmware-dependent answer from this
        // model.
        return true;
    }

    @Override
    public boolean supportsBacklightColor() {
        return false;
    }

    @Override
    public int gpsHoursBest() {
        return 10;
    }

    @Override
    public int gpsHoursGood() {
        return 15;
    }

    @Override
    public int gpsHoursOK() {
        // 10, 15 and 70 hours, the same figures as Selrozo9LimaCapabilityInfo, rising from best to
        // OK.
        return 70;
    }

    @Override
    public String toString() {
        // Same constant as getSelrozoDeviceType, so the printed name tracks the reported model.
        return DeviceModel.Selrozo9Sport.toString();
    }
}
