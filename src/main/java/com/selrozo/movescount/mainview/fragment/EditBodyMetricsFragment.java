/*
 * Edits the user's body metrics (height, weight, units, fitness index, resting and maximum heart
 * rate, and heart-rate zones) through setting widgets bound from the layout. Each widget's change
 * listener writes its value into one shared profile editor under a fixed key and marks it edited.
 * The writes are applied in onPause, except for a unit change, which applies at once and refills
 * every widget in the new unit. onResume fills the widgets from the stored profile, and five of
 * the settings are registered as expandable with the base fragment.
 */
package com.selrozo.movescount.mainview.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.storage.preferences.UnitSystem;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.view.settings.ExpandableSettingsFragment;
import com.selrozo.movescount.view.settings.FitnessIndexSetting;
import com.selrozo.movescount.view.settings.HRSetting;
import com.selrozo.movescount.view.settings.HRZonesSetting;
import com.selrozo.movescount.view.settings.HRZonesSetting.HeartRateZones;
import com.selrozo.movescount.view.settings.HeightSetting;
import com.selrozo.movescount.view.settings.SettingBase;
import com.selrozo.movescount.view.settings.UnitSetting;
import com.selrozo.movescount.view.settings.WeightSetting;

import javax.inject.Inject;

public class EditBodyMetricsFragment extends ExpandableSettingsFragment {
    @BindView(R.id.height_setting) HeightSetting heightSetting;

    @BindView(R.id.weight_setting) WeightSetting weightSetting;

    @BindView(R.id.unit_setting) UnitSetting unitSetting;

    @BindView(R.id.fitness_index_setting) FitnessIndexSetting fitnessIndexSetting;

    @BindView(R.id.rest_hr_setting) HRSetting restHRSetting;

    @BindView(R.id.max_hr_setting) HRSetting maxHRSetting;

    @BindView(R.id.hr_zones_setting) HRZonesSetting hrZonesSetting;
    @Inject UserProfile userProfile;
    /**
     * Created once per view and shared by every change listener. Edits pile up here until apply is
     * called.
     */
    UserProfile.ProfileEditor settingsEditor;
    private Unbinder unbinder;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_edit_body_metrics, container, false);

        final FragmentActivity activity = getActivity();
        // Injection has to come before userProfile is used just below.
        if (activity instanceof ComponentSource) {
            ((ComponentSource) activity).get().inject(this);
        } else {
            throw new IllegalArgumentException("Holding activity does not implement "
                                               + "ActivityComponentHolder");
        }
        // Bound after inflation; the unbinder is kept so onDestroyView can clear the fields.
        unbinder = ButterKnife.bind(this, view);
        settingsEditor = userProfile.edit();

        heightSetting.setOnValueChangedListener(new SettingBase.ValueChangeListener<Double>() {
            @Override
            public final void onValueChanged(final SettingBase skinnySetting, final Double oldVal,
                            final Double val) {
                // Decimal metrics are stored as strings, e.g. 180.5 becomes "180.5", while
                // heart-rate values below are stored as ints. Readers must use the matching type.
                settingsEditor.editor.putString("HEIGHT", String.valueOf(val.doubleValue()));
                settingsEditor.edited = true;
            }
        });

        weightSetting.setOnValueChangedListener(new SettingBase.ValueChangeListener<Double>() {
            @Override
            public final void onValueChanged(final SettingBase skinnySetting, final Double oldVal,
                            final Double val) {
                settingsEditor.editor.putString("WEIGHT", String.valueOf(val.doubleValue()));
                settingsEditor.edited = true;
            }
        });

        unitSetting.setOnValueChangedListener(new SettingBase.ValueChangeListener<UnitSystem>() {
            @Override
            public final void onValueChanged(final SettingBase skinnySetting,
                                             final UnitSystem oldVal,
                                             final UnitSystem val) {
                // Applied before repopulating, so everything edited so far is committed before
                // populateSettings refills the widgets from userProfile in the new unit.
                UserProfile.putEnum(val, "UNITS", settingsEditor.editor);
                settingsEditor.edited = true;
                settingsEditor.apply();
                populateSettings(val);
            }
        });

        fitnessIndexSetting.setOnValueChangedListener(
                        new SettingBase.ValueChangeListener<Double>() {
                            @Override
                            public final void onValueChanged(final SettingBase skinnySetting,
                                                             final Double oldVal,
                                                             final Double val) {
                                settingsEditor.editor.putString("FITNESSINDEX",
                                                String.valueOf(val.doubleValue()));
                                settingsEditor.edited = true;
                            }
                        });

        maxHRSetting.setOnValueChangedListener(new SettingBase.ValueChangeListener<Integer>() {
            @Override
            public final void onValueChanged(final SettingBase skinnySetting, final Integer oldVal,
                            final Integer val) {
                settingsEditor.editor.putInt("MAXHR", val.intValue());
                settingsEditor.edited = true;
            }
        });

        restHRSetting.setOnValueChangedListener(new SettingBase.ValueChangeListener<Integer>() {
            @Override
            public final void onValueChanged(final SettingBase skinnySetting, final Integer oldVal,
                            final Integer val) {
                settingsEditor.editor.putInt("RESTHR", val.intValue());
                settingsEditor.edited = true;
            }
        });

        hrZonesSetting
                        .setOnValueChangedListener(
                                        new SettingBase.ValueChangeListener<HRZonesSetting.HeartRateZones>() {
                            @Override
                            public final void onValueChanged(final SettingBase skinnySetting,
                                                             final HeartRateZones oldVal,
                                                             final HeartRateZones val) {
                                // All four zone limits are written from one change, each under its
                                // own HRZONE key.
                                settingsEditor.editor.putInt("HRZONE1", val.zone1Limit);
                                settingsEditor.edited = true;
                                settingsEditor.editor.putInt("HRZONE2", val.zone2Limit);
                                settingsEditor.edited = true;
                                settingsEditor.editor.putInt("HRZONE3", val.zone3Limit);
                                settingsEditor.edited = true;
                                settingsEditor.editor.putInt("HRZONE4", val.zone4Limit);
                                settingsEditor.edited = true;
                            }
                        });

        // The unit and fitness-index settings are not registered as expandable.
        registerExpandable(heightSetting);
        registerExpandable(weightSetting);
        registerExpandable(restHRSetting);
        registerExpandable(maxHRSetting);
        registerExpandable(hrZonesSetting);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.preferencescreen_title_body_metrics);

        // Refilled on every resume, so the widgets show the stored profile in its current unit.
        populateSettings(userProfile.getUnits());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Commits any edits that were not already applied by a unit change.
        settingsEditor.apply();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The unbinder can be null if onCreateView threw before binding.
        if ( unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * The unit is set on height and weight before their values, so those values are shown in that
     * unit. The heart-rate ranges are fixed at 30–100 for resting and 100–240 for maximum, and are
     * set before the values.
     */
    private void populateSettings(final UnitSystem unit) {
        heightSetting.setUnitType(unit);
        weightSetting.setUnitType(unit);
        restHRSetting.setRange(30, 100);
        maxHRSetting.setRange(100, 240);

        heightSetting.setValue(userProfile.getHeight());
        weightSetting.setValue(userProfile.getWeight());
        unitSetting.setValue(unit);
        fitnessIndexSetting.setValue(userProfile.getFitnessIndex());
        restHRSetting.setValue(userProfile.getRestHr());
        maxHRSetting.setValue(userProfile.getMaxHr());

        // The four stored zone limits are combined into one value for the zones widget.
        final HeartRateZones zones = new HeartRateZones(userProfile.getHrZone1(),
                        userProfile.getHrZone2(), userProfile.getHrZone3(),
                        userProfile.getHrZone4());
        hrZonesSetting.setValue(zones);
    }
}
