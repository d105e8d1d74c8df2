/*
 * Connects LegacyWatchSettingsFragment to its inflated layout. The constructor looks up each view
 * by id, assigns the fragment's fields, and attaches a click listener on the notifications button
 * that calls onNotificationsClicked. unbind reverses this by clearing every field and the
 * listener. A binding can be cleared only once, because the target reference doubles as the "still
 * bound" flag.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.settings.LegacyLanguageSetting;
import com.selrozo.movescount.view.settings.SettingBase;

public class LegacyWatchSettingsFragment_ViewBinding<T extends LegacyWatchSettingsFragment> implements Unbinder {
  /**
   * Becomes null after unbind, which marks the binding as cleared.
   */
  protected T target;

  /**
   * Kept so that unbind can remove the listener it set.
   */
  private View notificationsButton;

  public LegacyWatchSettingsFragment_ViewBinding(final T target, View view) {
    this.target = target;

    View clickView;
    // findRequiredView throws IllegalStateException naming the field when the id is not in the
    // layout, so a layout missing any of these rows fails at bind time rather than later through a
    // null field.
    target.unitsCategoryNormal = Utils.findRequiredView(view, R.id.units_mode_category_normal, "field 'unitsCategoryNormal'");
    target.unitsCategoryAdvanced = Utils.findRequiredView(view, R.id.units_mode_category_advanced, "field 'unitsCategoryAdvanced'");
    target.languageSetting = Utils.findRequiredViewAsType(view, R.id.language_view, "field 'languageSetting'", LegacyLanguageSetting.class);
    // The cast is checked only against the raw SettingBase type; its String type parameter is not
    // checked.
    target.dateFormatSetting = Utils.findRequiredViewAsType(view, R.id.date_format_view, "field 'dateFormatSetting'", SettingBase.class);
    target.timeFormatSetting = Utils.findRequiredViewAsType(view, R.id.time_format_view, "field 'timeFormatSetting'", SettingBase.class);
    target.hrFormatSetting = Utils.findRequiredViewAsType(view, R.id.hr_format_view, "field 'hrFormatSetting'", SettingBase.class);
    target.compassUnitSetting = Utils.findRequiredViewAsType(view, R.id.compass_units_view, "field 'compassUnitSetting'", SettingBase.class);
    target.dateFormatAdvancedUnitSetting = Utils.findRequiredViewAsType(view, R.id.date_format_advanced_view, "field 'dateFormatAdvancedUnitSetting'", SettingBase.class);
    target.timeFormatAdvancedUnitSetting = Utils.findRequiredViewAsType(view, R.id.time_format_advanced_view, "field 'timeFormatAdvancedUnitSetting'", SettingBase.class);
    target.hrFormatAdvancedSetting = Utils.findRequiredViewAsType(view, R.id.hr_format_view_advanced, "field 'hrFormatAdvancedSetting'", SettingBase.class);
    target.compassUnitAdvancedSetting = Utils.findRequiredViewAsType(view, R.id.compass_units_advanced_view, "field 'compassUnitAdvancedSetting'", SettingBase.class);
    target.unitSystemSetting = Utils.findRequiredViewAsType(view, R.id.unit_system_view, "field 'unitSystemSetting'", SettingBase.class);
    target.unitSystemAdvancedSetting = Utils.findRequiredViewAsType(view, R.id.unit_system_advanced_view, "field 'unitSystemAdvancedSetting'", SettingBase.class);
    target.sunriseAlarmSetting = Utils.findRequiredViewAsType(view, R.id.sunrise_alarm_view, "field 'sunriseAlarmSetting'", SettingBase.class);
    target.sunsetAlarmSetting = Utils.findRequiredViewAsType(view, R.id.sunset_alarm_view, "field 'sunsetAlarmSetting'", SettingBase.class);
    clickView = Utils.findRequiredView(view, R.id.notifications_button, "method 'onNotificationsClicked'");
    notificationsButton = clickView;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap calls onNotificationsClicked once.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onNotificationsClicked(clicked);
      }
    });
  }

  @Override
  public final void unbind() {
    T target = this.target;
    // A second call to unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.unitsCategoryNormal = null;
    target.unitsCategoryAdvanced = null;
    target.languageSetting = null;
    target.dateFormatSetting = null;
    target.timeFormatSetting = null;
    target.hrFormatSetting = null;
    target.compassUnitSetting = null;
    target.dateFormatAdvancedUnitSetting = null;
    target.timeFormatAdvancedUnitSetting = null;
    target.hrFormatAdvancedSetting = null;
    target.compassUnitAdvancedSetting = null;
    target.unitSystemSetting = null;
    target.unitSystemAdvancedSetting = null;
    target.sunriseAlarmSetting = null;
    target.sunsetAlarmSetting = null;

    // Clearing the listener drops the reference it holds to the fragment.
    notificationsButton.setOnClickListener(null);
    notificationsButton = null;

    // Cleared last, so a later call to unbind hits the check above.
    this.target = null;
  }
}
