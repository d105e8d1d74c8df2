/*
 * Reads the chinese string from the source view's resources at bind time. No unbind override is
 * needed, since only a string is set.
 */
package com.selrozo.movescount.view.settings;

import android.content.res.Resources;
import android.view.View;

import com.selrozo.movescount.android.R;

public class LanguageSetting_ViewBinding<T extends LanguageSetting> extends SettingBase_ViewBinding<T> {
  public LanguageSetting_ViewBinding(T target, View source) {
    super(target, source);

    Resources res = source.getResources();
    target.chinese = res.getString(R.string.watch_settings_language_chinese);
  }
}
