/*
 * Base ButterKnife binding that finds the title and summary views for any SettingBase and clears
 * them on unbind. Subclass bindings call this constructor first. In unbind they read target before
 * calling super, since super nulls it. A second unbind throws.
 */
package com.selrozo.movescount.view.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingBase_ViewBinding<T extends SettingBase> implements Unbinder {
  protected T target;

  public SettingBase_ViewBinding(T target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'titleTextView'", TextView.class);
    target.summaryTextView = Utils.findRequiredViewAsType(source, android.R.id.summary, "field 'summaryTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.titleTextView = null;
    target.summaryTextView = null;

    this.target = null;
  }
}
