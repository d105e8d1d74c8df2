/*
 * Binds MapMainFragment's three buttons by id, casting each one to its field type, and attaches
 * click listeners that call the matching fragment methods. Each view is also kept here, so unbind
 * can remove its listener before it nulls the fields and the target. A second unbind throws
 * IllegalStateException.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.SelrozoButton;

public class MapMainFragment_ViewBinding<T extends MapMainFragment> implements Unbinder {
  protected T target;

  /**
   * This reference and the two below are held only so unbind can detach the click listeners.
   */
  private View locateMeView;

  private View refreshView;

  private View heatMapsView;

  public MapMainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.map_actions_button_center, "field 'locateMeButton' and method 'onLocateMeClicked'");
    // castView throws if the view found under the id is not of the expected class.
    target.locateMeButton = Utils.castView(view, R.id.map_actions_button_center, "field 'locateMeButton'", ImageButton.class);
    locateMeView = view;
    // Clicks go through ButterKnife's debouncing listener, which ignores rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocateMeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_actions_button_refresh, "field 'refreshButton' and method 'onRefreshClicked'");
    target.refreshButton = Utils.castView(view, R.id.map_actions_button_refresh, "field 'refreshButton'", Button.class);
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRefreshClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_actions_button_heatmaps, "field 'heatMapsButton' and method 'onMapLayersSelected'");
    target.heatMapsButton = Utils.castView(view, R.id.map_actions_button_heatmaps, "field 'heatMapsButton'", SelrozoButton.class);
    heatMapsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMapLayersSelected();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.locateMeButton = null;
    target.refreshButton = null;
    target.heatMapsButton = null;

    // Removing the listeners before the references are dropped stops the buttons from calling into
    // the fragment after unbind.
    locateMeView.setOnClickListener(null);
    locateMeView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    heatMapsView.setOnClickListener(null);
    heatMapsView = null;

    this.target = null;
  }
}
