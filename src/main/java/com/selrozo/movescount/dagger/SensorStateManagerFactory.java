/*
 * Supplies a SensorStateManager. Each get() call builds a new one from no inputs, and create is
 * the only way to obtain the factory.
 */
package com.selrozo.movescount.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.movescount.manager.connection.SensorStateManager;

public final class SensorStateManagerFactory implements Factory<SensorStateManager> {
  private final DeviceModule module;

  @Override
  public final SensorStateManager get() {
    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new SensorStateManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private SensorStateManagerFactory(DeviceModule module) {
    assert module != null;
    this.module = module;
  }

  public static Factory<SensorStateManager> create(DeviceModule module) {
    return new SensorStateManagerFactory(module);
  }
}
