/*
 * Dagger factory for DeviceSyncManager. create stores one javax.inject Provider for each
 * constructor argument, and each get() call pulls a value from every provider and builds a new
 * manager from them. Whether those values are shared or fresh instances depends on the providers.
 * The private constructor asserts that every provider is non-null, which takes effect only when
 * Java assertions are enabled.
 */
package com.selrozo.movescount.manager.sync;

import android.content.Context;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.cache.CacheStore;
import com.selrozo.movescount.util.UserDevicePoster;

import javax.inject.Provider;

import org.jdeferred.DeferredManager;

public final class DeviceSyncManagerFactory implements dagger.internal.Factory<DeviceSyncManager> {
    /**
     * Providers are held rather than values, so nothing is resolved until get() is called.
     */
    private final Provider<Context> contextProvider;
    private final Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider;
    private final Provider<DeviceServiceCallbacks> callbacksProvider;
    private final Provider<MoveRepository> moveStorageProvider;
    private final Provider<DeferredManager> deferredManagerProvider;
    private final Provider<RequestHelper> requestHelperProvider;
    private final Provider<MovescountService> movescountServiceProvider;
    private final Provider<CacheStore> cacheStoreProvider;
    private final Provider<SettingsStore> settingsStoreProvider;
    private final Provider<UserDevicePoster> posterProvider;

    /**
     * Each call constructs a separate DeviceSyncManager, so pendingSync only joins overlapping
     * syncs on the same instance; callers that need that must keep one instance.
     */
    @Override
    public final DeviceSyncManager get() {
        // The argument order must match the DeviceSyncManager constructor exactly:
        // callbacksProvider feeds the loader parameter and cacheStoreProvider feeds seenLogsStore.
        return new DeviceSyncManager(
                this.contextProvider.get(), this.deviceServiceProvider.get(), this.callbacksProvider.get(),
                this.moveStorageProvider.get(), this.deferredManagerProvider.get(), this.requestHelperProvider.get(),
                this.movescountServiceProvider.get(), this.cacheStoreProvider.get(), this.settingsStoreProvider.get(),
                this.posterProvider.get()
        );
    }

    /**
     * Private, so instances are made only through create.
     */
    private DeviceSyncManagerFactory(Provider<Context> contextProvider, Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider,
            Provider<DeviceServiceCallbacks> callbacksProvider, Provider<MoveRepository> moveStorageProvider, Provider<DeferredManager> deferredManagerProvider,
            Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<CacheStore> cacheStoreProvider,
            Provider<SettingsStore> settingsStoreProvider, Provider<UserDevicePoster> posterProvider) {
                // These checks are skipped unless the JVM runs with assertions enabled; otherwise
                // a null provider shows up only as a NullPointerException in get().
                assert contextProvider != null;
                this.contextProvider = contextProvider;
                assert deviceServiceProvider != null;
                this.deviceServiceProvider = deviceServiceProvider;
                assert callbacksProvider != null;
                this.callbacksProvider = callbacksProvider;
                assert moveStorageProvider != null;
                this.moveStorageProvider = moveStorageProvider;
                assert deferredManagerProvider != null;
                this.deferredManagerProvider = deferredManagerProvider;
                assert requestHelperProvider != null;
                this.requestHelperProvider = requestHelperProvider;
                assert movescountServiceProvider != null;
                this.movescountServiceProvider = movescountServiceProvider;
                assert cacheStoreProvider != null;
                this.cacheStoreProvider = cacheStoreProvider;
                assert settingsStoreProvider != null;
                this.settingsStoreProvider = settingsStoreProvider;
                assert posterProvider != null;
                this.posterProvider = posterProvider;
    }

    /**
     * Static entry point that returns the factory typed as the dagger Factory interface, passing
     * the providers through in the same order.
     */
    public static dagger.internal.Factory<DeviceSyncManager> create(
            Provider<Context> contextProvider, Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider,
            Provider<DeviceServiceCallbacks> callbacksProvider, Provider<MoveRepository> moveStorageProvider, Provider<DeferredManager> deferredManagerProvider,
            Provider<RequestHelper> requestHelperProvider, Provider<MovescountService> movescountServiceProvider, Provider<CacheStore> cacheStoreProvider,
            Provider<SettingsStore> settingsStoreProvider, Provider<UserDevicePoster> posterProvider) {

        return new DeviceSyncManagerFactory(
                contextProvider, deviceServiceProvider, callbacksProvider, moveStorageProvider,
                deferredManagerProvider, requestHelperProvider, movescountServiceProvider, cacheStoreProvider,
                settingsStoreProvider, posterProvider);
    }
}
