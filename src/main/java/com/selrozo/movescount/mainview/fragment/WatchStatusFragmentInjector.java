/*
 * Supplies WatchStatusFragment with the eight collaborators it uses, each drawn from a provider
 * passed to create and written into the matching package-visible field. injectMembers rejects a
 * null fragment and otherwise sets every field before returning, so the fragment can treat all of
 * them as present once injection has run. The providers are asked on every call, so which
 * instances are shared between fragments is decided by the providers, not here.
 */
package com.selrozo.movescount.mainview.fragment;

import android.content.Context;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.SyncManager;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.model.SmlDeviceSettings;
import com.selrozo.movescount.storage.SettingsStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WatchStatusFragmentInjector implements MembersInjector<WatchStatusFragment> {
    /**
     * One provider per injected field, listed in the order in which injectMembers writes the
     * fields.
     */
    private final Provider<WatchStateStore> deviceStateManagerProvider;
    private final Provider<DeviceConnector> watchConnectorProvider;
    private final Provider<SyncManager> syncManagerProvider;
    private final Provider<WatchList> watchManagerProvider;
    private final Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider;
    private final Provider<SettingsStore> settingsStorageProvider;
    private final Provider<SmlDeviceSettings> deviceSettingsProvider;
    private final Provider<Context> contextProvider;

    private WatchStatusFragmentInjector(
            Provider<WatchStateStore> deviceStateManagerProvider,
            Provider<DeviceConnector> watchConnectorProvider,
            Provider<SyncManager> syncManagerProvider,
            Provider<WatchList> watchManagerProvider,
            Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider,
            Provider<SettingsStore> settingsStorageProvider,
            Provider<SmlDeviceSettings> deviceSettingsProvider,
            Provider<Context> contextProvider) {
        // These asserts catch null providers only when JVM assertions are enabled; otherwise a
        // null provider fails at its get call during injection.
        assert deviceStateManagerProvider != null;
        this.deviceStateManagerProvider = deviceStateManagerProvider;
        assert watchConnectorProvider != null;
        this.watchConnectorProvider = watchConnectorProvider;
        assert syncManagerProvider != null;
        this.syncManagerProvider = syncManagerProvider;
        assert watchManagerProvider != null;
        this.watchManagerProvider = watchManagerProvider;
        assert deviceServiceProvider != null;
        this.deviceServiceProvider = deviceServiceProvider;
        assert settingsStorageProvider != null;
        this.settingsStorageProvider = settingsStorageProvider;
        assert deviceSettingsProvider != null;
        this.deviceSettingsProvider = deviceSettingsProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    /**
     * Static factory that exposes the injector only through the MembersInjector interface; the
     * constructor stays private.
     */
    public static MembersInjector<WatchStatusFragment> create(
            Provider<WatchStateStore> deviceStateManagerProvider,
            Provider<DeviceConnector> watchConnectorProvider,
            Provider<SyncManager> syncManagerProvider,
            Provider<WatchList> watchManagerProvider,
            Provider<SelrozoDeviceServiceWrapper> deviceServiceProvider,
            Provider<SettingsStore> settingsStorageProvider,
            Provider<SmlDeviceSettings> deviceSettingsProvider,
            Provider<Context> contextProvider) {
        return new WatchStatusFragmentInjector(
                deviceStateManagerProvider, watchConnectorProvider, syncManagerProvider, watchManagerProvider, deviceServiceProvider, settingsStorageProvider, deviceSettingsProvider, contextProvider
        );
    }


    @Override
    public void injectMembers( WatchStatusFragment instance ) {
        if ( instance == null ) {
            throw new NullPointerException( "Cannot inject members into a null reference" );
        }
        // The field names differ from the types: deviceStateManager gets the WatchStateStore and
        // watchManager gets the WatchList, which are the names the fragment's code reads.
        instance.deviceStateManager = deviceStateManagerProvider.get();
        instance.watchConnector = watchConnectorProvider.get();
        instance.syncManager = syncManagerProvider.get();
        instance.watchManager = watchManagerProvider.get();
        instance.deviceService = deviceServiceProvider.get();
        instance.settingsStorage = settingsStorageProvider.get();
        instance.deviceSettings = deviceSettingsProvider.get();
        // context receives the provided Context, which the fragment uses only for the Eon Core
        // background drawable; its other drawables come from the host activity.
        instance.context = contextProvider.get();
    }
}
