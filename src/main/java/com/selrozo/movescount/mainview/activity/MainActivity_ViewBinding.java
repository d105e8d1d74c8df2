/*
 * ButterKnife binding for MainActivity. The constructor finds the bottom bar and the sync progress
 * bar in the given view and assigns them to the activity's fields. unbind clears those fields and
 * drops the reference to the activity.
 */
package com.selrozo.movescount.mainview.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.roughike.bottombar.BottomBar;
import com.selrozo.movescount.android.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view is missing or has another type, so the layout must
    // contain both ids with these view classes.
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", BottomBar.class);
    target.syncProgressbar = Utils.findRequiredViewAsType(source, R.id.sync_progress_bar, "field 'syncProgressbar'", ProgressBar.class);
  }

  @Override
  public final void unbind() {
    T target = this.target;
    // The target is cleared at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bottomBar = null;
    target.syncProgressbar = null;

    this.target = null;
  }
}
