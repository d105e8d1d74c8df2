/*
 * Builds NGDeviceSettings for Dagger from an SdsManager provider and a WatchList provider.
 */
package com.selrozo.movescount.model;

import dagger.internal.Factory;

import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.sdsmanager.SdsManager;

import javax.inject.Provider;

public final class NGDeviceSettings_Factory implements Factory<NGDeviceSettings> {
    private final Provider<SdsManager> sdsManagerProvider;
    private final Provider<WatchList> watchListProvider;

    public NGDeviceSettings_Factory(final Provider<SdsManager> sdsManagerProvider,
                                    final Provider<WatchList> watchListProvider) {  
		// These assert checks run only when Java assertions are enabled.
		assert sdsManagerProvider != null;
		this.sdsManagerProvider = sdsManagerProvider;
		assert watchListProvider != null;
		this.watchListProvider = watchListProvider;
  }

  /**
   * Each call asks both providers again and returns a new instance; any sharing depends on what
   * the providers return.
   */
  @Override public final NGDeviceSettings get() {  
    return new NGDeviceSettings(sdsManagerProvider.get(), watchListProvider.get());
  }

  public static Factory<NGDeviceSettings> create(final Provider<SdsManager> sdsManagerProvider,
                                                 final Provider<WatchList> watchListProvider) {  
    return new NGDeviceSettings_Factory(sdsManagerProvider, watchListProvider);
  }
}
