/*
 * Connects HRZonesSetting's container and its four zone pickers to views under the source view
 * after the base binding runs, and clears both fields again on unbind.
 */
package com.selrozo.movescount.view.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class HRZonesSetting_ViewBinding<T extends HRZonesSetting> extends SettingBase_ViewBinding<T> {

    public HRZonesSetting_ViewBinding(T target, View source) {
        super(target, source);

        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
        // Utils.listOf keeps argument order, so zone 1 through zone 4 land at indexes 0 through 3.
        target.hrPickers = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.hr_zone1_picker, "field 'hrPickers'", NumberPicker.class),
                Utils.findRequiredViewAsType(source, R.id.hr_zone2_picker, "field 'hrPickers'", NumberPicker.class),
                Utils.findRequiredViewAsType(source, R.id.hr_zone3_picker, "field 'hrPickers'", NumberPicker.class),
                Utils.findRequiredViewAsType(source, R.id.hr_zone4_picker, "field 'hrPickers'", NumberPicker.class));
    }

    @Override
    public final void unbind() {
        // Kept in a local before super.unbind(), which in ButterKnife's generated bindings clears
        // this.target.
        T target = this.target;

        super.unbind();

        target.container = null;
        target.hrPickers = null;
    }
}
