package com.selrozo.movescount.dagger;

import com.selrozo.movescount.activitytrend.DefaultDailyActivityModel;
import com.selrozo.movescount.activitytrend.TrendCache;
import com.selrozo.movescount.activitytrend.TrendSummary;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.activity.DailyActivityCache;
import com.selrozo.movescount.storage.profile.UserProfile;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds a new DefaultDailyActivityModel on every get(). Nothing here caches it, so any sharing
 * depends on how this factory is wrapped.
 */
public final class ProvideTrendSummaryFactory implements Factory<TrendSummary> {
  private final ActivityTrendModule module;
  private final Provider<UserProfile> activityStorageProvider;
  private final Provider<DailyActivityCache> activityManagerProvider;
  private final Provider<TrendCache> dailyActivityProvider;
  private final Provider<WatchList> workoutManagerProvider;

  @Override
  public TrendSummary get() {  
    // Arguments follow the constructor's order by type (UserProfile, DailyActivityCache,
    // TrendCache, WatchList), not by field name. Java calls the providers left to right, and one
    // that throws stops the rest.
    TrendSummary provided = new DefaultDailyActivityModel(activityStorageProvider.get(), activityManagerProvider.get(), dailyActivityProvider.get(), workoutManagerProvider.get());
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * These asserts only run when assertions are enabled. Otherwise a null provider is stored and
   * fails later in get().
   */
  private ProvideTrendSummaryFactory(ActivityTrendModule module, Provider<UserProfile> activityStorageProvider, Provider<DailyActivityCache> activityManagerProvider, Provider<TrendCache> dailyActivityProvider, Provider<WatchList> workoutManagerProvider) {  
    assert module != null;
    this.module = module;
    assert activityStorageProvider != null;
    this.activityStorageProvider = activityStorageProvider;
    assert activityManagerProvider != null;
    this.activityManagerProvider = activityManagerProvider;
    assert dailyActivityProvider != null;
    this.dailyActivityProvider = dailyActivityProvider;
    assert workoutManagerProvider != null;
    this.workoutManagerProvider = workoutManagerProvider;
  }

  public static Factory<TrendSummary> create(ActivityTrendModule module, Provider<UserProfile> activityStorageProvider, Provider<DailyActivityCache> activityManagerProvider, Provider<TrendCache> dailyActivityProvider, Provider<WatchList> workoutManagerProvider) {  
    return new ProvideTrendSummaryFactory(module, activityStorageProvider, activityManagerProvider, dailyActivityProvider, workoutManagerProvider);
  }
}
