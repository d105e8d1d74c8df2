/*
 * Connects MovesListFragment to its layout. The constructor finds the required list view, stores
 * it in mListView and forwards the position of each item tap to onListClicked. unbind undoes both
 * steps, so the fragment and the view no longer reference each other.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class MovesListFragment_ViewBinding<T extends MovesListFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener after target.mListView has been cleared.
   */
  private View listView;

  public MovesListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.list, "field 'mListView' and method 'onListClicked'");
    target.mListView = Utils.castView(view, R.id.list, "field 'mListView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onListClicked(position);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;

    this.target = null;
  }
}
