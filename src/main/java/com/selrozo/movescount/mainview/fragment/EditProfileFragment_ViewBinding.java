/*
 * Connects EditProfileFragment's bound fields and click methods to the views of its inflated
 * layout. The constructor finds each required view by id and fails if one is missing or has the
 * wrong type. It then stores the view in the fragment field, and for clickable views it installs a
 * debounced listener that calls the fragment's handler. Views with listeners are also kept in
 * private fields so unbind can detach them. unbind nulls every fragment field, removes the
 * listeners and clears target, so any later unbind throws.
 */
package com.selrozo.movescount.mainview.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.settings.CountrySetting;
import com.selrozo.movescount.view.settings.DateSetting;
import com.selrozo.movescount.view.settings.GenderSetting;
import com.selrozo.movescount.view.settings.LoginSettingsButton;
import com.selrozo.movescount.view.settings.LongStringSetting;
import com.selrozo.movescount.view.settings.StringSetting;

public class EditProfileFragment_ViewBinding<T extends EditProfileFragment> implements Unbinder {
  /**
   * The fragment being bound. Once unbind sets it to null, it marks the bindings as cleared.
   */
  protected T target;

  /**
   * Clickable views are held only so unbind can remove their listeners; the seven view fields
   * below serve the same purpose.
   */
  private View viewProfileImage;

  private View viewTweaks;

  private View viewDebugMenu;

  private View viewBodyMetrics;

  private View viewActivities;

  private View viewMaps;

  private View viewTour;

  private View viewSupport;

  public EditProfileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view is not a ScrollView; the message string names the
    // field in that error.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    // profile_image is both a field and a click target, so it is found once, cast, remembered and
    // then given a listener.
    view = Utils.findRequiredView(source, R.id.profile_image, "field 'profileImageView' and method 'onProfileImageClicked'");
    target.profileImageView = Utils.castView(view, R.id.profile_image, "field 'profileImageView'", ImageView.class);
    viewProfileImage = view;
    // The debouncing listener drops further clicks that arrive before a click already accepted has
    // been released.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileImageClicked();
      }
    });
    target.profileNameTextView = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'profileNameTextView'", TextView.class);
    target.countrySetting = Utils.findRequiredViewAsType(source, R.id.country_setting, "field 'countrySetting'", CountrySetting.class);
    target.bdaySetting = Utils.findRequiredViewAsType(source, R.id.bday_setting, "field 'bdaySetting'", DateSetting.class);
    target.genderSetting = Utils.findRequiredViewAsType(source, R.id.gender_setting, "field 'genderSetting'", GenderSetting.class);
    target.descriptionSetting = Utils.findRequiredViewAsType(source, R.id.description_setting, "field 'descriptionSetting'", LongStringSetting.class);
    target.websiteSetting = Utils.findRequiredViewAsType(source, R.id.website_setting, "field 'websiteSetting'", StringSetting.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.btn_log_in_out, "field 'loginButton'", LoginSettingsButton.class);
    view = Utils.findRequiredView(source, R.id.btn_tweaks, "field 'tweaksButton' and method 'onTweaksClicked'");
    target.tweaksButton = Utils.castView(view, R.id.btn_tweaks, "field 'tweaksButton'", LinearLayout.class);
    viewTweaks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTweaksClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_debug_menu, "field 'debugMenuButton' and method 'onDebugMenuClicked'");
    target.debugMenuButton = Utils.castView(view, R.id.btn_debug_menu, "field 'debugMenuButton'", LinearLayout.class);
    viewDebugMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDebugMenuClicked();
      }
    });
    // The field is typed as a plain View, so no cast is needed.
    target.debugHeader = Utils.findRequiredView(source, R.id.debug_features_header, "field 'debugHeader'");
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", LinearLayout.class);
    // These five buttons have click methods but no fragment field, so only the view is kept for
    // unbinding.
    view = Utils.findRequiredView(source, R.id.btn_body_metrics, "method 'onBodyMetricsClicked'");
    viewBodyMetrics = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBodyMetricsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_activities, "method 'onActivitiesClicked'");
    viewActivities = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActivitiesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_maps, "method 'onMapsClicked'");
    viewMaps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_tour, "method 'onTourClicked'");
    viewTour = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTourClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_support, "method 'onSupporClicked'");
    viewSupport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSupporClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fragment's fields lets the torn-down view hierarchy be released while the
    // fragment object lives on.
    target.scrollView = null;
    target.profileImageView = null;
    target.profileNameTextView = null;
    target.countrySetting = null;
    target.bdaySetting = null;
    target.genderSetting = null;
    target.descriptionSetting = null;
    target.websiteSetting = null;
    target.loginButton = null;
    target.tweaksButton = null;
    target.debugMenuButton = null;
    target.debugHeader = null;
    target.footer = null;

    // Removing each listener also drops the anonymous class that holds target.
    viewProfileImage.setOnClickListener(null);
    viewProfileImage = null;
    viewTweaks.setOnClickListener(null);
    viewTweaks = null;
    viewDebugMenu.setOnClickListener(null);
    viewDebugMenu = null;
    viewBodyMetrics.setOnClickListener(null);
    viewBodyMetrics = null;
    viewActivities.setOnClickListener(null);
    viewActivities = null;
    viewMaps.setOnClickListener(null);
    viewMaps = null;
    viewTour.setOnClickListener(null);
    viewTour = null;
    viewSupport.setOnClickListener(null);
    viewSupport = null;

    this.target = null;
  }
}
