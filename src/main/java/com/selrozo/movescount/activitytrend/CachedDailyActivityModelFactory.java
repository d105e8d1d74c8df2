/*
 * Dagger factory that builds a new CachedDailyActivityModel on each get(), passing it whatever
 * JsonCache the injected provider returns at that moment.
 */
package com.selrozo.movescount.activitytrend;

import com.selrozo.movescount.storage.cache.JsonCache;

import javax.inject.Provider;

public final class CachedDailyActivityModelFactory implements dagger.internal.Factory<CachedDailyActivityModel> {
    private final Provider<JsonCache> cacheProvider;

    @Override
    public final CachedDailyActivityModel get() {
        return new CachedDailyActivityModel(this.cacheProvider.get());
    }

    private CachedDailyActivityModelFactory(Provider<JsonCache> cacheProvider) {
        // Runs only when JVM assertions are enabled; otherwise a null provider is stored and fails
        // only at the first get().
        assert cacheProvider != null;

        this.cacheProvider = cacheProvider;
    }

    public static dagger.internal.Factory<CachedDailyActivityModel> create(Provider<JsonCache> provider) {
        return new CachedDailyActivityModelFactory(provider);
    }
}
