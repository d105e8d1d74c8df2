/*
 * Creates a UserDevicePoster from a DeviceStore, a RequestHelper and the Movescount REST service,
 * fetching each from its provider whenever get() runs. Every call constructs a new poster; the
 * factory itself keeps only the module and the three providers, set through create().
 */
package com.selrozo.movescount.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.DeviceStore;
import com.selrozo.movescount.util.UserDevicePoster;

import javax.inject.Provider;

public final class UserDevicePosterFactory implements Factory<UserDevicePoster> {
  private final DeviceModule module;

  private final Provider<DeviceStore> deviceStoreProvider;

  private final Provider<RequestHelper> requestHelperProvider;

  private final Provider<MovescountService> movescountServiceProvider;

  @Override
  public final UserDevicePoster get() {
    // The locals are named userStorage and deviceRegistry but hold a DeviceStore and a
    // RequestHelper; all three are passed in this order to the poster constructor.
    DeviceStore userStorage = deviceStoreProvider.get();
    RequestHelper deviceRegistry = requestHelperProvider.get();
    MovescountService movescountService = movescountServiceProvider.get();

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new UserDevicePoster(userStorage, deviceRegistry, movescountService), "Cannot return null from a non-@Nullable @Provides method");
  }

  private UserDevicePosterFactory(DeviceModule module, Provider<DeviceStore> deviceStoreProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider) {
    assert module != null;
    this.module = module;
    assert deviceStoreProvider != null;
    this.deviceStoreProvider = deviceStoreProvider;
    assert requestHelperProvider != null;
    this.requestHelperProvider = requestHelperProvider;
    assert movescountServiceProvider != null;
    this.movescountServiceProvider = movescountServiceProvider;
  }

  public static Factory<UserDevicePoster> create(DeviceModule module, Provider<DeviceStore> deviceStoreProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider) {
    return new UserDevicePosterFactory(module, deviceStoreProvider, requestHelperProvider, movescountServiceProvider);
  }
}
