/*
 * Extends the parent binding for TrainerWatchSettingsFragment. super binds the parent's fields
 * first, then the four trainer-only views are looked up. unbind runs the parent's unbind and then
 * clears these four.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.settings.StringListSetting;
import com.selrozo.movescount.view.settings.StringPickerSetting;

public class TrainerWatchSettingsFragment_ViewBinding<T extends TrainerWatchSettingsFragment> extends NgWatchSettingsFragment_ViewBinding<T> {
  public TrainerWatchSettingsFragment_ViewBinding(T target, View source) {
    super(target, source);

    // Lookups throw when an id is absent, so the trainer layout must contain all four views.
    target.compassDeclinationView = Utils.findRequiredView(source, R.id.compass_declination_view, "field 'compassDeclinationView'");
    target.compassUnitsView = Utils.findRequiredView(source, R.id.compass_units_view, "field 'compassUnitsView'");
    target.backlightModeView = Utils.findRequiredViewAsType(source, R.id.backlight_mode_view, "field 'backlightModeView'", StringListSetting.class);
    target.backlightBrightnessView = Utils.findRequiredViewAsType(source, R.id.backlight_brightness_view, "field 'backlightBrightnessView'", StringPickerSetting.class);
  }

  @Override
  public final void unbind() {
    // The target is copied before super.unbind runs, so the four fields below are cleared on this
    // fragment whatever the parent does with its own reference.
    T target = this.target;
    super.unbind();

    target.compassDeclinationView = null;
    target.compassUnitsView = null;
    target.backlightModeView = null;
    target.backlightBrightnessView = null;
  }
}
