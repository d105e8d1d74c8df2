/*
 * Supplies a StateProvider as a SyncStatusCombiner over a single source: the DeviceSyncProgress
 * from the injected provider. Each get() call fetches that progress, wraps it in a fresh
 * one-element list and builds a new combiner around the list.
 */
package com.selrozo.movescount.dagger;

import java.util.ArrayList;
import java.util.List;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrozo.movescount.manager.sync.BaseStateProvider;
import com.selrozo.movescount.manager.sync.DeviceSyncProgress;
import com.selrozo.movescount.manager.sync.StateProvider;
import com.selrozo.movescount.manager.sync.SyncStatusCombiner;

import javax.inject.Provider;

public final class StateProviderFactory implements Factory<StateProvider> {
  private final DeviceModule module;

  private final Provider<DeviceSyncProgress> localSyncTaskProvider;

  @Override
  public final StateProvider get() {
    // Whether this is the same DeviceSyncProgress across calls depends on the provider's binding;
    // the combiner gets whatever instance the provider yields.
    DeviceSyncProgress localSyncTask = localSyncTaskProvider.get();
    // A new list is built on every call, so combiners from separate get() calls never hold the
    // same list object.
    List<BaseStateProvider> localSates = new ArrayList<BaseStateProvider>();
    localSates.add(localSyncTask);

    //noinspection ConstantConditions
    return Preconditions.checkNotNull(new SyncStatusCombiner(localSates), "Cannot return null from a non-@Nullable @Provides method");
  }

  private StateProviderFactory(DeviceModule module, Provider<DeviceSyncProgress> localSyncTaskProvider) {
    assert module != null;
    this.module = module;
    // This check runs only when assertions are enabled.
    assert localSyncTaskProvider != null;
    this.localSyncTaskProvider = localSyncTaskProvider;
  }

  public static Factory<StateProvider> create(DeviceModule module, Provider<DeviceSyncProgress> localSyncTaskProvider) {
    return new StateProviderFactory(module, localSyncTaskProvider);
  }
}
