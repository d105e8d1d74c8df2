/*
 * Dagger factory that builds a new TrainerDeviceSettings on each get(), passing whatever the SDS
 * manager and watch list providers return at that moment.
 */
package com.selrozo.movescount.model;

import dagger.internal.Factory;

import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.sdsmanager.SdsManager;

import javax.inject.Provider;

public final class TrainerDeviceSettings_Factory implements Factory<TrainerDeviceSettings> {
    private final Provider<SdsManager> sdsManagerProvider;
    private final Provider<WatchList> watchListProvider;

    public TrainerDeviceSettings_Factory(Provider<SdsManager> provider, Provider<WatchList> provider2) {
        // These checks run only when the JVM has assertions enabled.
        assert provider != null;
        this.sdsManagerProvider = provider;
        assert provider2 != null;
        this.watchListProvider = provider2;
    }

    @Override
    public final TrainerDeviceSettings get() {
        // Nothing is cached here; every call constructs a fresh instance.
        return new TrainerDeviceSettings(this.sdsManagerProvider.get(), this.watchListProvider.get());
    }

    public static Factory<TrainerDeviceSettings> create(Provider<SdsManager> provider, Provider<WatchList> provider2) {
        return new TrainerDeviceSettings_Factory(provider, provider2);
    }
}
