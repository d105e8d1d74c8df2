/*
 * Adds the required checkbox lookup to the base title and summary binding for a SettingCheckBox.
 * On unbind it reads target before super clears it, then nulls the checkbox.
 */
package com.selrozo.movescount.view.settings;

import android.view.View;
import android.widget.CheckBox;

import butterknife.internal.Utils;

public class SettingCheckBox_ViewBinding<T extends SettingCheckBox> extends SettingBase_ViewBinding<T> {
  public SettingCheckBox_ViewBinding(T target, View source) {
    super(target, source);

    target.checkBox = Utils.findRequiredViewAsType(source, android.R.id.checkbox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public final void unbind() {
    T target = this.target;

    super.unbind();

    target.checkBox = null;
  }
}
