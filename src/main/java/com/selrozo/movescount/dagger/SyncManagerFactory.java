/*
 * Builds a SyncManager from eleven providers: Context, watch and sensor state, the watch list,
 * device capability and info, the SyncHolder, device-service callbacks, the service wrapper,
 * credentials and the RequestHelper. create() hands the module and providers to the private
 * constructor, which stores them in final fields. Each get() then reads every provider once and
 * passes the results straight into a new SyncManager. No instance is kept, so each get() makes a
 * separate manager.
 */
package com.selrozo.movescount.dagger;

import android.content.Context;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.SyncManager;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.sync.SyncHolder;
import com.selrozo.movescount.util.DeviceInfo;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SyncManagerFactory implements Factory<SyncManager> {
  /**
   * Field names here do not track their types; settingsStore, for example, holds a
   * Provider<SensorStateManager>, so go by the type when tracing what each field supplies.
   */
  private final Provider<Context> context;

  private final Provider<CredentialStore> controller;

  private final Provider<RequestHelper> contextHelper;

  private final Provider<DeviceServiceCallbacks> deviceStore;

  private final Provider<DeviceCapabilityFactory> deviceIdProvider;

  private final Provider<SyncHolder> deviceRepository;

  private final Provider<SensorStateManager> settingsStore;

  private final Provider<WatchList> connectionState;

  private final Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapper;

  private final Provider<DeviceInfo> deviceInfo;

  private final Provider<WatchStateStore> deviceSettings;

  private final DeviceModule module;

  /**
   * get() follows this parameter order, not the order in which the fields are declared, and
   * create() matches it one for one.
   */
  private SyncManagerFactory(
      DeviceModule module,
      Provider<Context> context,
      Provider<WatchStateStore> deviceSettings,
      Provider<SensorStateManager> settingsStore,
      Provider<WatchList> connectionState,
      Provider<DeviceCapabilityFactory> deviceIdProvider,
      Provider<SyncHolder> deviceRepository,
      Provider<DeviceServiceCallbacks> deviceStore,
      Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapper,
      Provider<DeviceInfo> deviceInfo,
      Provider<CredentialStore> controller,
      Provider<RequestHelper> contextHelper) {
    // The asserts reject null arguments only when assertions are enabled; otherwise a null
    // provider is stored and fails in get().
    assert module != null;
    this.module = module;
    assert context != null;
    this.context = context;
    assert deviceSettings != null;
    this.deviceSettings = deviceSettings;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert connectionState != null;
    this.connectionState = connectionState;
    assert deviceIdProvider != null;
    this.deviceIdProvider = deviceIdProvider;
    assert deviceRepository != null;
    this.deviceRepository = deviceRepository;
    assert deviceStore != null;
    this.deviceStore = deviceStore;
    assert deviceServiceWrapper != null;
    this.deviceServiceWrapper = deviceServiceWrapper;
    assert deviceInfo != null;
    this.deviceInfo = deviceInfo;
    assert controller != null;
    this.controller = controller;
    assert contextHelper != null;
    this.contextHelper = contextHelper;
  }

  @Override
  public SyncManager get() {
    // Java evaluates these provider calls left to right, so Context is read first and
    // RequestHelper last. A provider that throws skips the rest, and no manager is built.
    return Preconditions.checkNotNull(
        new SyncManager(
            context.get(),
            deviceSettings.get(),
            settingsStore.get(),
            connectionState.get(),
            deviceIdProvider.get(),
            deviceRepository.get(),
            deviceStore.get(),
            deviceServiceWrapper.get(),
            deviceInfo.get(),
            controller.get(),
            contextHelper.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * All twelve parameter types differ, so swapping two providers fails to compile rather than
   * wiring the wrong dependency.
   */
  public static Factory<SyncManager> create(
      DeviceModule module,
      Provider<Context> context,
      Provider<WatchStateStore> deviceSettings,
      Provider<SensorStateManager> settingsStore,
      Provider<WatchList> connectionState,
      Provider<DeviceCapabilityFactory> deviceIdProvider,
      Provider<SyncHolder> deviceRepository,
      Provider<DeviceServiceCallbacks> deviceStore,
      Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapper,
      Provider<DeviceInfo> deviceInfo,
      Provider<CredentialStore> controller,
      Provider<RequestHelper> contextHelper) {
    // Arguments pass through unchanged and in the same order; create() adds no checks beyond the
    // constructor's asserts.
    return new SyncManagerFactory(
        module,
        context,
        deviceSettings,
        settingsStore,
        connectionState,
        deviceIdProvider,
        deviceRepository,
        deviceStore,
        deviceServiceWrapper,
        deviceInfo,
        controller,
        contextHelper);
  }
}
