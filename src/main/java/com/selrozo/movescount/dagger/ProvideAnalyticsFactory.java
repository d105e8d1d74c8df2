/*
 * Combines an AnalyticsBackend and a DeviceInfo into a new Analytics object on each get() call. If
 * analyticsBackendProvider is a ProvideAnalyticsBackendFactory, each Analytics also receives its
 * own newly built FlurryBackend.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AnalyticsBackend;
import com.selrozo.movescount.util.DeviceInfo;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideAnalyticsFactory implements Factory<Analytics> {
  private final AppModule3 module;
  private final Provider<AnalyticsBackend> analyticsBackendProvider;
  private final Provider<DeviceInfo> deviceInfoProvider;

  @Override
  public Analytics get() {  
    // The backend is requested before the DeviceInfo, following Java's left-to-right argument
    // evaluation.
    Analytics provided = new Analytics(analyticsBackendProvider.get(), deviceInfoProvider.get());
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideAnalyticsFactory(AppModule3 module, Provider<AnalyticsBackend> analyticsBackendProvider, Provider<DeviceInfo> deviceInfoProvider) {  
    assert module != null;
    this.module = module;
    assert analyticsBackendProvider != null;
    this.analyticsBackendProvider = analyticsBackendProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  public static Factory<Analytics> create(AppModule3 module, Provider<AnalyticsBackend> analyticsBackendProvider, Provider<DeviceInfo> deviceInfoProvider) {  
    return new ProvideAnalyticsFactory(module, analyticsBackendProvider, deviceInfoProvider);
  }
}
