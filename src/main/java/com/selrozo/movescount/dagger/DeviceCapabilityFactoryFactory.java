/*
 * Supplies a new DeviceCapabilityFactory on every get(), built with no arguments, so separate
 * injections never share one instance through this factory.
 */
package com.selrozo.movescount.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;

public final class DeviceCapabilityFactoryFactory implements Factory<DeviceCapabilityFactory> {
  private final DeviceModule module;

  @Override
  public final DeviceCapabilityFactory get() {
    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new DeviceCapabilityFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private DeviceCapabilityFactoryFactory(DeviceModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * The only entry point. A null module is caught by the assert only when assertions are enabled.
   */
  public static Factory<DeviceCapabilityFactory> create(DeviceModule module) {
    return new DeviceCapabilityFactoryFactory(module);
  }
}
