/*
 * Binds the layout container, the imperial and metric containers and the feet, inch and cm pickers
 * of a HeightSetting, after the base binding has set the title and summary views, and nulls them
 * again on unbind. Each lookup is required, so a layout that lacks one of these ids, or holds a
 * different view type under it, fails at bind time. The quoted field name only labels that error.
 */
package com.selrozo.movescount.view.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class HeightSetting_ViewBinding<T extends HeightSetting> extends SettingBase_ViewBinding<T> {
  public HeightSetting_ViewBinding(T target, View source) {
    super(target, source);

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.imperialContainer = Utils.findRequiredViewAsType(source, R.id.picker_imperial_container, "field 'imperialContainer'", ViewGroup.class);
    target.metricContainer = Utils.findRequiredViewAsType(source, R.id.picker_metric_container, "field 'metricContainer'", ViewGroup.class);
    target.feetPicker = Utils.findRequiredViewAsType(source, R.id.picker_feet, "field 'feetPicker'", NumberPicker.class);
    target.inchPicker = Utils.findRequiredViewAsType(source, R.id.picker_inch, "field 'inchPicker'", NumberPicker.class);
    target.cmPicker = Utils.findRequiredViewAsType(source, R.id.picker_cm, "field 'cmPicker'", NumberPicker.class);
  }

  @Override
  public final void unbind() {
    // Read before super.unbind, which nulls this.target; after that call, this local copy is the
    // only way to reach the fields that must be cleared.
    T target = this.target;

    super.unbind();

    target.container = null;
    target.imperialContainer = null;
    target.metricContainer = null;
    target.feetPicker = null;
    target.inchPicker = null;
    target.cmPicker = null;
  }
}
