/*
 * Fills the injectable fields of a DeviceStatusFragment from twelve Provider objects handed to the
 * static create factory. create forwards its arguments unchanged to the private constructor, which
 * keeps each Provider in a final field. injectMembers then calls get() on every Provider once per
 * call and writes each result straight into a field of the fragment. The injector holds no other
 * state, so one instance can inject any number of fragments, and each injection asks the Providers
 * afresh.
 */
package com.selrozo.movescount.mainview.fragment;

import android.content.Context;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.SyncManager;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.WorkoutSyncer;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The fragment fields are assigned directly rather than through setters, so they have to stay
 * accessible from this package for this class to compile.
 */
public final class DeviceSyncFragmentMembersInjector
implements dagger.MembersInjector<DeviceStatusFragment> {
    private final Provider<Context> contextProvider;

    private final Provider<WatchStateStore> watchStateStoreProvider;

    private final Provider<CredentialStore> credentialStoreProvider;

    private final Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapperProvider;

    private final Provider<WatchList> watchListProvider;

    private final Provider<SettingsStore> settingsStoreProvider;

    /**
     * Holds the DeviceCapabilityFactory Provider; injectMembers writes its result to the
     * fragment's capabilityResolver field.
     */
    private final Provider<DeviceCapabilityFactory> deviceIdProvider;

    /**
     * Holds the SyncManager Provider; injectMembers writes its result to the fragment's
     * syncController field.
     */
    private final Provider<SyncManager> deviceSettingsProvider;

    /**
     * Holds the BluetoothPairingManager Provider; injectMembers writes its result to the
     * fragment's pairingManager field.
     */
    private final Provider<BluetoothPairingManager> dataManagerProvider;

    private final Provider<WorkoutSyncer> workoutSyncerProvider;

    private final Provider<DeviceServiceCallbacks> deviceServiceCallbacksProvider;

    /**
     * Holds the DeviceConnector Provider; injectMembers writes its result to the fragment's
     * watchConnector field.
     */
    private final Provider<DeviceConnector> deviceStateProvider;

    /**
     * Parameters come in a different order from the field declarations and are matched to fields
     * by name. Each parameter has a distinct Provider type argument, so passing two of them in
     * swapped positions fails to compile instead of wiring the wrong objects.
     */
    private DeviceSyncFragmentMembersInjector(
            final Provider<Context> contextProvider,
            final Provider<WatchStateStore> watchStateStoreProvider,
            final Provider<DeviceConnector> deviceStateProvider,
            final Provider<SyncManager> deviceSettingsProvider,
            final Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapperProvider,
            final Provider<DeviceServiceCallbacks> deviceServiceCallbacksProvider,
            final Provider<WatchList> watchListProvider,
            final Provider<BluetoothPairingManager> dataManagerProvider,
            final Provider<WorkoutSyncer> workoutSyncerProvider,
            final Provider<SettingsStore> settingsStoreProvider,
            final Provider<CredentialStore> credentialStoreProvider,
            final Provider<DeviceCapabilityFactory> deviceIdProvider) {
        // Each null check is an assert, so it runs only when Java assertions are enabled.
        // Otherwise a null Provider is stored and fails later with a NullPointerException when
        // injectMembers calls get() on it.
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert watchStateStoreProvider != null;
        this.watchStateStoreProvider = watchStateStoreProvider;
        assert deviceStateProvider != null;
        this.deviceStateProvider = deviceStateProvider;
        assert deviceSettingsProvider != null;
        this.deviceSettingsProvider = deviceSettingsProvider;
        assert deviceServiceWrapperProvider != null;
        this.deviceServiceWrapperProvider = deviceServiceWrapperProvider;
        assert deviceServiceCallbacksProvider != null;
        this.deviceServiceCallbacksProvider = deviceServiceCallbacksProvider;
        assert watchListProvider != null;
        this.watchListProvider = watchListProvider;
        assert dataManagerProvider != null;
        this.dataManagerProvider = dataManagerProvider;
        assert workoutSyncerProvider != null;
        this.workoutSyncerProvider = workoutSyncerProvider;
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
        assert credentialStoreProvider != null;
        this.credentialStoreProvider = credentialStoreProvider;
        assert deviceIdProvider != null;
        this.deviceIdProvider = deviceIdProvider;
    }

    /**
     * Assignments follow the constructor's parameter order. If one get() throws, the fields set
     * before it keep their new values and the rest keep what they held, so a failed injection can
     * leave the fragment partly filled.
     */
    @Override
    public final void injectMembers(final DeviceStatusFragment instance) {
        // Unlike the constructor asserts, this check always runs, and it fails before any Provider
        // is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.context = this.contextProvider.get();
        instance.watchManager = this.watchStateStoreProvider.get();
        instance.watchConnector = this.deviceStateProvider.get();
        instance.syncController = this.deviceSettingsProvider.get();
        instance.deviceService = this.deviceServiceWrapperProvider.get();
        instance.watchStatusSource = this.deviceServiceCallbacksProvider.get();
        instance.knownDevices = this.watchListProvider.get();
        instance.pairingManager = this.dataManagerProvider.get();
        instance.workoutSyncer = this.workoutSyncerProvider.get();
        instance.settingsStorage = this.settingsStoreProvider.get();
        instance.credentialStore = this.credentialStoreProvider.get();
        instance.capabilityResolver = this.deviceIdProvider.get();
    }

    /**
     * The constructor is private, so this is the only way other classes obtain an instance. The
     * arguments are passed through in the same order.
     */
    public static MembersInjector<DeviceStatusFragment> create(
            final Provider<Context> contextProvider,
            final Provider<WatchStateStore> watchStateStoreProvider,
            final Provider<DeviceConnector> deviceStateProvider,
            final Provider<SyncManager> deviceSettingsProvider,
            final Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapperProvider,
            final Provider<DeviceServiceCallbacks> deviceServiceCallbacksProvider,
            final Provider<WatchList> watchListProvider,
            final Provider<BluetoothPairingManager> dataManagerProvider,
            final Provider<WorkoutSyncer> workoutSyncerProvider,
            final Provider<SettingsStore> settingsStoreProvider,
            final Provider<CredentialStore> credentialStoreProvider,
            final Provider<DeviceCapabilityFactory> deviceIdProvider) {
        return new DeviceSyncFragmentMembersInjector(
                contextProvider,
                watchStateStoreProvider,
                deviceStateProvider,
                deviceSettingsProvider,
                deviceServiceWrapperProvider,
                deviceServiceCallbacksProvider,
                watchListProvider,
                dataManagerProvider,
                workoutSyncerProvider,
                settingsStoreProvider,
                credentialStoreProvider,
                deviceIdProvider);
    }
}
