/*
 * Injects a SmartSensorUpdateActivity with the five BaseActivity dependencies plus a firmware
 * updater and a settings store. Callers obtain an injector only through the static create factory,
 * because the constructor is private. create passes its seven providers, in order, to the
 * constructor, which stores them in final fields. injectMembers then reads every provider once and
 * assigns the results to the activity's package-visible fields.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.connection.FirmwareUpdater;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SmartSensorUpdateActivityMembersInjector implements MembersInjector<SmartSensorUpdateActivity> {
  /**
   * The first five providers match BaseActivityMembersInjector and feed the inherited fields. The
   * last two feed fields of this activity.
   */
  private final Provider<ProfileSync> profileSyncProvider;
  private final Provider<RequestHelper> requestHelperProvider;
  private final Provider<MovescountService> movescountServiceProvider;
  private final Provider<DeviceInfo> deviceInfoProvider;
  private final Provider<WakeLockService> wakeLockServiceProvider;
  /**
   * Declared final, so an injector keeps the same providers for its whole life. Supplying other
   * providers needs a new create call.
   */
  private final Provider<FirmwareUpdater> updaterProvider;
  private final Provider<SettingsStore> settingsStoreProvider;

  private SmartSensorUpdateActivityMembersInjector(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<FirmwareUpdater> updaterProvider, Provider<SettingsStore> settingsStoreProvider) {
    // These null checks run only when assertions are enabled. With them off, a null provider is
    // stored and fails later at get() inside injectMembers(), not here.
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
    assert updaterProvider != null;
    this.updaterProvider = updaterProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public final void injectMembers(SmartSensorUpdateActivity instance) {
    // A null instance is rejected before any provider is queried, so no provider is touched in
    // that case.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is queried once per call, in field order. Calling injectMembers() again overwrites every
    // field with whatever the providers return at that time.
    instance.storage = profileSyncProvider.get();
    instance.manager = requestHelperProvider.get();
    instance.movescountService = movescountServiceProvider.get();
    instance.deviceInfo = deviceInfoProvider.get();
    instance.wakeLockService = wakeLockServiceProvider.get();
    // The FirmwareUpdater goes to the updater field.
    instance.updater = updaterProvider.get();
    // The SettingsStore is stored in the field named deviceStorage, not in a field named after its
    // type.
    instance.deviceStorage = settingsStoreProvider.get();
  }

  /**
   * The argument order must match the constructor's. Swapping two providers of different types
   * fails to compile, so an order mistake is caught at build time.
   */
  public static MembersInjector<SmartSensorUpdateActivity> create(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<FirmwareUpdater> updaterProvider, Provider<SettingsStore> settingsStoreProvider) {
      return new SmartSensorUpdateActivityMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, updaterProvider, settingsStoreProvider);
  }
}
