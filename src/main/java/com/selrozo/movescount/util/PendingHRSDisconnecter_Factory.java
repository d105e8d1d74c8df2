/*
 * A Dagger factory for PendingHRSDisconnecter. create() keeps the two providers, and each get()
 * asks both of them for an instance and passes the pair to the constructor. Whether the state
 * manager and the connector are shared between screens depends on how those providers are scoped.
 */
package com.selrozo.movescount.util;

import com.selrozo.movescount.manager.connection.SensorConnector;
import com.selrozo.movescount.manager.connection.SensorStateManager;

import javax.inject.Provider;

/**
 * Each get() builds a new PendingHRSDisconnecter, so every injected screen has its own.
 */
public final class PendingHRSDisconnecter_Factory implements dagger.internal.Factory<PendingHRSDisconnecter> {
  private final Provider<SensorStateManager> sensorStateManagerProvider;
  private final Provider<SensorConnector> sensorConnectorProvider;

  private PendingHRSDisconnecter_Factory(
      Provider<SensorStateManager> sensorStateManagerProvider,
      Provider<SensorConnector> sensorConnectorProvider) {
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider
    // surfaces as a NullPointerException on the first get().
    assert sensorStateManagerProvider != null;
    this.sensorStateManagerProvider = sensorStateManagerProvider;
    assert sensorConnectorProvider != null;
    this.sensorConnectorProvider = sensorConnectorProvider;
  }

  @Override
  public PendingHRSDisconnecter get() {
    // The providers are asked on every call rather than once at construction.
    return new PendingHRSDisconnecter(sensorStateManagerProvider.get(), sensorConnectorProvider.get());
  }

  public static dagger.internal.Factory<PendingHRSDisconnecter> create(
      Provider<SensorStateManager> sensorStateManagerProvider,
      Provider<SensorConnector> sensorConnectorProvider) {
    return new PendingHRSDisconnecter_Factory(sensorStateManagerProvider, sensorConnectorProvider);
  }
}
