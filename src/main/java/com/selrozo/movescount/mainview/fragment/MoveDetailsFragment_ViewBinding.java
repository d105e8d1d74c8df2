/*
 * Connects MoveDetailsFragment's view fields to views found by id in its layout, and routes clicks
 * on three views to its selrozoMovieClicked, descriptionTextClicked and setLocationClicked
 * handlers. The constructor does every lookup at once, so it fails right away when a required view
 * is missing or has the wrong type. The three clickable views are kept in fields so that unbind
 * can remove their listeners as well as null every bound field. unbind works only once, because it
 * clears target, and a second call throws IllegalStateException.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.FadingScrollView;
import com.selrozo.movescount.view.GlyphIcon;

public class MoveDetailsFragment_ViewBinding<T extends MoveDetailsFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the listener from this view; descriptionView and
   * setLocationView serve the same purpose.
   */
  private View selrozoMovieView;

  private View descriptionView;

  private View setLocationView;

  public MoveDetailsFragment_ViewBinding(final T target, View source) {
    // target is final so the anonymous click listeners below can call its handlers.
    this.target = target;

    target.gridViewImages = Utils.findRequiredViewAsType(source, R.id.move_images_gridview, "field 'gridViewImages'", GridView.class);
    target.headerImage = Utils.findRequiredViewAsType(source, R.id.move_details_header_image_icon, "field 'headerImage'", GlyphIcon.class);
    target.headerImagePhoto = Utils.findRequiredViewAsType(source, R.id.move_details_image_photo, "field 'headerImagePhoto'", ImageView.class);
    target.itemView = Utils.findRequiredViewAsType(source, R.id.move_details_date_text, "field 'itemView'", TextView.class);
    // The untyped view is kept for the click listener, while castView gives the field its Button
    // type; the description string names both the field and the method so an error message says
    // which binding failed.
    View view = Utils.findRequiredView(source, R.id.button_selrozo_movie, "field 'selrozoMovieButton' and method 'selrozoMovieClicked'");
    target.selrozoMovieButton = Utils.castView(view, R.id.button_selrozo_movie, "field 'selrozoMovieButton'", Button.class);
    selrozoMovieView = view;
    // The debouncing listener ignores a click that follows another too quickly, so a double tap
    // calls selrozoMovieClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selrozoMovieClicked();
      }
    });

    target.textViewSelrozoMovieNotAvailable = Utils.findRequiredViewAsType(source, R.id.text_selrozo_movie_not_available, "field 'textViewSelrozoMovieNotAvailable'", TextView.class);
    target.mapFrame = Utils.findRequiredViewAsType(source, R.id.map_frame, "field 'mapFrame'", ViewGroup.class);
    target.mapRoot = Utils.findRequiredViewAsType(source, R.id.map_root, "field 'mapRoot'", ViewGroup.class);
    target.mapLocationOverlay = Utils.findRequiredViewAsType(source, R.id.map_location_overlay, "field 'mapLocationOverlay'", ViewGroup.class);
    target.mapLocationControls = Utils.findRequiredViewAsType(source, R.id.map_location_controls, "field 'mapLocationControls'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.move_description_text, "field 'textViewDescription' and method 'descriptionTextClicked'");
    target.textViewDescription = Utils.castView(view, R.id.move_description_text, "field 'textViewDescription'", TextView.class);
    descriptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.descriptionTextClicked();
      }
    });

    target.fadingScrollView = Utils.findRequiredViewAsType(source, R.id.fading_scroll_view, "field 'fadingScrollView'", FadingScrollView.class);
    target.moveDetailsEditItems = Utils.findRequiredViewAsType(source, R.id.move_details_info, "field 'moveDetailsEditItems'", ListView.class);
    target.waitSpinner = Utils.findRequiredViewAsType(source, R.id.wait_spinner, "field 'waitSpinner'", ProgressBar.class);
    target.mainItemValue = Utils.findRequiredViewAsType(source, R.id.move_details_main_item_value, "field 'mainItemValue'", TextView.class);
    target.mainItemUnit = Utils.findRequiredViewAsType(source, R.id.move_details_main_item_unit, "field 'mainItemUnit'", TextView.class);
    target.gridview = Utils.findRequiredViewAsType(source, R.id.move_details_gridview, "field 'gridview'", GridView.class);
    // This button has no field, only a click binding, so just the untyped view is stored.
    view = Utils.findRequiredView(source, R.id.button_set_location, "method 'setLocationClicked'");
    setLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setLocationClicked();
      }
    });
  }

  @Override
  public final void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gridViewImages = null;
    target.headerImage = null;
    target.headerImagePhoto = null;
    target.itemView = null;
    target.selrozoMovieButton = null;
    target.textViewSelrozoMovieNotAvailable = null;
    target.mapFrame = null;
    target.mapRoot = null;
    target.mapLocationOverlay = null;
    target.mapLocationControls = null;
    target.textViewDescription = null;
    target.fadingScrollView = null;
    target.moveDetailsEditItems = null;
    target.waitSpinner = null;
    target.mainItemValue = null;
    target.mainItemUnit = null;
    target.gridview = null;

    // The anonymous listeners hold the target, so they are removed to stop the views referring to
    // the fragment after unbind.
    selrozoMovieView.setOnClickListener(null);
    selrozoMovieView = null;
    descriptionView.setOnClickListener(null);
    descriptionView = null;
    setLocationView.setOnClickListener(null);
    setLocationView = null;

    this.target = null;
  }
}
