/*
 * Supplies a TrendSummary by building a DefaultDailyActivityModel from four injected providers.
 * The factory is obtained only through create, and each get() call reads all four providers and
 * builds a new model, so the factory keeps no model between calls. Whether the model's inputs are
 * shared between calls depends on how each provider is bound.
 */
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

public final class ProvideTrendSummaryFactory implements Factory<TrendSummary> {
  private final ActivityTrendModule module;
  private final Provider<UserProfile> userProfileProvider;
  private final Provider<DailyActivityCache> activityManagerProvider;
  private final Provider<TrendCache> trendCacheProvider;
  private final Provider<WatchList> watchListProvider;

  @Override
  public TrendSummary get() {  
    // The providers are read in constructor-argument order: user profile, daily activity cache,
    // trend cache, then watch list. Each value is passed straight to the model.
    TrendSummary provided = new DefaultDailyActivityModel(userProfileProvider.get(), activityManagerProvider.get(), trendCacheProvider.get(), watchListProvider.get());
    // checkNotNull throws a NullPointerException with this message only on null, and a constructor
    // cannot return null, so this always returns provided.
    return Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
  }

  private ProvideTrendSummaryFactory(ActivityTrendModule module, Provider<UserProfile> userProfileProvider, Provider<DailyActivityCache> activityManagerProvider, Provider<TrendCache> trendCacheProvider, Provider<WatchList> watchListProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later, when get() dereferences it.
    assert module != null;
    this.module = module;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
    assert activityManagerProvider != null;
    this.activityManagerProvider = activityManagerProvider;
    assert trendCacheProvider != null;
    this.trendCacheProvider = trendCacheProvider;
    assert watchListProvider != null;
    this.watchListProvider = watchListProvider;
  }

  /**
   * Static entry point that hands back the factory as a Factory<TrendSummary>.
   */
  public static Factory<TrendSummary> create(ActivityTrendModule module, Provider<UserProfile> userProfileProvider, Provider<DailyActivityCache> activityManagerProvider, Provider<TrendCache> trendCacheProvider, Provider<WatchList> watchListProvider) {  
    return new ProvideTrendSummaryFactory(module, userProfileProvider, activityManagerProvider, trendCacheProvider, watchListProvider);
  }
}
