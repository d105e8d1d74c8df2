/*
 * Binds the scroll container and text view of a LongStringSetting on top of the base title and
 * summary views, and nulls them on unbind. Both ids must be present in the inflated layout, with
 * the matching view types.
 */
package com.selrozo.movescount.view.settings;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class LongStringSetting_ViewBinding<T extends LongStringSetting> extends SettingBase_ViewBinding<T> {
  public LongStringSetting_ViewBinding(T target, View source) {
    super(target, source);

    target.container = Utils.findRequiredViewAsType(source, R.id.long_string_container, "field 'container'", ScrollView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.long_string, "field 'textView'", TextView.class);
  }

  @Override
  public final void unbind() {
    T target = this.target;

    super.unbind();

    target.container = null;
    target.textView = null;
  }
}
