/*
 * Fills eleven fields of a MoveDetailsFragment from Provider instances: storage, the user profile,
 * request and map helpers, device info, two formatters, an activity helper, an Android Context and
 * SharedPreferences. create takes the providers in a fixed order and stores them. Each
 * injectMembers call fetches one value per provider and assigns it straight into the fragment's
 * package-private fields. Several field names differ from their provider names, so the type is
 * what links each pair.
 */
package com.selrozo.movescount.mainview.fragment;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrozo.movescount.format.MetricFormatter;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.maps.MapViewProvider;
import com.selrozo.movescount.storage.MediaRepository;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.SelrozoFormatter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MoveDetailsFragmentInjector implements MembersInjector<MoveDetailsFragment> {
  private final Provider<MoveRepository> moveStorageProvider;

  private final Provider<MediaRepository> mediaRepositoryProvider;

  private final Provider<UserProfile> userProfileProvider;

  private final Provider<RequestHelper> requestHelperProvider;

  /**
   * Provides a MapViewProvider, which injectMembers stores in the fragment's mapFactory field.
   */
  private final Provider<MapViewProvider> mapProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<SelrozoFormatter> formatterProvider;

  private final Provider<MetricFormatter> metricFormatterProvider;

  private final Provider<ActivityHelper> activityHelperProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * The asserts are skipped unless assertions are enabled, in which case a null provider surfaces
   * as a NullPointerException during injection.
   */
  private MoveDetailsFragmentInjector(Provider<MoveRepository> moveStorageProvider, Provider<MediaRepository> mediaRepositoryProvider, Provider<UserProfile> userProfileProvider, Provider<RequestHelper> requestHelperProvider, Provider<MapViewProvider> mapProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<SelrozoFormatter> formatterProvider, Provider<MetricFormatter> metricFormatterProvider, Provider<ActivityHelper> activityHelperProvider, Provider<Context> contextProvider, Provider<SharedPreferences> sharedPreferencesProvider) {
    assert moveStorageProvider != null;
    this.moveStorageProvider = moveStorageProvider;
    assert mediaRepositoryProvider != null;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
    assert requestHelperProvider != null;
    this.requestHelperProvider = requestHelperProvider;
    assert mapProvider != null;
    this.mapProvider = mapProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert formatterProvider != null;
    this.formatterProvider = formatterProvider;
    assert metricFormatterProvider != null;
    this.metricFormatterProvider = metricFormatterProvider;
    assert activityHelperProvider != null;
    this.activityHelperProvider = activityHelperProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public void injectMembers(MoveDetailsFragment instance) {
    // Checked before any provider is called, so a null fragment causes no fetches.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The MoveRepository goes to moveStorage, and the MediaRepository from mediaRepositoryProvider
    // goes to mediaStorage.
    instance.moveStorage = moveStorageProvider.get();
    instance.mediaStorage = mediaRepositoryProvider.get();
    // The UserProfile is stored under the name userSession.
    instance.userSession = userProfileProvider.get();
    instance.requestHelper = requestHelperProvider.get();
    instance.mapFactory = mapProvider.get();
    instance.deviceInfo = deviceInfoProvider.get();
    // The SelrozoFormatter goes to formatter. This fragment takes both formatter types, so the two
    // fields must not be swapped.
    instance.formatter = formatterProvider.get();
    // MetricFormatter goes to metricsFormatter, separate from the SelrozoFormatter above.
    instance.metricsFormatter = metricFormatterProvider.get();
    instance.activityHelper = activityHelperProvider.get();
    // The Context and SharedPreferences are the platform types, fetched from their providers like
    // every other value here.
    instance.context = contextProvider.get();
    instance.preferences = sharedPreferencesProvider.get();
  }

  /**
   * Every provider has its own type argument, so putting the two formatter providers in the wrong
   * order fails to compile.
   */
  public static MembersInjector<MoveDetailsFragment> create(Provider<MoveRepository> moveStorageProvider, Provider<MediaRepository> mediaRepositoryProvider, Provider<UserProfile> userProfileProvider, Provider<RequestHelper> requestHelperProvider, Provider<MapViewProvider> mapProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<SelrozoFormatter> formatterProvider, Provider<MetricFormatter> metricFormatterProvider, Provider<ActivityHelper> activityHelperProvider, Provider<Context> contextProvider, Provider<SharedPreferences> sharedPreferencesProvider) {
      return new MoveDetailsFragmentInjector(moveStorageProvider, mediaRepositoryProvider, userProfileProvider, requestHelperProvider, mapProvider, deviceInfoProvider, formatterProvider, metricFormatterProvider, activityHelperProvider, contextProvider, sharedPreferencesProvider);
  }
}
