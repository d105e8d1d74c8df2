/*
 * Builds WorkoutSyncer instances for Dagger from four providers, calling each provider's get on
 * every get call, so each call returns a new WorkoutSyncer.
 */
package com.selrozo.movescount.util;

import dagger.internal.Factory;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.SyncManager;
import com.selrozo.movescount.storage.WorkoutStore;

import javax.inject.Provider;

public final class WorkoutSyncer_Factory implements Factory<WorkoutSyncer> {
  private final Provider<WorkoutStore> workoutStorageProvider;
  private final Provider<SyncManager> syncManagerProvider;
  private final Provider<WatchList> watchListProvider;
  private final Provider<SelrozoDeviceServiceWrapper> selrozoDeviceServiceWrapperProvider;
  
  /**
   * The asserts reject null providers only when the JVM runs with assertions enabled.
   */
  public WorkoutSyncer_Factory(Provider<WorkoutStore> workoutStorageProvider, Provider<SyncManager> syncManagerProvider, Provider<WatchList> watchListProvider, Provider<SelrozoDeviceServiceWrapper> selrozoDeviceServiceWrapperProvider) {  
    assert workoutStorageProvider != null;
    this.workoutStorageProvider = workoutStorageProvider;
    assert syncManagerProvider != null;
    this.syncManagerProvider = syncManagerProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
    assert selrozoDeviceServiceWrapperProvider != null;
    this.selrozoDeviceServiceWrapperProvider = selrozoDeviceServiceWrapperProvider;
  }
  
  @Override
  public final WorkoutSyncer get() {    
    // Provider order must match the constructor: store, sync manager, watch list, service wrapper.
    return new WorkoutSyncer(workoutStorageProvider.get(), syncManagerProvider.get(), watchListProvider.get(), selrozoDeviceServiceWrapperProvider.get());  }

  /**
   * Static entry point that only wraps the providers; no WorkoutSyncer is built until get is
   * called.
   */
  public static Factory<WorkoutSyncer> create(Provider<WorkoutStore> workoutStorageProvider, Provider<SyncManager> syncManagerProvider, Provider<WatchList> watchListProvider, Provider<SelrozoDeviceServiceWrapper> selrozoDeviceServiceWrapperProvider) {    
    return new WorkoutSyncer_Factory(workoutStorageProvider, syncManagerProvider, watchListProvider, selrozoDeviceServiceWrapperProvider);  }
}
