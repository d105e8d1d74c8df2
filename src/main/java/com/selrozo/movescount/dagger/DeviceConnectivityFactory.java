/*
 * Binds DeviceConnectivity to MessengerConnectivityClient. Each get() takes a Context from the
 * provider and builds a new client on it, so consumers depend only on the DeviceConnectivity
 * interface.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.movescount.suuntoconnectivity.DeviceConnectivity;
import com.selrozo.movescount.suuntoconnectivity.MessengerConnectivityClient;

import javax.inject.Provider;

public final class DeviceConnectivityFactory implements Factory<DeviceConnectivity> {
  private final DeviceModule module;

  private final Provider<Context> contextProvider;

  @Override
  public final DeviceConnectivity get() {
    // The Context is fetched per call rather than in the constructor, so creating the factory does
    // not need a Context yet; one is needed only when a client is built.
    Context context = contextProvider.get();

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new MessengerConnectivityClient(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  private DeviceConnectivityFactory(DeviceModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static Factory<DeviceConnectivity> create(DeviceModule module, Provider<Context> contextProvider) {
    return new DeviceConnectivityFactory(module, contextProvider);
  }
}
