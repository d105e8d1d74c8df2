/*
 * Binds the fragment's activityList field to the activities_list RecyclerView and fails if that
 * view is missing or has another type. unbind clears that field and target, so a second unbind
 * throws IllegalStateException.
 */
package com.selrozo.movescount.mainview.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class EditSelectedActivitiesFragment_ViewBinding<T extends EditSelectedActivitiesFragment> implements Unbinder {
  protected T target;

  public EditSelectedActivitiesFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.activityList = Utils.findRequiredViewAsType(source, R.id.activities_list, "field 'activityList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.activityList = null;

    this.target = null;
  }
}
