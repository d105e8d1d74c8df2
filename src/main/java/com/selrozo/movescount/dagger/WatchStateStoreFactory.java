/*
 * Dagger factory for WatchStateStore: create keeps the module, and each get builds a
 * WatchStateStore with no arguments.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.manager.connect.WatchStateStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WatchStateStoreFactory implements Factory<WatchStateStore> {
  private final DeviceModule module;

  private WatchStateStoreFactory(DeviceModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public WatchStateStore get() {
    // A new store on every call, so two get calls give two separate stores.
    return Preconditions.checkNotNull(
        new WatchStateStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WatchStateStore> create(DeviceModule module) {
    return new WatchStateStoreFactory(module);
  }
}
