package com.selrozo.movescount.manager.deviceid;

import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

/**
 * This is an interface that should be used through all of the Movescount project.
 * All device capabilities should be defined and saved in the supported device
 * capability classes that implements this interface.
 */
public interface ISelrozoDeviceCapabilityInfo {

    /**
     * The type of the watch (enum)
     * @return Selrozo device type
     */
    DeviceModel getSelrozoDeviceType();

    /**
     * The generation
     * @return DeviceGeneration
     */
    DeviceGeneration getGeneration();

    /**
     * Is whiteboard watch
     * @return if whiteboard
     */
    boolean isWhiteboard();

    /**
     * Is legacy watch
     * @return if legacy
     */
    boolean isLegacy();

    /**
     * Is any kind of watch
     * @return if any kind of watch
     */
    boolean isWatch();

    /**
     * Is motion sensor eg. foot pod
     * @return if motion sensor
     */
    boolean isSensor();

    /**
     * Is ambit watch
     * @return if ambit
     */
    boolean isAmbit();

    /**
     * Is traverse watch
     * @return if traverse
     */
    boolean isTraverse();

    /**
     * Is eon watch
     * @return if eon
     */
    boolean isEon();

    /**
     * Is spartan watch
     * @return if spartan
     */
    boolean isSpartan();

    /**
     * Is trainer watch
     * @return if trainer
     */
    boolean isTrainer();

    /**
     * Does the watch support barometric altitude
     * @return if supports barometric altitude
     */
    boolean supportsBarometricAltitude();

    /**
     * Does the watch support barograph metric
     * @return if supports baro logging and views
     */
    boolean supportsBarographMetric();

    /**
     * Does the watch support GPS+ fused altitude
     * @return if supports fused altitude
     */
    boolean supportsFusedAltitude();

    /**
     * Does the watch support storm alarm
     * @return if supports storm alarm
     */
    boolean supportsStormAlarm();

    /**
     * Does the watch support sunrise alarm
     * @return if supports sunrise alarm
     */
    boolean supportsSunriseAlarm();

    /**
     * Does the watch support sunset alarm
     * @return if supports sunset alarm
     */
    boolean supportsSunsetAlarm();

    /**
     * Does the watch support temperature
     * @return if supports temperature
     */
    boolean supportsTemperature();

    /**
     * Does the watch support air pressure
     * @return if supports air pressure
     */
    boolean supportsAirPressure();

    /**
     * Does the watch support multisports
     * @return if supports multisports
     */
    boolean supportsMultisportMode();

    /**
     * Does the watch support workouts
     * @param version firmware version of the watch
     * @return if supports workouts
     */
    boolean supportsWorkouts(String version);

    /**
     * Does the watch support hr limits
     * @return if supports hr limits
     */
    boolean supportsHeartRateLimits();

    /**
     * Can the watch be updated to support workouts
     * @return if watch can be updated to support workouts
     */
    boolean canBeUpdatedToSupportWorkouts();


    /**
     * Does the watch support bike pod
     * @return if supports bike pod
     */
    boolean supportsBikePod();

    /**
     * Does the watch support bike power
     * @return if supports bike power
     */
    boolean supportsBikePowerMetrics();


    /**
     * Does the watch support cadence metric
     * @return if supports cadence metric
     */
    boolean supportsCadenceMetric();

    /**
     * Does the watch support cadence pod
     * @return if supports cadence pod
     */
    boolean supportsCadencePod();

    /**
     * Does the watch support foot pod
     * @return if supports foot pod
     */
    boolean supportsFootPod();

    /**
     * Does the watch support power pod
     * @return if supports power pod
     */
    boolean supportsPowerPod();

    /**
     * Does the watch support vibrations
     * @return if supports vibration
     */
    boolean supportsVibration();

    /**
     * Does the watch support auto scroll
     * @return if supports auto scroll
     */
    boolean supportsAutoScroll();

    /**
     * Does the watch support interval timer
     * @return if supports interval timer
     */
    boolean supportsIntervalTimer();

    /**
     * Does the watch support extended character set
     * @param version firmware version of the watch
     * @return if supports extended character set
     */
    boolean supportsExtendedCharacterSet(String version);

    /**
     * Can the watch show multiple backlight colors
     * @return if has multiple backlight colors
     */
    boolean supportsBacklightColor();

    /**
     * gps hours best hr count
     * @return gps hours best hr count
     */
    int gpsHoursBest();

    /**
     * gps hours good hr count
     * @return gps hours good hr count
     */
    int gpsHoursGood();

    /**
     * gps hours OK hr count
     * @return gps hours OK hr count
     */
    int gpsHoursOK();

}
