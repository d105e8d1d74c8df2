/*
 * Assembles an SdsManager from nine collaborators, each drawn from its own injected provider on
 * every get() call, so each call yields a new manager. The factory holds only the providers and
 * the module reference, all set once through the private constructor via create(). Providers are
 * resolved first, in a fixed order, and the results are then passed positionally into the
 * SdsManager constructor.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.google.gson.Gson;
import com.selrozo.komposti.SDSInternalWrapper;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.sdsmanager.SdsManager;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.util.wakelock.WakeLockService;
import com.selrozo.movescount.util.workqueue.WorkQueue;

import javax.inject.Provider;

public final class SdsManagerFactory implements Factory<SdsManager> {
  private final DeviceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SDSInternalWrapper> sdsInternalWrapperProvider;

  private final Provider<DeviceServiceCallbacks> deviceServiceCallbacksProvider;

  private final Provider<WatchStateStore> watchStateStoreProvider;

  private final Provider<RequestHelper> requestHelperProvider;

  private final Provider<MovescountService> movescountServiceProvider;

  private final Provider<WakeLockService> wakeLockServiceProvider;

  private final Provider<WorkQueue> workQueueProvider;

  @Override
  public final SdsManager get() {
    // Each provider is queried exactly once per get(), in field order; any provider that creates
    // instances gives this manager its own copies.
    Context context = contextProvider.get();
    Gson gson = gsonProvider.get();
    SDSInternalWrapper sdsInternalWrapper = sdsInternalWrapperProvider.get();
    // Local names differ from their types here: sdsListener holds the DeviceServiceCallbacks,
    // deviceScanner the WatchStateStore and deviceRegistry the RequestHelper, so trace by type.
    DeviceServiceCallbacks sdsListener = deviceServiceCallbacksProvider.get();
    WatchStateStore deviceScanner = watchStateStoreProvider.get();
    RequestHelper deviceRegistry = requestHelperProvider.get();
    MovescountService movescountService = movescountServiceProvider.get();
    WakeLockService wakeLockService = wakeLockServiceProvider.get();
    WorkQueue workQueue = workQueueProvider.get();

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new SdsManager(context, gson, sdsInternalWrapper, sdsListener, deviceScanner, deviceRegistry, movescountService, wakeLockService, workQueue), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Every provider is stored exactly as given; the paired asserts reject nulls only when the JVM
   * runs with assertions enabled.
   */
  private SdsManagerFactory(DeviceModule module, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<SDSInternalWrapper> sdsInternalWrapperProvider, Provider<DeviceServiceCallbacks> deviceServiceCallbacksProvider, Provider<WatchStateStore> watchStateStoreProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<WorkQueue> workQueueProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert sdsInternalWrapperProvider != null;
    this.sdsInternalWrapperProvider = sdsInternalWrapperProvider;
    assert deviceServiceCallbacksProvider != null;
    this.deviceServiceCallbacksProvider = deviceServiceCallbacksProvider;
    assert watchStateStoreProvider != null;
    this.watchStateStoreProvider = watchStateStoreProvider;
    assert requestHelperProvider != null;
    this.requestHelperProvider = requestHelperProvider;
    assert movescountServiceProvider != null;
    this.movescountServiceProvider = movescountServiceProvider;
    assert wakeLockServiceProvider != null;
    this.wakeLockServiceProvider = wakeLockServiceProvider;
    assert workQueueProvider != null;
    this.workQueueProvider = workQueueProvider;
  }

  /**
   * Parameter order matches the private constructor, so whoever calls create() must pass the
   * providers in this same sequence.
   */
  public static Factory<SdsManager> create(DeviceModule module, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<SDSInternalWrapper> sdsInternalWrapperProvider, Provider<DeviceServiceCallbacks> deviceServiceCallbacksProvider, Provider<WatchStateStore> watchStateStoreProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<WorkQueue> workQueueProvider) {
    return new SdsManagerFactory(module, contextProvider, gsonProvider, sdsInternalWrapperProvider, deviceServiceCallbacksProvider, watchStateStoreProvider, requestHelperProvider, movescountServiceProvider, wakeLockServiceProvider, workQueueProvider);
  }
}
