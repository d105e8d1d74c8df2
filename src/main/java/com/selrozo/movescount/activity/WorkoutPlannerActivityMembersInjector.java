/*
 * Injects a WorkoutPlannerActivity with the five BaseActivity dependencies plus a workout syncer
 * and a watch list. Instances come only from the static create factory, because the constructor is
 * private. create hands its seven providers, in order, to the constructor, which stores them in
 * final fields. injectMembers then reads every provider once and assigns the results to the
 * activity's package-visible fields.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.ProfileSync;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.WorkoutSyncer;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WorkoutPlannerActivityMembersInjector implements MembersInjector<WorkoutPlannerActivity> {
  /**
   * The first five providers feed the fields declared in BaseActivity. workoutSyncerProvider and
   * watchListProvider feed fields of this activity.
   */
  private final Provider<ProfileSync> profileSyncProvider;
  private final Provider<RequestHelper> requestHelperProvider;
  private final Provider<MovescountService> movescountServiceProvider;
  private final Provider<DeviceInfo> deviceInfoProvider;
  private final Provider<WakeLockService> wakeLockServiceProvider;
  /**
   * Whether the activity gets a shared WorkoutSyncer or a fresh one depends on what this provider
   * returns on each get().
   */
  private final Provider<WorkoutSyncer> workoutSyncerProvider;
  private final Provider<WatchList> watchListProvider;

  private WorkoutPlannerActivityMembersInjector(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<WorkoutSyncer> workoutSyncerProvider, Provider<WatchList> watchListProvider) {
    // These null checks run only when assertions are enabled. With them off, a null provider is
    // stored and fails later at get() inside injectMembers().
    assert profileSyncProvider != null;
    this.profileSyncProvider = profileSyncProvider;
    assert requestHelperProvider != null;
    this.requestHelperProvider = requestHelperProvider;
    assert movescountServiceProvider != null;
    this.movescountServiceProvider = movescountServiceProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert wakeLockServiceProvider != null;
    this.wakeLockServiceProvider = wakeLockServiceProvider;
    assert workoutSyncerProvider != null;
    this.workoutSyncerProvider = workoutSyncerProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
  }

  @Override
  public final void injectMembers(WorkoutPlannerActivity instance) {
    // A null instance is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is queried once per call, in field order. Calling injectMembers() again overwrites all
    // seven fields.
    instance.storage = profileSyncProvider.get();
    instance.manager = requestHelperProvider.get();
    instance.movescountService = movescountServiceProvider.get();
    instance.deviceInfo = deviceInfoProvider.get();
    instance.wakeLockService = wakeLockServiceProvider.get();
    // The two activity-specific fields are assigned last, after all five inherited ones.
    instance.workoutSyncer = workoutSyncerProvider.get();
    instance.watchList = watchListProvider.get();
  }

  /**
   * The arguments are passed straight through to the private constructor in the same order. Each
   * parameter has a distinct type, so a swapped pair fails to compile.
   */
  public static MembersInjector<WorkoutPlannerActivity> create(Provider<ProfileSync> profileSyncProvider, Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<DeviceInfo> deviceInfoProvider, Provider<WakeLockService> wakeLockServiceProvider, Provider<WorkoutSyncer> workoutSyncerProvider, Provider<WatchList> watchListProvider) {
      return new WorkoutPlannerActivityMembersInjector(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, workoutSyncerProvider, watchListProvider);
  }
}
