/*
 * Builds a device service wrapper from a Context and BLE central callbacks pulled from injected
 * providers, then lowers its logging to errors only before handing it out. The private constructor
 * stores the module and both providers, and create() is the sole way to obtain the factory.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.suuntoconnectivity.BleCentralCallbacks;

import javax.inject.Provider;

/**
 * Produces a new SelrozoDeviceServiceWrapper on each get(), wired to the injected BLE callbacks.
 */
public final class SelrozoDeviceServiceWrapperFactory implements Factory<SelrozoDeviceServiceWrapper> {
  private final DeviceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BleCentralCallbacks> bleCentralCallbacksProvider;

  @Override
  public final SelrozoDeviceServiceWrapper get() {
    Context context = contextProvider.get();
    // Passed to the wrapper constructor together with the context; the provider is queried once
    // per get().
    BleCentralCallbacks connectivityListener = bleCentralCallbacksProvider.get();
    SelrozoDeviceServiceWrapper instance = new SelrozoDeviceServiceWrapper(context, connectivityListener);
    // The debug level is set after construction and before the return, so every wrapper this
    // factory hands out already logs at error level only.
    instance.setDebugLevel(SelrozoDeviceServiceWrapper.DebugLevel.LOG_LEVEL_ERROR);

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");
  }

  private SelrozoDeviceServiceWrapperFactory(DeviceModule module, Provider<Context> contextProvider, Provider<BleCentralCallbacks> bleCentralCallbacksProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert bleCentralCallbacksProvider != null;
    this.bleCentralCallbacksProvider = bleCentralCallbacksProvider;
  }

  public static Factory<SelrozoDeviceServiceWrapper> create(DeviceModule module, Provider<Context> contextProvider, Provider<BleCentralCallbacks> bleCentralCallbacksProvider) {
    return new SelrozoDeviceServiceWrapperFactory(module, contextProvider, bleCentralCallbacksProvider);
  }
}
