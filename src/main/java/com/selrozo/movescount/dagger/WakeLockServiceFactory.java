/*
 * Hands out a new DefaultWakeLockService as the WakeLockService on every get(); it needs no
 * dependencies, so only the module is kept.
 */
package com.selrozo.movescount.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.movescount.util.wakelock.DefaultWakeLockService;
import com.selrozo.movescount.util.wakelock.WakeLockService;

public final class WakeLockServiceFactory implements Factory<WakeLockService> {
  private final DeviceModule module;

  @Override
  public final WakeLockService get() {
    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new DefaultWakeLockService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private WakeLockServiceFactory(DeviceModule module) {
    assert module != null;
    this.module = module;
  }

  public static Factory<WakeLockService> create(DeviceModule module) {
    return new WakeLockServiceFactory(module);
  }
}
