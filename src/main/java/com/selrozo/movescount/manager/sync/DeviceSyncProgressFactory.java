/*
 * Dagger factory for DeviceSyncProgress: create stores the injector and the WatchStateStore
 * provider, and each get() builds a new instance with the provider's store and then passes it
 * through the members injector.
 */
package com.selrozo.movescount.manager.sync;

import javax.inject.Provider;

import com.selrozo.movescount.manager.connect.WatchStateStore;

public final class DeviceSyncProgressFactory implements dagger.internal.Factory<DeviceSyncProgress> {
  private final dagger.MembersInjector<DeviceSyncProgress> membersInjector;
  private final Provider<WatchStateStore> deviceProvider;

  @Override
  public DeviceSyncProgress get() {
    // A new instance per call means each one opens its own subscription to the store.
    return dagger.internal.MembersInjectors
        .injectMembers(membersInjector, new DeviceSyncProgress(deviceProvider.get()));
  }


  private DeviceSyncProgressFactory(
      dagger.MembersInjector<DeviceSyncProgress> membersInjector,
      Provider<WatchStateStore> deviceProvider) {
    // These asserts only run when JVM assertions are enabled; otherwise null arguments are
    // accepted.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert deviceProvider != null;
    this.deviceProvider = deviceProvider;
  }

  /**
   * The static entry point used to build the factory, since the constructor is private.
   */
  public static dagger.internal.Factory<DeviceSyncProgress> create(
      dagger.MembersInjector<DeviceSyncProgress> membersInjector,
      Provider<WatchStateStore> deviceProvider) {
    return new DeviceSyncProgressFactory(membersInjector, deviceProvider);
  }
}
