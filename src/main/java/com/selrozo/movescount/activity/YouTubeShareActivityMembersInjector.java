/*
 * Injects a YouTubeShareActivity with the five BaseActivity dependencies, a second request helper
 * and a move repository. Instances come only from the static create factory, because the
 * constructor is private. The providers sit in final fields, and injectMembers reads them into the
 * activity's package-visible fields. The request helper provider is read twice, once for the
 * inherited manager field and once for the activity's own requestHelper field.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class YouTubeShareActivityMembersInjector implements MembersInjector<YouTubeShareActivity> {
  private final Provider<ProfileSync> profileSyncProvider;
  private final Provider<RequestHelper> requestHelperProvider;
  private final Provider<MovescountService> movescountServiceProvider;
  private final Provider<DeviceInfo> deviceInfoProvider;
  private final Provider<WakeLockService> wakeLockServiceProvider;
  /**
   * The MoveRepository provider fills the field named moveStore.
   */
  private final Provider<MoveRepository> moveStoreProvider;

  private YouTubeShareActivityMembersInjector(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<MoveRepository> moveStoreProvider) {
    // These null checks run only when assertions are enabled. With them off, a null provider is
    // stored and fails at get() inside injectMembers.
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
    assert moveStoreProvider != null;
    this.moveStoreProvider = moveStoreProvider;
  }

  @Override
  public final void injectMembers(YouTubeShareActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is queried in field order, once per call, except requestHelperProvider, which is
    // queried twice.
    instance.storage = profileSyncProvider.get();
    instance.manager = requestHelperProvider.get();
    instance.movescountService = movescountServiceProvider.get();
    instance.deviceInfo = deviceInfoProvider.get();
    instance.wakeLockService = wakeLockServiceProvider.get();
    // This is a second get() on the same provider as manager. The two fields hold the same object
    // only if that provider returns a shared instance.
    instance.requestHelper = requestHelperProvider.get();
    instance.moveStore = moveStoreProvider.get();
  }

  /**
   * The arguments are forwarded in the same order. The six parameters have distinct types, so a
   * misordered call does not compile.
   */
  public static MembersInjector<YouTubeShareActivity> create(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<MoveRepository> moveStoreProvider) {
      return new YouTubeShareActivityMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, moveStoreProvider);
  }
}
