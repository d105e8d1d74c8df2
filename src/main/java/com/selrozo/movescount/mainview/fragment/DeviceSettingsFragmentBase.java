/*
 * Pairs each setting view with the device setting it edits, listens for value changes and passes
 * each change to the subclass along with the matching device setting.
 * DeviceSettingsFragmentInjector fills the package-private collaborator fields once
 * injectComponents runs. loadDeviceModel reads the watch's settings through the service wrapper
 * into deviceSettings. The call order is onCreate, then injectComponents, then bindSetting or
 * loadDeviceModel; changes are ignored until a model has been parsed.
 */
package com.selrozo.movescount.mainview.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.model.SmlDeviceSettings;
import com.selrozo.movescount.model.SmlDeviceSettings.SmlDeviceSetting;
import com.selrozo.movescount.view.settings.CompassDeclinationSetting;
import com.selrozo.movescount.view.settings.ExpandableSettingsFragment;
import com.selrozo.movescount.view.settings.SettingBase;
import com.selrozo.movescount.view.settings.StringPickerSetting;
import com.selrozo.movescount.view.settings.ValueChangeDebouncer;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceSettingsFragmentBase extends ExpandableSettingsFragment
        implements SettingBase.ValueChangeListener {

    /**
     * Package-private so DeviceSettingsFragmentInjector, in the same package, can assign them;
     * they stay null until injection.
     */
    SelrozoDeviceServiceWrapper serviceWrapper;
    WatchStateStore watchStateStore;
    SmlDeviceSettings deviceSettings;
    WatchList watchList;

    /**
     * Kept parallel with deviceSettingList: the view at index i edits the device setting at index
     * i, and registerSetting is the only place that adds to them.
     */
    private List<SettingBase<String>> settingBases;
    private List<SmlDeviceSetting> deviceSettingList;

    // Wrappers registered for picker settings instead of a direct listener
    private List<ValueChangeDebouncer> pickerListeners;


    /**
     * Matching is by reference, not equals. With views A then B registered, a change on B finds
     * index 1 and passes deviceSettingList.get(1). A view that was never registered gets a null
     * device setting. A non-String value fails the cast.
     */
    @Override
    public final void onValueChanged(SettingBase setting, Object oldValue, Object newValue) {
        String newSettingValue = (String) newValue;

        if (deviceSettings.getModel() == null) {
            return;
        }

        int index = -1;
        for (int i = 0; i < settingBases.size(); i++) {
            if (settingBases.get(i) == setting) {
                index = i;
                break;
            }
        }

        SmlDeviceSetting deviceSetting = (index != -1) ? deviceSettingList.get(index) : null;
        onSettingChanged(setting, deviceSetting, newSettingValue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created here, so registering before onCreate throws NullPointerException.
        settingBases = new ArrayList<SettingBase<String>>();
        deviceSettingList = new ArrayList<SmlDeviceSetting>();
        pickerListeners = new ArrayList<ValueChangeDebouncer>();
    }

    protected abstract void onSettingChanged(SettingBase<String> setting,
            SmlDeviceSetting deviceSetting, String newValue);

    protected final SmlDeviceSettings.SmlModel loadDeviceModel() {
        String settingsXml = "<sml.DeviceSettings/>";
        // The fixed query asks the service for the device settings document; serviceWrapper must
        // already be injected.
        String sml = serviceWrapper.getSmlData(settingsXml);
        deviceSettings.parseDeviceSettings(sml);
        return deviceSettings.getModel();
    }

    protected final void injectComponents() {
        FragmentActivity activity = getActivity();
        // getActivity() returns null once the fragment is detached, and null fails instanceof, so
        // a detached fragment also gets this exception.
        if (activity instanceof ComponentSource) {
            ((ComponentSource) activity).get().inject(this);
        } else {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }
    }

    protected final void bindSetting(int settingViewId, SmlDeviceSetting setting) {
        // The view is looked up across the whole activity. A missing id yields null, which throws
        // NullPointerException in registerSetting after null has been added to both lists.
        SettingBase<String> settingBase = (SettingBase<String>) getActivity().findViewById(settingViewId);
        registerSetting(settingBase, setting);
        settingBase.setValue(setting.getValue());
    }

    protected final void registerSetting(SettingBase<String> settingBase, SmlDeviceSetting setting) {
        // Both lists grow together so their indexes stay aligned. Registering the same view twice
        // adds two entries, and lookup always finds the first.
        settingBases.add(settingBase);
        deviceSettingList.add(setting);

        if (settingBase instanceof CompassDeclinationSetting || settingBase instanceof StringPickerSetting) {
            pickerListeners.add(new ValueChangeDebouncer(settingBase, this));
        } else {
            settingBase.setOnValueChangedListener(this);
        }
    }
}
