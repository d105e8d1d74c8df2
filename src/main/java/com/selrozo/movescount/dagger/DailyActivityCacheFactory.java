/*
 * Supplies a DailyActivityCache that combines the activity trend cache, the watch state store, the
 * SdsManager and the watch list, each taken from its own provider at the moment get() runs. The
 * factory holds the DeviceModule and the four providers from create() onward and keeps nothing
 * between calls.
 */
package com.selrozo.movescount.dagger;

import com.selrozo.movescount.activitytrend.TrendCache;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.activity.DailyActivityCache;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.sdsmanager.SdsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a DailyActivityCache from a trend cache, watch state,
 * SdsManager and watch list. No caching: each get() makes a new one.
 */
public final class DailyActivityCacheFactory implements Factory<DailyActivityCache> {
    private final DeviceModule module;
    private final Provider<TrendCache> activityTrendProvider;
    private final Provider<WatchStateStore> watchStateStoreProvider;
    private final Provider<SdsManager> sdsManagerProvider;
    private final Provider<WatchList> watchListProvider;

    @Override
    public DailyActivityCache get() {
        // The providers are called in constructor argument order: trend cache, watch state store,
        // SdsManager, watch list. A provider that throws stops the build before later providers
        // are asked, and no cache is returned.
        DailyActivityCache cache = Preconditions.checkNotNull(new DailyActivityCache(this.activityTrendProvider.get(), this.watchStateStoreProvider.get(), this.sdsManagerProvider.get(), this.watchListProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
        return cache;
    }

    /**
     * Each of the five arguments is asserted non-null only when assertions are enabled. Otherwise
     * a null provider is stored and fails with a NullPointerException at the first get().
     */
    private DailyActivityCacheFactory(DeviceModule module, Provider<TrendCache> activityTrendProvider, Provider<WatchStateStore>  watchStateStoreProvider, Provider<SdsManager> sdsManagerProvider, Provider<WatchList> watchListProvider) {
        assert module != null;
        this.module = module;
        assert activityTrendProvider != null;
        this.activityTrendProvider = activityTrendProvider;
        assert watchStateStoreProvider != null;
        this.watchStateStoreProvider = watchStateStoreProvider;
        assert sdsManagerProvider != null;
        this.sdsManagerProvider = sdsManagerProvider;
        assert watchListProvider != null;
        this.watchListProvider = watchListProvider;
    }

    public static Factory<DailyActivityCache> create(DeviceModule module, Provider<TrendCache> activityTrendProvider, Provider<WatchStateStore>  watchStateStoreProvider, Provider<SdsManager> sdsManagerProvider, Provider<WatchList> watchListProvider) {
        return new DailyActivityCacheFactory(module, activityTrendProvider, watchStateStoreProvider, sdsManagerProvider, watchListProvider);
    }
}
