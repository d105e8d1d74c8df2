/*
 * Lets the user choose exactly one of three map services with checkboxes and saves the choice in
 * the injected SettingsStore. onCreateView injects dependencies and binds the views. onResume sets
 * the boxes and the summary text from the stored service, then attaches listeners that make the
 * boxes act like a radio group. onDestroyView releases the view bindings. The summary text changes
 * only on whether AMAPS is the selected service.
 */
package com.selrozo.movescount.mainview.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.maps.MapType;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.view.settings.SettingCheckBox;

public class EditSelectedMapFragment extends Fragment {
    /**
     * Holds the selected map service; it is read on every resume and written by each checkbox
     * listener.
     */
    @Inject
    SettingsStore mapSettings;

    @BindView(R.id.gmap_setting) SettingCheckBox gmapSetting;
    @BindView(R.id.amap_setting) SettingCheckBox amapSetting;
    @BindView(R.id.mapbox_setting) SettingCheckBox mapboxSetting;
    @BindView(R.id.service_summary) TextView serviceSummaryTextView;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_maps, container, false);
        FragmentActivity activity = getActivity();
        // Injection must happen before the views use any dependency, so an activity that cannot
        // supply the component fails here at once.
        if (!(activity instanceof ComponentSource)) {
            throw new IllegalArgumentException("Holding activity does not implement ActivityComponentHolder");
        }
        ((ComponentSource)activity).get().inject(this);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.preferencescreen_title_maps);

        // Only the box that matches the stored service is checked; for a stored MAPBOX, just the
        // third box ends up checked.
        gmapSetting.setValue(mapSettings.getMapService() == MapType.GOOGLE_MAPS);
        amapSetting.setValue(mapSettings.getMapService() == MapType.AMAPS);
        mapboxSetting.setValue(mapSettings.getMapService() == MapType.MAPBOX);
        serviceSummaryTextView.setText(mapSettings.getMapService() == MapType.AMAPS ?
               R.string.edit_profile_amap_works_best_in_china : R.string.edit_profile_use_amap_in_china);

        gmapSetting.setOnValueChangedListener((source, oldValue, newValue) -> {
            Boolean newBooleanValue = newValue;
            // The source box is checked again first, so a tap that unchecks the current service is
            // undone and one box stays checked. Only a change to true clears the other two boxes,
            // saves the service and updates the summary.
            source.setValue(true);
            if(newBooleanValue) {
                amapSetting.setValue(false);
                mapboxSetting.setValue(false);
                mapSettings.setMapService(MapType.GOOGLE_MAPS);
                serviceSummaryTextView.setText(R.string.edit_profile_use_amap_in_china);

            }
        });
        amapSetting.setOnValueChangedListener((source, oldValue, newValue) -> {
            Boolean newBooleanValue = newValue;
            source.setValue(true);
            if (newBooleanValue) {
                gmapSetting.setValue(false);
                mapboxSetting.setValue(false);
                mapSettings.setMapService(MapType.AMAPS);
                serviceSummaryTextView.setText(R.string.edit_profile_amap_works_best_in_china);
            }
        });
        mapboxSetting.setOnValueChangedListener((source, oldValue, newValue) -> {
            Boolean newBooleanValue = newValue;
            source.setValue(true);
            if (newBooleanValue) {
                gmapSetting.setValue(false);
                amapSetting.setValue(false);
                mapSettings.setMapService(MapType.MAPBOX);
                serviceSummaryTextView.setText(R.string.edit_profile_use_amap_in_china);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is null if no views were ever bound; unbinding clears the view fields so
        // the destroyed views are not held.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
