/*
 * After the parent binding runs, fills the three string fields from resources. The off text and
 * the off summary both come from the same resource.
 */
package com.selrozo.movescount.view.settings;

import android.content.res.Resources;
import android.view.View;

import com.selrozo.movescount.android.R;

public class SunriseAlarmSetting_ViewBinding<T extends SunriseAlarmSetting> extends StringPickerSetting_ViewBinding<T> {

    public SunriseAlarmSetting_ViewBinding(T target, View source) {
        super(target, source);

        Resources res = source.getResources();
        target.unitSymbolMinute = res.getString(R.string.unit_symbol_minute);
        target.sunriseAlarmModeOff = res.getString(R.string.watch_settings_sunrise_alarm_mode_off);
        target.offValueText = res.getString(R.string.watch_settings_sunrise_alarm_mode_off);
    }
}
