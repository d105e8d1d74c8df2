/*
 * Butter Knife view binding for NoDeviceFragment. The constructor looks up each bound view in
 * source, stores it in the fragment field, and routes clicks on the status image to
 * onDeviceClicked. unbind clears the same fields and the click listener and then drops the
 * fragment reference. The required-view lookups throw when an id is absent from the layout, so a
 * layout without one of these views fails when binding.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;

public class NoDeviceFragment_ViewBinding<T extends NoDeviceFragment> implements Unbinder {
  protected T target;

  /**
   * The status image is kept here only so unbind can remove its click listener.
   */
  private View deviceStatusView;

  public NoDeviceFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.layoutButtons = Utils.findRequiredView(source, R.id.watch_view_button_layout, "field 'layoutButtons'");
    target.textStatus = Utils.findRequiredViewAsType(source, R.id.text_watch_status, "field 'textStatus'", TextView.class);
    target.textStatus2 = Utils.findRequiredViewAsType(source, R.id.text_watch_status2, "field 'textStatus2'", TextView.class);
    target.buttonBuy = Utils.findRequiredViewAsType(source, R.id.button_buy_now, "field 'buttonBuy'", Button.class);
    target.buttonInstruction = Utils.findRequiredViewAsType(source, R.id.button_watch_instructions, "field 'buttonInstruction'", Button.class);
    target.listViewScannedWatches = Utils.findRequiredViewAsType(source, R.id.listview_scanned_watches, "field 'listViewScannedWatches'", ListView.class);
    View view = Utils.findRequiredView(source, R.id.image_watch_status, "method 'onDeviceClicked'");
    deviceStatusView = view;
    // The debouncing listener drops taps that come in quick succession, so one burst of taps calls
    // onDeviceClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeviceClicked();
      }
    });
  }

  @Override
  public final void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutButtons = null;
    target.textStatus = null;
    target.textStatus2 = null;
    target.buttonBuy = null;
    target.buttonInstruction = null;
    target.listViewScannedWatches = null;

    deviceStatusView.setOnClickListener(null);
    deviceStatusView = null;

    this.target = null;
  }
}
