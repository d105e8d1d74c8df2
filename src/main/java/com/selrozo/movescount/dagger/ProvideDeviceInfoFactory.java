/*
 * Creates a new DeviceInfo on every get() from a context and a SettingsStore, both read from
 * providers at call time. create() stores the module and the two providers, and get() later uses
 * them.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.DeviceInfo;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideDeviceInfoFactory implements Factory<DeviceInfo> {
  private final AppModule3 module;
  private final Provider<Context> contextProvider;
  private final Provider<SettingsStore> settingsStoreProvider;

  @Override
  public DeviceInfo get() {  
    // The context provider is called before the settings provider, so a failure in the first keeps
    // the second from being called.
    DeviceInfo provided = new DeviceInfo(contextProvider.get(), settingsStoreProvider.get());
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The asserts take effect only with assertions enabled; otherwise null providers fail later, in
   * get().
   */
  private ProvideDeviceInfoFactory(AppModule3 module, Provider<Context> contextProvider, Provider<SettingsStore> settingsStoreProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  public static Factory<DeviceInfo> create(AppModule3 module, Provider<Context> contextProvider, Provider<SettingsStore> settingsStoreProvider) {  
    return new ProvideDeviceInfoFactory(module, contextProvider, settingsStoreProvider);
  }
}
