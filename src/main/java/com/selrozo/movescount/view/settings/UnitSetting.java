/*
 * A list setting offering metric and imperial units. Both labels come from string resources.
 * setEntries receives two parallel arrays, so the label at each index selects the UnitSystem at
 * the same index.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.storage.preferences.UnitSystem;

public class UnitSetting extends ListSetting<UnitSystem> {

  public UnitSetting(Context context, AttributeSet attributes) {
    super(context, attributes);
    initUnits(context);
  }

  public UnitSetting(Context context, AttributeSet attributes, int defStyleAttr) {
    super(context, attributes, defStyleAttr);
    initUnits(context);
  }

  private void initUnits(Context context) {
    setEntries(new String[] {
            context.getString(R.string.profile_settings_units_selection_metric),
            context.getString(R.string.profile_settings_units_selection_imperial)},
        new UnitSystem[] {
            UnitSystem.M,
            UnitSystem.I});
  }
}
