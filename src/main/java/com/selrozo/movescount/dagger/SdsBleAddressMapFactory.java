/*
 * Supplies a new SdsBleAddressMap wrapped around the SettingsStore that an injected provider
 * returns at the moment get() is called. The private constructor stores the module and the
 * provider, so instances come only from the static create() method.
 */
package com.selrozo.movescount.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.movescount.manager.sdsmanager.SdsBleAddressMap;
import com.selrozo.movescount.storage.SettingsStore;

import javax.inject.Provider;

public final class SdsBleAddressMapFactory implements Factory<SdsBleAddressMap> {
  private final DeviceModule module;

  private final Provider<SettingsStore> settingsStoreProvider;

  @Override
  public final SdsBleAddressMap get() {
    // The store is read from the provider on every call instead of being held, so each map gets
    // the provider's current result.
    SettingsStore storage = settingsStoreProvider.get();

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new SdsBleAddressMap(storage), "Cannot return null from a non-@Nullable @Provides method");
  }

  private SdsBleAddressMapFactory(DeviceModule module, Provider<SettingsStore> settingsStoreProvider) {
    assert module != null;
    this.module = module;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  public static Factory<SdsBleAddressMap> create(DeviceModule module, Provider<SettingsStore> settingsStoreProvider) {
    return new SdsBleAddressMapFactory(module, settingsStoreProvider);
  }
}
