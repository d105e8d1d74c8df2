/*
 * Binds the container, number picker and units label of a NumberSetting subclass on top of the
 * base title and summary views, and nulls them on unbind. Each lookup is required, so the inflated
 * layout must hold all three ids with matching view types, or binding fails.
 */
package com.selrozo.movescount.view.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class NumberSetting_ViewBinding<T extends NumberSetting> extends SettingBase_ViewBinding<T> {
  public NumberSetting_ViewBinding(T target, View source) {
    super(target, source);

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.numberPicker = Utils.findRequiredViewAsType(source, R.id.number, "field 'numberPicker'", NumberPicker.class);
    target.unitsTextView = Utils.findRequiredViewAsType(source, R.id.units, "field 'unitsTextView'", TextView.class);
  }

  @Override
  public final void unbind() {
    T target = this.target;

    super.unbind();

    target.container = null;
    target.numberPicker = null;
    target.unitsTextView = null;
  }
}
