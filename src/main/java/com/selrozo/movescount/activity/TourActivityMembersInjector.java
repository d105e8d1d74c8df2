/*
 * Injects a TourActivity with the five BaseActivity dependencies plus a credential store and
 * SharedPreferences. Instances come only from the static create factory, because the constructor
 * is private. create passes its seven providers, in order, to the constructor, which stores them
 * in final fields. injectMembers then reads every provider once and writes the results into the
 * activity's package-visible fields.
 */
package com.selrozo.movescount.activity;

import android.content.SharedPreferences;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TourActivityMembersInjector implements MembersInjector<TourActivity> {
  /**
   * The first five providers feed the fields declared in BaseActivity. The last two feed fields of
   * this activity.
   */
  private final Provider<ProfileSync> profileSyncProvider;
  private final Provider<RequestHelper> requestHelperProvider;
  private final Provider<MovescountService> movescountServiceProvider;
  private final Provider<DeviceInfo> deviceInfoProvider;
  private final Provider<WakeLockService> wakeLockServiceProvider;
  private final Provider<CredentialStore> credentialStoreProvider;
  /**
   * The SharedPreferences instance used is the one this provider returns, not one the activity
   * looks up for itself.
   */
  private final Provider<SharedPreferences> preferencesProvider;

  private TourActivityMembersInjector(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<CredentialStore> credentialStoreProvider, Provider<SharedPreferences> preferencesProvider) {
    // These checks are enforced only when assertions are enabled. Otherwise a null provider
    // surfaces as a NullPointerException inside injectMembers().
    assert profileSyncProvider != null;
    this.profileSyncProvider = profileSyncProvider;
    assert requestHelperProvider != null;
    this.requestHelperProvider = requestHelperProvider;
    assert movescountServiceProvider != null;
    this.movescountServiceProvider = movescountServiceProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert wakeLockServiceProvider != null;
    this.wakeLockServiceProvider = wakeLockServiceProvider;
    assert credentialStoreProvider != null;
    this.credentialStoreProvider = credentialStoreProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public final void injectMembers(TourActivity instance) {
    // A null instance is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is queried once per call, in field order. Calling injectMembers() again overwrites all
    // seven fields.
    instance.storage = profileSyncProvider.get();
    instance.manager = requestHelperProvider.get();
    instance.movescountService = movescountServiceProvider.get();
    instance.deviceInfo = deviceInfoProvider.get();
    instance.wakeLockService = wakeLockServiceProvider.get();
    // The CredentialStore goes into the session field, the same field name that
    // SplashScreenActivityMembersInjector uses for its own activity.
    instance.session = credentialStoreProvider.get();
    instance.preferences = preferencesProvider.get();
  }

  /**
   * The argument order must match the private constructor. The seven parameters have distinct
   * types, so a swap does not compile.
   */
  public static MembersInjector<TourActivity> create(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<CredentialStore> credentialStoreProvider, Provider<SharedPreferences> preferencesProvider) {
      return new TourActivityMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, credentialStoreProvider, preferencesProvider);
  }
}
