/*
 * Builds a DeviceInfoStore for the injection graph from a Context and a DeviceCapabilityFactory,
 * each pulled from its provider on every get() call. create() is the only way in because the
 * constructor is private. It stores the module and both providers, and get() then constructs a new
 * store on each call.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceInfoStoreFactory implements Factory<com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore> {
  private final AppModule2 module;

  private final Provider<Context> contextProvider;

  private final Provider<com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory> deviceIdProvider;

  @Override
  public com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore get() {  
    Context context = contextProvider.get();
    // The local has the same name as the field and hides it from its own initializer onward, so
    // "this." is what reaches the Provider. Without it the line would read an uninitialized local
    // and would not compile.
    com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory deviceIdProvider = this.deviceIdProvider.get();
    return Preconditions.checkNotNull(
        new com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore(context, deviceIdProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  private DeviceInfoStoreFactory(
      AppModule2 module,
      Provider<Context> contextProvider,
      Provider<com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory> deviceIdProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert deviceIdProvider != null;
    this.deviceIdProvider = deviceIdProvider;
  }

  public static Factory<com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore> create(
      AppModule2 module,
      Provider<Context> contextProvider,
      Provider<com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory> deviceIdProvider) {  
    return new DeviceInfoStoreFactory(module, contextProvider, deviceIdProvider);
  }
}
