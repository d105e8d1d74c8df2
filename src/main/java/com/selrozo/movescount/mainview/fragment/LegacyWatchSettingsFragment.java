/*
 * Shows and edits the device settings of a connected watch. On resume it reads the current watch's
 * firmware version and capability info to filter language choices and hide unsupported rows. It
 * then loads the stored settings model and binds each row to its value, keeping two copies of the
 * unit rows (a simple section and an advanced one) in step. Edits come back through
 * onSettingChanged, which writes values to the watch through the inherited serviceWrapper. While
 * resumed, it listens to watch state: it closes the activity when the watch disconnects or
 * unpairs, and disables the view while the watch is busy.
 */
package com.selrozo.movescount.mainview.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrozo.movescount.activity.NotificationSettingsActivity;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.model.SmlDeviceSettings;
import com.selrozo.movescount.util.FirmwareVersion;
import com.selrozo.movescount.view.settings.LegacyLanguageSetting;
import com.selrozo.movescount.view.settings.SettingBase;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LegacyWatchSettingsFragment extends DeviceSettingsFragmentBase {

    /**
     * The unit-system, date, time, heart-rate and compass rows exist twice, once in each unit
     * section, and onSettingChanged copies values between the two copies when the mode changes.
     */
    @BindView(R.id.unit_system_view)
    SettingBase<String> unitSystemSetting;
    @BindView(R.id.unit_system_advanced_view)
    SettingBase<String> unitSystemAdvancedSetting;
    @BindView(R.id.date_format_view)
    SettingBase<String> dateFormatSetting;
    @BindView(R.id.time_format_view)
    SettingBase<String> timeFormatSetting;
    @BindView(R.id.hr_format_view)
    SettingBase<String> hrFormatSetting;
    @BindView(R.id.compass_units_view)
    SettingBase<String> compassUnitSetting;
    /**
     * Containers for the simple and advanced unit sections; applyUnitSystem keeps exactly one of
     * them visible.
     */
    @BindView(R.id.units_mode_category_normal)
    View unitsCategoryNormal;
    @BindView(R.id.units_mode_category_advanced)
    View unitsCategoryAdvanced;
    @BindView(R.id.date_format_advanced_view)
    SettingBase<String> dateFormatAdvancedUnitSetting;
    @BindView(R.id.time_format_advanced_view)
    SettingBase<String> timeFormatAdvancedUnitSetting;
    @BindView(R.id.hr_format_view_advanced)
    SettingBase<String> hrFormatAdvancedSetting;
    @BindView(R.id.compass_units_advanced_view)
    SettingBase<String> compassUnitAdvancedSetting;

    /**
     * Its entries are narrowed in onResume by firmware version and the Traverse capability.
     */
    @BindView(R.id.language_view)
    LegacyLanguageSetting languageSetting;

    /**
     * The sunrise and sunset rows are registered by hand instead of through bindSetting, because
     * their shown value combines the alarm type and the alarm time.
     */
    @BindView(R.id.sunrise_alarm_view)
    SettingBase<String> sunriseAlarmSetting;
    @BindView(R.id.sunset_alarm_view)
    SettingBase<String> sunsetAlarmSetting;

    /**
     * Replaced on each onResume and released in onPause, so one state listener is live while the
     * fragment is resumed.
     */
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injectComponents();

        View v = inflater.inflate(R.layout.fragment_legacy_watch_settings, container, false);
        // Assigns the @BindView fields and the notifications click handler through
        // LegacyWatchSettingsFragment_ViewBinding.
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logEvent("Did navigate to DeviceSettingsView");

        // Stays null when no watch is current, and is passed to the FirmwareVersion checks as is.
        String version = null;
        WatchDevice watchDevice = watchList.getCurrentWatch();
        if (watchDevice != null) {
            version = watchDevice.getFirmwareVersion();
        }

        // Hide languages based on firmware version
        ISelrozoDeviceCapabilityInfo capabilityInfo = DeviceCapabilityFactory.createCapabilityInfo(
                watchList.getCurrentName());
        // The capability lookup returns null for a name it does not know, and traverse is then
        // false.
        boolean traverse = capabilityInfo != null && capabilityInfo.isTraverse();

        // A Traverse watch gets both the Asian and the Cyrillic groups whatever its firmware; for
        // any other watch, each group depends on the FirmwareVersion check against its own
        // threshold constant.
        boolean allowAsian = FirmwareVersion.isNeverOrEqual(version, FirmwareVersion.ASIAN_LANGUAGE) || traverse;
        boolean allowCyrillic = FirmwareVersion.isNeverOrEqual(version, FirmwareVersion.CYRILLIC_LANGUAGE) || traverse;

        languageSetting.filterEntries(allowAsian, allowCyrillic);

        // This is a second lookup by the same name; if it returns null, no rows are hidden.
        ISelrozoDeviceCapabilityInfo capability = DeviceCapabilityFactory.createCapabilityInfo(
                watchList.getCurrentName());
        if (capability != null) {
            if (!capability.supportsVibration()) {
                // getActivity().findViewById searches the activity's whole view tree, so these
                // rows must already be attached to it when onResume runs, while the sunrise and
                // sunset rows use their bound fields directly.
                getActivity().findViewById(R.id.vibration_mode_view).setVisibility(View.GONE);
            }

            if (!capability.supportsFusedAltitude()) {
                getActivity().findViewById(R.id.fused_altitude_mode_view).setVisibility(
                        View.GONE);
            }

            if (!capability.supportsStormAlarm()) {
                getActivity().findViewById(R.id.storm_alarm_mode_view).setVisibility(View.GONE);
            }

            if (!capability.supportsBarometricAltitude()) {
                getActivity().findViewById(R.id.alti_baro_profile_view).setVisibility(View.GONE);
            }

            if (!capability.supportsBacklightColor()) {
                getActivity().findViewById(R.id.backlight_color_view).setVisibility(View.GONE);
            }

            if (!capability.supportsSunriseAlarm()) {
                sunriseAlarmSetting.setVisibility(View.GONE);
            }

            if (!capability.supportsSunsetAlarm()) {
                sunsetAlarmSetting.setVisibility(View.GONE);
            }
        }

        // When loadDeviceModel returns null, no rows are bound and the stored unit mode is left
        // unchanged, but the state listener below is still registered.
        SmlDeviceSettings.SmlModel model = loadDeviceModel();
        if (model != null) {
            // Any exception here, such as a missing part of the model, is printed and stops
            // binding the remaining rows, while the unit-system step after the catch still runs.
            try {
                ISelrozoDeviceCapabilityInfo capabilityInfo2 = DeviceCapabilityFactory.createCapabilityInfo(
                        watchList.getCurrentName());
                bindSetting(R.id.language_view, model.DeviceSettings.Units.getLanguage());
                bindSetting(R.id.backlight_mode_view, model.DeviceSettings.Display.Backlight.getMode());
                // Optional rows are bound only when the watch supports them, matching the rows
                // hidden above.
                if (capabilityInfo2.supportsBacklightColor()) {
                    bindSetting(R.id.backlight_color_view, model.DeviceSettings.Display.Backlight.getColor());
                }
                bindSetting(R.id.backlight_brightness_view, model.DeviceSettings.Display.Backlight.getBrightness());
                bindSetting(R.id.display_mode_view, model.DeviceSettings.Display.getInvert());
                bindSetting(R.id.tones_mode_view, model.DeviceSettings.Audio.getMode());
                if (capabilityInfo2.supportsVibration()) {
                    bindSetting(R.id.vibration_mode_view, model.DeviceSettings.Vibration.getMode());
                }
                bindSetting(R.id.button_lock_sport_mode_view, model.DeviceSettings.ButtonLock.getSportMode());
                bindSetting(R.id.button_lock_time_mode_view, model.DeviceSettings.ButtonLock.getTimeMode());
                bindSetting(R.id.gps_time_keeping_mode_view, model.DeviceSettings.Time.getGPSTimeKeeping());
                bindSetting(R.id.gps_position_format_view, model.DeviceSettings.getGPSPositionFormat());
                bindSetting(R.id.orientation_view, model.DeviceSettings.Units.getOrientation());
                bindSetting(R.id.compass_declination_view, model.DeviceSettings.Compass.getDeclination());
                if (capabilityInfo2.supportsBarometricAltitude()) {
                    bindSetting(R.id.alti_baro_profile_view, model.DeviceSettings.AltiBaro.getProfile());
                }

                if (capabilityInfo2.supportsStormAlarm()) {
                    bindSetting(R.id.storm_alarm_mode_view, model.DeviceSettings.AltiBaro.getStormAlarm());
                }

                if (capabilityInfo2.supportsSunriseAlarm()) {
                    // The row is linked to the alarm type's definition, then its shown value is
                    // set by hand: type "Off" shows "Off", and any other type shows the alarm
                    // time's string form.
                    registerSetting(sunriseAlarmSetting, model.DeviceSettings.EventsToUser.SunriseAlarm.getType());
                    String alarmType = model.DeviceSettings.EventsToUser.SunriseAlarm.Type;
                    String alarmTime = !"Off".equals(alarmType) ?
                            model.DeviceSettings.EventsToUser.SunriseAlarm.Time.toString() : alarmType;
                    sunriseAlarmSetting.setValue(alarmTime);
                }

                if (capabilityInfo2.supportsSunsetAlarm()) {
                    registerSetting(sunsetAlarmSetting, model.DeviceSettings.EventsToUser.SunsetAlarm.getType());
                    String alarmType = model.DeviceSettings.EventsToUser.SunsetAlarm.Type;
                    String alarmTime = !"Off".equals(alarmType) ? model.DeviceSettings.EventsToUser.SunsetAlarm.Time.toString() : alarmType;
                    sunsetAlarmSetting.setValue(alarmTime);
                }

                if (capabilityInfo2.supportsFusedAltitude()) {
                    bindSetting(R.id.fused_altitude_mode_view, model.DeviceSettings.AltiBaro.getFusedAltitude());
                }
                // The same model values are bound to both unit sections, so either section can be
                // shown without reloading.
                bindSetting(R.id.unit_system_view, model.DeviceSettings.Units.getUnitsMode());
                bindSetting(R.id.date_format_view, model.DeviceSettings.Date.getFormat());
                bindSetting(R.id.time_format_view, model.DeviceSettings.Time.getFormat());
                bindSetting(R.id.hr_format_view, model.DeviceSettings.Units.getHeartrateUnit());
                bindSetting(R.id.compass_units_view, model.DeviceSettings.Units.getCompassUnit());

                bindSetting(R.id.unit_system_advanced_view, model.DeviceSettings.Units.getUnitsMode());
                bindSetting(R.id.height_units_view, model.DeviceSettings.Units.getHeightUnit());
                bindSetting(R.id.weight_units_view, model.DeviceSettings.Units.getWeightUnit());
                bindSetting(R.id.distance_units_view, model.DeviceSettings.Units.getDistanceUnit());
                bindSetting(R.id.altitude_units_view, model.DeviceSettings.Units.getAltitudeUnit());
                bindSetting(R.id.date_format_advanced_view, model.DeviceSettings.Date.getFormat());
                bindSetting(R.id.time_format_advanced_view, model.DeviceSettings.Time.getFormat());
                bindSetting(R.id.hr_format_view_advanced, model.DeviceSettings.Units.getHeartrateUnit());
                bindSetting(R.id.compass_units_advanced_view, model.DeviceSettings.Units.getCompassUnit());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // For example, Mode "Advanced" shows the advanced section, while null or "Metric"
            // shows the simple one. A null mode is remembered as "Metric", so the comparisons in
            // onSettingChanged have a non-null previous mode.
            String unitSystemValue = model.DeviceSettings.Units.Mode;
            applyUnitSystem(unitSystemValue);
            this.unitSystemValue = unitSystemValue == null ? "Metric" : unitSystemValue;
        }

        // Listen for device state changes
        subscription = watchStateStore.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WatchStateStore.StateChange>() {
                    @Override
                    public void call(WatchStateStore.StateChange stateChange) {
                        // observeOn delivers each change on the main thread, so the activity and
                        // views can be touched directly here.
                        WatchState state = stateChange.current;
                        // The activity is finished when the watch is not connected or its pairing
                        // state is anything but PAIRED; the getActivity() check skips this once
                        // the fragment is detached.
                        if ((!state.isConnected() || state.pairingState != WatchState.PairingState.PAIRED) && getActivity() != null) {
                            // Disconnected or no longer paired
                            getActivity().finish();
                        }

                        // getView() is null after the view is destroyed; otherwise the root view
                        // is disabled for as long as the watch reports deviceBusy.
                        View view = getView();
                        if (view != null) {
                            view.setEnabled(!state.deviceBusy);
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the subscribe in onResume. Without it, the listener would keep finishing
        // the activity or touching views after the fragment leaves the foreground, and each resume
        // would add another listener.
        subscription.unsubscribe();
    }

    @OnClick(R.id.notifications_button)
    public void onNotificationsClicked(View view) {
        startActivity(new Intent(getActivity(), NotificationSettingsActivity.class));
    }

    /**
     * Holds the last unit mode applied, which onSettingChanged uses to decide whether advanced
     * values are copied back to the simple section. It is set from the model in onResume and after
     * each unit-mode change.
     */
    private String unitSystemValue = null;
    private void applyUnitSystem(String value) {
        // Any value other than exactly "Advanced", including null, shows the simple section.
        if (value != null && value.equals("Advanced")) {
            unitsCategoryNormal.setVisibility(View.GONE);
            unitsCategoryAdvanced.setVisibility(View.VISIBLE);
        } else {
            // metric and imperial
            unitsCategoryNormal.setVisibility(View.VISIBLE);
            unitsCategoryAdvanced.setVisibility(View.GONE);
        }
    }
    @Override
    protected final void onSettingChanged(SettingBase<String> setting,
                                          SmlDeviceSettings.SmlDeviceSetting settingDef,
                                          String value
    ) {
        // The model is reloaded on each change. Sunrise and sunset edits are written as two device
        // values, and all other edits go through the row's own setting definition.
        SmlDeviceSettings.SmlModel model = loadDeviceModel();

        if (setting == sunriseAlarmSetting) {
            // "Off" writes type "Off" with time "-1"; any other value turns the alarm on as
            // "EveryDay", with the chosen value as its time.
            if ("Off".equals(value)) {
                model.DeviceSettings.EventsToUser.SunriseAlarm.getType().setValueToDevice("Off", serviceWrapper);
                model.DeviceSettings.EventsToUser.SunriseAlarm.getTime().setValueToDevice("-1", serviceWrapper);
            } else {
                model.DeviceSettings.EventsToUser.SunriseAlarm.getType().setValueToDevice("EveryDay", serviceWrapper);
                model.DeviceSettings.EventsToUser.SunriseAlarm.getTime().setValueToDevice(value, serviceWrapper);
            }
        } else if (setting == sunsetAlarmSetting) {
            if ("Off".equals(value)) {
                model.DeviceSettings.EventsToUser.SunsetAlarm.getType().setValueToDevice("Off", serviceWrapper);
                model.DeviceSettings.EventsToUser.SunsetAlarm.getTime().setValueToDevice("-1", serviceWrapper);
            } else {
                model.DeviceSettings.EventsToUser.SunsetAlarm.getType().setValueToDevice("EveryDay", serviceWrapper);
                model.DeviceSettings.EventsToUser.SunsetAlarm.getTime().setValueToDevice(value, serviceWrapper);
            }
        } else {
            // With a null settingDef nothing is written for the row, but the unit-mode sync below
            // still runs.
            if (settingDef != null) {
                settingDef.setValueToDevice(value, serviceWrapper);
            }

            // Either copy of the unit-system row can switch the mode.
            if (setting == unitSystemSetting || setting == unitSystemAdvancedSetting) {
                // sync form values
                if (value != null) {
                    applyUnitSystem(value);

                    // Switching to Advanced copies the current simple-section values, including
                    // the mode row itself, into the advanced rows.
                    if (value.equals("Advanced")) {
                        unitSystemAdvancedSetting.setValue(unitSystemSetting.getValue());
                        dateFormatAdvancedUnitSetting.setValue(dateFormatSetting.getValue());
                        timeFormatAdvancedUnitSetting.setValue(timeFormatSetting.getValue());
                        hrFormatAdvancedSetting.setValue(hrFormatSetting.getValue());
                        compassUnitAdvancedSetting.setValue(compassUnitSetting.getValue());
                    } else if (value.equals("Metric") && !unitSystemValue.equals("Imperial") || value
                            .equals("Imperial") && !unitSystemValue.equals("Metric")) {
                        // && binds tighter than ||, so values are copied back only when moving to
                        // Metric from a mode other than Imperial, or to Imperial from a mode other
                        // than Metric. For example, Advanced to Metric copies, but Imperial to
                        // Metric copies nothing.
                        unitSystemSetting.setValue(unitSystemAdvancedSetting.getValue());
                        dateFormatSetting.setValue(dateFormatAdvancedUnitSetting.getValue());
                        timeFormatSetting.setValue(timeFormatAdvancedUnitSetting.getValue());
                        hrFormatSetting.setValue(hrFormatAdvancedSetting.getValue());
                        compassUnitSetting.setValue(compassUnitAdvancedSetting.getValue());
                    }
                    // Stored after the copy, so the checks above compare against the previous
                    // mode.
                    unitSystemValue = value;
                }
            }
        }
    }
}
