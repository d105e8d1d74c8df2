/*
 * Dagger factory for InetGw. create stores seven providers, and each get() pulls one value from
 * each provider and passes them straight to the InetGw constructor, so the dependencies are
 * resolved when get() is called, not when the factory is built.
 */
package com.selrozo.movescount.manager.sdsmanager;

import android.content.Context;

import com.google.gson.Gson;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.util.DeviceInfo;

import javax.inject.Provider;

/**
 * Each get() builds a new InetGw from the seven providers; AppComponentImpl wraps it in DoubleCheck.
 */
public final class InetGw_Factory implements dagger.internal.Factory<InetGw> {
  /**
   * Kept for the factory's lifetime and read again on every get(), so whether a dependency is
   * shared between InetGw instances depends on how its own provider is scoped.
   */
  private final Provider<Context> contextProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<SdsManager> sdsManagerProvider;
  private final Provider<WatchList> watchListProvider;
  private final Provider<RequestHelper> requestHelperProvider;
  private final Provider<DeviceInfo> deviceInfoProvider;
  private final Provider<CredentialStore> credentialStoreProvider;

  private InetGw_Factory(
      Provider<Context> contextProvider,
      Provider<Gson> gsonProvider,
      Provider<SdsManager> sdsManagerProvider,
      Provider<WatchList> watchListProvider,
      Provider<RequestHelper> requestHelperProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<CredentialStore> credentialStoreProvider) {
    // These checks run only with assertions enabled; otherwise a null provider is stored and fails
    // with NullPointerException at the first get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert sdsManagerProvider != null;
    this.sdsManagerProvider = sdsManagerProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
    assert requestHelperProvider != null;
    this.requestHelperProvider = requestHelperProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert credentialStoreProvider != null;
    this.credentialStoreProvider = credentialStoreProvider;
  }

  @Override
  public InetGw get() {
    // Argument order must match the InetGw constructor: context, gson, SDS manager, watch list,
    // request helper, device info, credential store.
    return new InetGw(
        contextProvider.get(),
        gsonProvider.get(),
        sdsManagerProvider.get(),
        watchListProvider.get(),
        requestHelperProvider.get(),
        deviceInfoProvider.get(),
        credentialStoreProvider.get());
  }

  /**
   * The only way to build the factory, because the constructor is private. It adds no checks
   * beyond the constructor's asserts.
   */
  public static dagger.internal.Factory<InetGw> create(
      Provider<Context> contextProvider,
      Provider<Gson> gsonProvider,
      Provider<SdsManager> sdsManagerProvider,
      Provider<WatchList> watchListProvider,
      Provider<RequestHelper> requestHelperProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<CredentialStore> credentialStoreProvider) {
    return new InetGw_Factory(
        contextProvider, gsonProvider, sdsManagerProvider, watchListProvider, requestHelperProvider,
        deviceInfoProvider, credentialStoreProvider);
  }
}
