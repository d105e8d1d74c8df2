/*
 * Butter Knife binding that adds the required picker_container lookup to the base setting binding.
 * unbind keeps its own reference to the target because super.unbind clears the shared one, and
 * then nulls pickerContainer.
 */
package com.selrozo.movescount.view.settings;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class StringPickerSetting_ViewBinding<T extends StringPickerSetting> extends SettingBase_ViewBinding<T> {

    public StringPickerSetting_ViewBinding(T target, View source) {
        super(target, source);

        // Required fields
        target.pickerContainer = Utils
            .findRequiredViewAsType(source, R.id.picker_container, "field 'pickerContainer'", ViewGroup.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        super.unbind();

        target.pickerContainer = null;
    }
}
