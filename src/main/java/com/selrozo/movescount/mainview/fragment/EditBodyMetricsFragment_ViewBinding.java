/*
 * Connects EditBodyMetricsFragment's seven setting widgets to the views in its inflated layout,
 * and clears them again on unbind. The constructor looks up each widget by id and expected class;
 * the quoted field name identifies which widget is missing or has the wrong type when a lookup
 * fails. The resting and maximum heart-rate fields share the HRSetting class but are told apart by
 * their ids. unbind nulls every field and then the stored target, so a second call throws
 * IllegalStateException. The fragment calls unbind from onDestroyView.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.settings.FitnessIndexSetting;
import com.selrozo.movescount.view.settings.HRSetting;
import com.selrozo.movescount.view.settings.HRZonesSetting;
import com.selrozo.movescount.view.settings.HeightSetting;
import com.selrozo.movescount.view.settings.UnitSetting;
import com.selrozo.movescount.view.settings.WeightSetting;

public class EditBodyMetricsFragment_ViewBinding<T extends EditBodyMetricsFragment>
        implements Unbinder {
    /**
     * Holds the fragment only until unbind; null afterwards marks the bindings as cleared.
     */
    protected T target;

    public EditBodyMetricsFragment_ViewBinding(T target,
                                               View source) {
        this.target = target;

        // Each lookup requires the view to exist with the given class, so a layout lacking any of
        // these ids fails here rather than later in the fragment's listeners.
        target.heightSetting = Utils.findRequiredViewAsType(source,
                                                 R.id.height_setting,
                                                 "field 'heightSetting'",
                                                 HeightSetting.class);
        target.weightSetting = Utils.findRequiredViewAsType(source,
                                                 R.id.weight_setting,
                                                 "field 'weightSetting'",
                                                 WeightSetting.class);
        target.unitSetting = Utils.findRequiredViewAsType(source,
                                               R.id.unit_setting,
                                               "field 'unitSetting'",
                                               UnitSetting.class);
        target.fitnessIndexSetting = Utils.findRequiredViewAsType(source,
                                                       R.id.fitness_index_setting,
                                                       "field 'fitnessIndexSetting'",
                                                       FitnessIndexSetting.class);
        target.restHRSetting = Utils.findRequiredViewAsType(source,
                                                 R.id.rest_hr_setting,
                                                 "field 'restHRSetting'",
                                                 HRSetting.class);
        target.maxHRSetting = Utils.findRequiredViewAsType(source,
                                                R.id.max_hr_setting,
                                                "field 'maxHRSetting'",
                                                HRSetting.class);
        target.hrZonesSetting = Utils.findRequiredViewAsType(source,
                                                  R.id.hr_zones_setting,
                                                  "field 'hrZonesSetting'",
                                                  HRZonesSetting.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing the fields drops the fragment's references to the destroyed view hierarchy.
        target.heightSetting = null;
        target.weightSetting = null;
        target.unitSetting = null;
        target.fitnessIndexSetting = null;
        target.restHRSetting = null;
        target.maxHRSetting = null;
        target.hrZonesSetting = null;

        this.target = null;
    }
}
