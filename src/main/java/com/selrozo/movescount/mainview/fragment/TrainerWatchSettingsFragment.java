/*
 * Trainer variant of NgWatchSettingsFragment. It drops compass declination, compass unit and
 * backlight brightness from the setting types and hides their views. It also gives the backlight
 * mode setting its own label and value arrays. Views are bound in onViewCreated after super and
 * used in onResume.
 */
package com.selrozo.movescount.mainview.fragment;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.NGDeviceSettings;
import com.selrozo.movescount.view.settings.StringListSetting;
import com.selrozo.movescount.view.settings.StringPickerSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrainerWatchSettingsFragment extends NgWatchSettingsFragment {

    /**
     * Bound in onViewCreated and null before it.
     */
    @BindView(R.id.compass_declination_view)
    View compassDeclinationView;
    @BindView(R.id.compass_units_view)
    View compassUnitsView;
    @BindView(R.id.backlight_mode_view)
    StringListSetting backlightModeView;
    @BindView(R.id.backlight_brightness_view)
    StringPickerSetting backlightBrightnessView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes after super.onViewCreated, so the parent's view setup cannot rely on these
        // four fields.
        ButterKnife.bind(this, view);
    }

    @Override
    protected final NGDeviceSettings.NGDeviceSettingType[] getSettingTypes() {
        // The list is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and rejects remove. Enum order is kept, and the result has three entries fewer than
        // values().
        List<NGDeviceSettings.NGDeviceSettingType> settingTypes = new ArrayList<>(
                Arrays.asList(NGDeviceSettings.NGDeviceSettingType.values()));
        settingTypes.remove(NGDeviceSettings.NGDeviceSettingType.NGSettingCompassDeclination);
        settingTypes.remove(NGDeviceSettings.NGDeviceSettingType.NGSettingCompassUnit);
        settingTypes.remove(NGDeviceSettings.NGDeviceSettingType.NGSettingBacklightBrightness);
        return settingTypes.toArray(new NGDeviceSettings.NGDeviceSettingType[settingTypes.size()]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden again on each resume, to match the setting types removed in getSettingTypes.
        compassDeclinationView.setVisibility(View.GONE);
        compassUnitsView.setVisibility(View.GONE);
        backlightBrightnessView.setVisibility(View.GONE);

        // Labels and values come from two separate resource arrays and are passed together to the
        // backlight mode setting.
        String[] backlightNameValues = getActivity().getResources().getStringArray(R.array.backlight_mode_ng_trainer);
        String[] backlightValues = getActivity().getResources().getStringArray(R.array.backlight_mode_values_ng_trainer);
        backlightModeView.setEntries(backlightNameValues, backlightValues);
    }

}
