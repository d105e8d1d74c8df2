/*
 * Builds a WorkoutSyncer from four providers: the workout store, the sync manager, the watch list
 * and the device service wrapper. Each get call takes one instance from every provider and passes
 * them to the WorkoutSyncer constructor in the same order that create receives them after the
 * module.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.SyncManager;
import com.selrozo.movescount.storage.WorkoutStore;
import com.selrozo.movescount.util.WorkoutSyncer;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WorkoutSyncerFactory implements Factory<WorkoutSyncer> {
  private final Provider<WorkoutStore> workoutStorage;

  private final Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapper;

  private final Provider<SyncManager> deviceManager;

  private final Provider<WatchList> connectionState;

  private final DeviceModule module;

  private WorkoutSyncerFactory(
      DeviceModule module,
      Provider<WorkoutStore> workoutStorage,
      Provider<SyncManager> deviceManager,
      Provider<WatchList> connectionState,
      Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapper) {
    // Asserts run only when the JVM has assertions enabled; otherwise a null provider is stored
    // and fails later with a NullPointerException when get calls it.
    assert module != null;
    this.module = module;
    assert workoutStorage != null;
    this.workoutStorage = workoutStorage;
    assert deviceManager != null;
    this.deviceManager = deviceManager;
    assert connectionState != null;
    this.connectionState = connectionState;
    assert deviceServiceWrapper != null;
    this.deviceServiceWrapper = deviceServiceWrapper;
  }

  @Override
  public WorkoutSyncer get() {
    // Providers are read in argument order, workout store first, so if one throws, construction
    // stops before the later providers are asked.
    return Preconditions.checkNotNull(
        new WorkoutSyncer(
            workoutStorage.get(),
            deviceManager.get(),
            connectionState.get(),
            deviceServiceWrapper.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WorkoutSyncer> create(
      DeviceModule module,
      Provider<WorkoutStore> workoutStorage,
      Provider<SyncManager> deviceManager,
      Provider<WatchList> connectionState,
      Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapper) {
    return new WorkoutSyncerFactory(
        module, workoutStorage, deviceManager, connectionState, deviceServiceWrapper);
  }
}
