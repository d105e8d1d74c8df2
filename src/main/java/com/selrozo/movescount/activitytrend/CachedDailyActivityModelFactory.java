package com.selrozo.movescount.activitytrend;

import com.selrozo.movescount.storage.cache.JsonCache;

import javax.inject.Provider;

/**
 * Builds a new CachedDailyActivityModel on every get(), taking the JsonCache from the provider at
 * that moment rather than at construction.
 */
public final class CachedDailyActivityModelFactory implements b.a.b_2<CachedDailyActivityModel> {
    private final Provider<JsonCache> cacheProvider;

    @Override
    public final Object get() {
        return new CachedDailyActivityModel(this.cacheProvider.get());
    }

    private CachedDailyActivityModelFactory(Provider<JsonCache> cacheProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails later, in
        // get().
        assert cacheProvider != null;

        this.cacheProvider = cacheProvider;
    }

    public static b.a.b_2<CachedDailyActivityModel> create(Provider<JsonCache> provider) {
        return new CachedDailyActivityModelFactory(provider);
    }
}
