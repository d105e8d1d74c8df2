/*
 * Fills MapFragment's three view fields from a layout by id; unbind clears them along with its own
 * target reference.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mapbox.mapboxsdk.maps.MapView;
import com.selrozo.movescount.android.R;

public class MapFragment_ViewBinding<T extends MapFragment> implements Unbinder {
  protected T target;

  public MapFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The findRequired calls throw if the id is absent from the layout, naming the quoted field in
    // the message.
    target.progressView = Utils.findRequiredView(source, R.id.map_load_spinner, "field 'progressView'");
    target.errorView = Utils.findRequiredViewAsType(source, R.id.map_error_text, "field 'errorView'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.main_map_view, "field 'mapView'", MapView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressView = null;
    target.errorView = null;
    target.mapView = null;

    this.target = null;
  }
}
