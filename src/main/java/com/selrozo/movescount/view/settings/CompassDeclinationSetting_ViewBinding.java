/*
 * Connects CompassDeclinationSetting's three pickers and container to views found under the source
 * view, and reads its three strings from the source's resources, after the base binding runs.
 * findRequiredViewAsType looks up each id and casts the view; the quoted field description names
 * the field when a view is missing. unbind clears only the view fields, so the string fields keep
 * their values.
 */
package com.selrozo.movescount.view.settings;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class CompassDeclinationSetting_ViewBinding<T extends CompassDeclinationSetting> extends SettingBase_ViewBinding<T> {

    public CompassDeclinationSetting_ViewBinding(T target, View source) {
        super(target, source);

        target.signPicker = Utils.findRequiredViewAsType(source, R.id.signPicker, "field 'signPicker'", NumberPicker.class);
        target.degreePicker = Utils.findRequiredViewAsType(source, R.id.degreePicker, "field 'degreePicker'", NumberPicker.class);
        target.halfDegreePicker = Utils.findRequiredViewAsType(source, R.id.halfDegreePicker, "field 'halfDegreePicker'", NumberPicker.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.picker_container, "field 'container'", ViewGroup.class);

        Resources resources = source.getResources();
        target.offString = resources.getString(R.string.preference_off_value_text);
        target.eastString = resources.getString(R.string.settings_compass_declination_east);
        target.westString = resources.getString(R.string.settings_compass_declination_west);
    }

    @Override
    public final void unbind() {
        // Kept in a local before super.unbind(), which in ButterKnife's generated bindings clears
        // this.target.
        T target = this.target;

        super.unbind();

        target.signPicker = null;
        target.degreePicker = null;
        target.halfDegreePicker = null;
        target.container = null;
    }
}
