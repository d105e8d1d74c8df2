/*
 * Connects EditSelectedMapFragment's three checkbox fields and its summary text field to views
 * found by id in the inflated layout. The constructor fills the fields. unbind sets them back to
 * null and drops the target, so it can run only once.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.settings.SettingCheckBox;

public class EditSelectedMapFragment_ViewBinding<T extends EditSelectedMapFragment> implements Unbinder {
    protected T target;

    public EditSelectedMapFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup fails when the id is missing or the view has another type, and the quoted
        // field name appears in the error.
        target.gmapSetting = Utils.findRequiredViewAsType(source, R.id.gmap_setting, "field 'gmapSetting'", SettingCheckBox.class);
        target.amapSetting = Utils.findRequiredViewAsType(source, R.id.amap_setting, "field 'amapSetting'", SettingCheckBox.class);
        target.mapboxSetting = Utils.findRequiredViewAsType(source, R.id.mapbox_setting, "field 'mapboxSetting'", SettingCheckBox.class);
        target.serviceSummaryTextView = Utils.findRequiredViewAsType(source, R.id.service_summary, "field 'serviceSummaryTextView'", TextView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A second unbind finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.gmapSetting = null;
        target.amapSetting = null;
        target.mapboxSetting = null;
        target.serviceSummaryTextView = null;

        this.target = null;
    }
}
