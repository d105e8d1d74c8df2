/*
 * Fills the five shared BaseActivity dependencies, namely profile storage, request helper,
 * service, device info and wake-lock service, each from its own Provider. The public constructor
 * stores the providers with no null checks, and injectMembers reads each one once into the
 * matching package-private field. The static inject methods set a single field each from a
 * provider passed in at the call, for code that injects fields one at a time.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Its fields are not final, unlike the subclass injectors, and nothing checks them for null. A
 * null provider shows up as a NullPointerException at get().
 */
public final class BaseActivityMembersInjector implements MembersInjector<BaseActivity> {
  private Provider<ProfileSync> profileSyncProvider;
  private Provider<RequestHelper> requestHelperProvider;
  private Provider<MovescountService> movescountServiceProvider;
  private Provider<DeviceInfo> deviceInfoProvider;
  private Provider<WakeLockService> wakeLockServiceProvider;

  public BaseActivityMembersInjector(
      Provider<ProfileSync> profileSyncProvider,
      Provider<RequestHelper> requestHelperProvider,
      Provider<MovescountService> movescountServiceProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<WakeLockService> wakeLockServiceProvider) {
    this.profileSyncProvider = profileSyncProvider;
    this.requestHelperProvider = requestHelperProvider;
    this.movescountServiceProvider = movescountServiceProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.wakeLockServiceProvider = wakeLockServiceProvider;
  }

  @Override
  public final void injectMembers(BaseActivity instance) {
    // Rejecting null here means the failure names the cause at once, instead of surfacing as a
    // field write on null.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in declaration order. Calling this again replaces each field with whatever
    // the providers return at that time.
    instance.storage = profileSyncProvider.get();
    instance.manager = requestHelperProvider.get();
    instance.movescountService = movescountServiceProvider.get();
    instance.deviceInfo = deviceInfoProvider.get();
    instance.wakeLockService = wakeLockServiceProvider.get();
  }

  /**
   * Unlike injectMembers, these static helpers do not check instance for null, so a null instance
   * fails at the field write.
   */
  public static void injectStorage(BaseActivity instance, Provider<ProfileSync> profileSyncProvider) {
    instance.storage = profileSyncProvider.get();
  }

  public static void injectManager(BaseActivity instance, Provider<RequestHelper> requestHelperProvider) {
    instance.manager = requestHelperProvider.get();
  }

  public static void injectMovescountService(BaseActivity instance, Provider<MovescountService> movescountServiceProvider) {
    instance.movescountService = movescountServiceProvider.get();
  }

  public static void injectDeviceInfo(BaseActivity instance, Provider<DeviceInfo> deviceInfoProvider) {
    instance.deviceInfo = deviceInfoProvider.get();
  }

  public static void injectWakeLockService(BaseActivity instance, Provider<WakeLockService> wakeLockServiceProvider) {
    instance.wakeLockService = wakeLockServiceProvider.get();
  }
}
