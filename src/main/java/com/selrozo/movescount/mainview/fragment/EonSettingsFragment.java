/*
 * Shows the settings of a connected watch and writes each edit back to it. onStart shows a
 * progress overlay and fetches the settings XML on a background task. When the task finishes, the
 * parsed model fills each setting view through bindSetting. While the screen is resumed, a
 * watch-state subscription closes the activity as soon as the watch is no longer connected and
 * paired. Edits arrive in onSettingChanged, which sends the value to the device and, for the unit
 * system, shows or hides the three detailed unit views.
 */
package com.selrozo.movescount.mainview.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.model.SmlDeviceSettings;
import com.selrozo.movescount.util.ProgressOverlay;
import com.selrozo.movescount.view.settings.SettingBase;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class EonSettingsFragment extends DeviceSettingsFragmentBase {

    private static final String TAG = EonSettingsFragment.class.getSimpleName();

    /**
     * The three unit views below are visible only while the unit system is "Advanced"; see
     * applyUnitVisibility.
     */
    @BindView(R.id.depth_unit_view) SettingBase<String> depthUnitView;
    @BindView(R.id.pressure_unit_view) SettingBase<String> pressureUnitView;
    @BindView(R.id.temperature_unit_view) SettingBase<String> temperatureUnitView;
    /**
     * onSettingChanged compares this field by identity to spot a change of unit system.
     */
    @BindView(R.id.unit_system_advanced_view) SettingBase<String> unitSystemAdvancedSetting;

    private ProgressOverlay progressOverlay;
    /**
     * Holds the load in progress, if there is one; each start replaces it and each stop clears it.
     */
    private LoadDeviceSettingsTask loadTask;
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injectComponents();
        progressOverlay = new ProgressOverlay(getActivity());
        View view = inflater.inflate(R.layout.fragment_eon_settings, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loadTask != null) {
            // A task left over from an earlier start is cancelled, so its onPostExecute does not
            // run and cannot overwrite the views.
            loadTask.cancel(false);
        }
        progressOverlay.show();
        loadTask = new LoadDeviceSettingsTask();
        loadTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The subscription lasts from onResume to onPause. Any state that is not connected, or not
        // PAIRED, closes the host activity.
        subscription = watchStateStore.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next -> {
                    if (!next.current.isConnected() || next.current.pairingState != WatchState.PairingState.PAIRED) {
                        getActivity().finish();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        subscription.unsubscribe();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadTask != null) {
            // cancel(false) lets a running fetch finish, but AsyncTask then skips onPostExecute,
            // so the views are not touched after the stop.
            loadTask.cancel(false);
            loadTask = null;
        }
    }

    /**
     * The fetched XML is kept in a field because the result type is Void and the fetch and
     * onPostExecute run on different threads.
     */
    private final class LoadDeviceSettingsTask extends AsyncTask<Void, Void, Void> {
        private String settingsXml;

        @Override
        protected Void doInBackground(Void... params) {
            // A blocking fetch that runs off the main thread; onPostExecute treats a null result
            // as a failure.
            settingsXml = serviceWrapper.getSmlData("<sml.DeviceSettings/>");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The overlay is hidden before any outcome, including the failure path that closes the
            // activity.
            progressOverlay.hide();
            // Closes the activity when the fetch returned nothing, when parsing reports failure or
            // when no model was parsed.
            if (settingsXml == null || !deviceSettings.parseDeviceSettings(settingsXml) || deviceSettings.getModel() == null) {
                getActivity().finish();
                return;
            }

            SmlDeviceSettings.SmlModel model = loadDeviceModel();
            // If loadDeviceModel returns null, the screen stays open with its views left unfilled.
            if (model == null) return;

            applyUnitVisibility(model.DeviceSettings.Units.Mode);

            bindSetting(R.id.language_view, model.DeviceSettings.Personal.getLanguageEon());
            bindSetting(R.id.backlight_brightness_view, model.DeviceSettings.Display.Backlight.getBrightness());
            bindSetting(R.id.tones_mode_view, model.DeviceSettings.Audio.getMode());
            bindSetting(R.id.timeout_view, model.DeviceSettings.Display.getTimeout());
            bindSetting(R.id.orientation_view, model.DeviceSettings.Display.getOrientationEon());
            bindSetting(R.id.compass_declination_view, model.DeviceSettings.Compass.getDeclination());
            bindSetting(R.id.bearing_view, model.DeviceSettings.Compass.getBearingLockable());
            bindSetting(R.id.unit_system_advanced_view, model.DeviceSettings.Units.getUnitsMode());
            bindSetting(R.id.depth_unit_view, model.DeviceSettings.Units.getDepthUnit());
            bindSetting(R.id.pressure_unit_view, model.DeviceSettings.Units.getTankPressureUnit());
            bindSetting(R.id.temperature_unit_view, model.DeviceSettings.Units.getTemperatureUnit());
            bindSetting(R.id.date_format_advanced_view, model.DeviceSettings.Date.getFormat());
            bindSetting(R.id.time_format_advanced_view, model.DeviceSettings.Time.getFormat());
        }
    }

    @Override
    protected final void onSettingChanged(SettingBase<String> source, SmlDeviceSettings.SmlDeviceSetting se, String newValue) {
        if (se != null) {
            se.setValueToDevice(newValue, serviceWrapper);
        }

        if (source == unitSystemAdvancedSetting) {
            applyUnitVisibility(newValue);
        }
    }

    private void applyUnitVisibility(String newValue) {
        // This is an exact, case-sensitive match: "Advanced" shows the three views, and any other
        // value, including null, hides them.
        boolean isEnabled =  "Advanced".equals(newValue);
        setViewVisible(depthUnitView, isEnabled);
        setViewVisible(pressureUnitView, isEnabled);
        setViewVisible(temperatureUnitView, isEnabled);
    }

    private static void setViewVisible(View view, boolean visible) {
        // GONE is used rather than INVISIBLE, so hidden rows take up no space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
