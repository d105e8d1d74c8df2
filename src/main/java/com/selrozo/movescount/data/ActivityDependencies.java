package com.selrozo.movescount.data;

import com.selrozo.movescount.activitytrend.CachedDailyActivityModel;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.storage.DatabaseProvider;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.cache.CacheStore;

/**
 * Groups five stores into one injectable value. The fields are final and set once, here.
 */
public final class ActivityDependencies {
    public final CredentialStore credentialStore;
    public final SettingsStore activityStore;
    public final CacheStore cacheStore;
    public final DatabaseProvider routeStore;
    public final CachedDailyActivityModel cachedActivityModel;

    /**
     * Field names differ from their types: activityStore is a SettingsStore and routeStore is a
     * DatabaseProvider. Arguments are not checked for null.
     */
    public ActivityDependencies(CredentialStore credentialStore, SettingsStore activityStore, CacheStore cacheStore, DatabaseProvider routeStore, CachedDailyActivityModel cachedActivityModel) {
        this.credentialStore = credentialStore;
        this.activityStore = activityStore;
        this.cacheStore = cacheStore;
        this.routeStore = routeStore;
        this.cachedActivityModel = cachedActivityModel;
    }
}
