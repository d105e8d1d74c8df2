/*
 * Fills the six language string fields of a LegacyLanguageSetting from the source view's resources
 * at bind time, after the base binding has set the title and summary views. Only strings are set
 * here, so the inherited unbind, which clears the base views, is enough.
 */
package com.selrozo.movescount.view.settings;

import android.content.res.Resources;
import android.view.View;

import com.selrozo.movescount.android.R;

public class LegacyLanguageSetting_ViewBinding<T extends LegacyLanguageSetting> extends SettingBase_ViewBinding<T> {
  public LegacyLanguageSetting_ViewBinding(T target, View source) {
    super(target, source);

    Resources res = source.getResources();
    target.no = res.getString(R.string.watch_settings_language_norwegian);
    target.ru = res.getString(R.string.watch_settings_language_russian);
    target.pl = res.getString(R.string.watch_settings_language_polish);
    target.ch = res.getString(R.string.watch_settings_language_chinese);
    target.jp = res.getString(R.string.watch_settings_language_japanese);
    target.ko = res.getString(R.string.watch_settings_language_korean);
  }
}
