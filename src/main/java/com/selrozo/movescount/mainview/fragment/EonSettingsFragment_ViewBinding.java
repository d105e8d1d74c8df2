/*
 * Connects EonSettingsFragment's four SettingBase fields to views found by id, and clears them in
 * unbind. The type check uses the raw SettingBase class, so the String type argument is not
 * checked at runtime. unbind can run once; after that the target is null and another call throws.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.settings.SettingBase;

public class EonSettingsFragment_ViewBinding<T extends EonSettingsFragment> implements Unbinder {
    protected T target;

    public EonSettingsFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Fails with the quoted field name when the id is missing or the view is not a
        // SettingBase.
        target.depthUnitView = Utils.findRequiredViewAsType(source, R.id.depth_unit_view, "field 'depthUnitView'", SettingBase.class);
        target.pressureUnitView = Utils.findRequiredViewAsType(source, R.id.pressure_unit_view, "field 'pressureUnitView'", SettingBase.class);
        target.temperatureUnitView = Utils.findRequiredViewAsType(source, R.id.temperature_unit_view, "field 'temperatureUnitView'", SettingBase.class);
        target.unitSystemAdvancedSetting = Utils.findRequiredViewAsType(source, R.id.unit_system_advanced_view, "field 'unitSystemAdvancedSetting'", SettingBase.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.depthUnitView = null;
        target.pressureUnitView = null;
        target.temperatureUnitView = null;
        target.unitSystemAdvancedSetting = null;

        this.target = null;
    }
}
