/*
 * Bundles five storage and model objects into one value whose public final fields can be read
 * directly. The references never change after construction, though the objects they point to may.
 * ActivityDependenciesFactory builds it from providers. It holds no logic of its own.
 */
package com.selrozo.movescount.data;

import com.selrozo.movescount.activitytrend.CachedDailyActivityModel;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.storage.DatabaseProvider;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.cache.CacheStore;

public final class ActivityDependencies {
    public final CredentialStore credentialStore;
    public final SettingsStore settingsStore;
    public final CacheStore cacheStore;
    public final DatabaseProvider databaseProvider;
    public final CachedDailyActivityModel cachedActivityModel;

    /**
     * Arguments are not checked for null.
     */
    public ActivityDependencies(CredentialStore credentialStore, SettingsStore settingsStore, CacheStore cacheStore, DatabaseProvider databaseProvider, CachedDailyActivityModel cachedActivityModel) {
        this.credentialStore = credentialStore;
        this.settingsStore = settingsStore;
        this.cacheStore = cacheStore;
        this.databaseProvider = databaseProvider;
        this.cachedActivityModel = cachedActivityModel;
    }
}
