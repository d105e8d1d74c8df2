/*
 * Dagger members injector that fills a WorkoutListFragment's syncer and storage fields from two
 * providers: create builds it from the providers, and injectMembers copies one value from each
 * into the fragment.
 */
package com.selrozo.movescount.fragment;

import com.selrozo.movescount.storage.WorkoutStore;
import com.selrozo.movescount.util.WorkoutSyncer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WorkoutListFragmentMembersInjector implements MembersInjector<WorkoutListFragment> {
  private final Provider<WorkoutSyncer> syncerProvider;
  private final Provider<WorkoutStore> workoutStoreProvider;

  @Override
  public void injectMembers(WorkoutListFragment instance) {
    // A null fragment fails here with a clear message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks both providers again, so whether fragments share instances depends on how the
    // providers are bound.
    instance.syncer = syncerProvider.get();
    instance.storage = workoutStoreProvider.get();
  }

  private WorkoutListFragmentMembersInjector(
      Provider<WorkoutSyncer> syncerProvider,
      Provider<WorkoutStore> workoutStoreProvider) {
    // These checks run only when JVM assertions are enabled.
    assert syncerProvider != null;
    this.syncerProvider = syncerProvider;
    assert workoutStoreProvider != null;
    this.workoutStoreProvider = workoutStoreProvider;
  }

  public static MembersInjector<WorkoutListFragment> create(
      Provider<WorkoutSyncer> syncerProvider,
      Provider<WorkoutStore> workoutStoreProvider) {
    return new WorkoutListFragmentMembersInjector(syncerProvider, workoutStoreProvider);
  }
}
