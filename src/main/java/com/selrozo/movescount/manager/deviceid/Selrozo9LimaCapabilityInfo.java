/*
 * Describes the Selrozo9Lima, a whiteboard-generation watch in the Spartan family, for callers
 * that branch on ISelrozoDeviceCapabilityInfo flags instead of on the model. No method reads state
 * or calls other code, so answers never change between calls or instances. Firmware-dependent
 * checks that the Ambit 3 classes route through FirmwareVersion are fixed answers here.
 */
package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

/**
 * This is the implementation of ISelrozoDeviceCapabilityInfo for the whiteboard Selrozo 9 Lima watch.
 *
 */
public final class Selrozo9LimaCapabilityInfo
implements ISelrozoDeviceCapabilityInfo {

    /**
     * Every value in this class is a constant, and both methods that take a firmware version
     * ignore it. The only differences from Selrozo9SportCapabilityInfo are
     * supportsBarometricAltitude and the model returned.
     */
    @Override
    public DeviceModel getSelrozoDeviceType() {
        return DeviceModel.Selrozo9Lima;
    }

    @Override
    public DeviceGeneration getGeneration() {
        // WHITEBOARD goes with isWhiteboard true and isLegacy false. These are separate literals,
        // so changing one means matching the others by hand.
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
        // Family flags: isSpartan is true and isAmbit, isTraverse, isEon and isTrainer are false,
        // so only one family flag answers true.
        return true;
    }

    @Override
    public boolean isTrainer() {
        return false;
    }

    @Override
    public boolean supportsBarometricAltitude() {
        // Barometric altitude is false while fused altitude, barograph, storm alarm, temperature
        // and air pressure are all true.
        return false;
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
        // Sunrise and sunset alarms are both true. Every Ambit 3 capability class answers false to
        // both.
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
        // Paired with canBeUpdatedToSupportWorkouts false, so both workout checks fail. The Ambit
        // 3 classes instead pair a version-dependent answer with true.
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
        // Answers true where the Ambit 3 classes consult FirmwareVersion.EXTENDED_CHARACTER_SET.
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
        // Best, good and OK are 10, 15 and 70. The OK figure is below every Ambit 3 class (100 or
        // 200), while the order still rises.
        return 70;
    }

    /**
     * Matches the model returned by getSelrozoDeviceType.
     */
    @Override
    public String toString() {
        return DeviceModel.Selrozo9Lima.toString();
    }
}
