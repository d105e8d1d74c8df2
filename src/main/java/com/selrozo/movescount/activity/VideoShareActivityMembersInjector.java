/*
 * Injects a VideoShareActivity with the same five dependencies that BaseActivityMembersInjector
 * supplies, and no activity-specific fields. Instances come only from the static create factory,
 * because the constructor is private. The providers live in final fields, and injectMembers reads
 * each one once into the inherited package-visible fields.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoShareActivityMembersInjector implements MembersInjector<VideoShareActivity> {
  /**
   * These are final and set once in the constructor, so an injector keeps the same providers for
   * its whole life.
   */
  private final Provider<ProfileSync> profileSyncProvider;
  private final Provider<RequestHelper> requestHelperProvider;
  private final Provider<MovescountService> movescountServiceProvider;
  private final Provider<DeviceInfo> deviceInfoProvider;
  private final Provider<WakeLockService> wakeLockServiceProvider;

  private VideoShareActivityMembersInjector(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider) {
    // These null checks run only with assertions enabled. With them off, a null provider fails
    // later at get() inside injectMembers().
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
  }

  @Override
  public final void injectMembers(VideoShareActivity instance) {
    // Rejecting null here gives an explicit message before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is queried once per call, in field order, so repeating injectMembers() replaces every
    // field.
    instance.storage = profileSyncProvider.get();
    instance.manager = requestHelperProvider.get();
    instance.movescountService = movescountServiceProvider.get();
    instance.deviceInfo = deviceInfoProvider.get();
    instance.wakeLockService = wakeLockServiceProvider.get();
  }

  /**
   * The arguments are passed straight to the constructor in the same order. The five parameters
   * have distinct types, so a misordered call fails to compile.
   */
  public static MembersInjector<VideoShareActivity> create(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider) {
      return new VideoShareActivityMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider);
  }
}
