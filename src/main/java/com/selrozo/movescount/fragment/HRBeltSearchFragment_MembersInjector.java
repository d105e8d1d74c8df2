/*
 * Dagger members injector for HRBeltSearchFragment that holds one Provider per injected field and,
 * in injectMembers, assigns a value obtained from each provider to the matching field. Instances
 * are built only through the static create factory, because the constructor is private. The
 * SettingsStore provider feeds the field named pairingStorage, and the other providers map to
 * fields of matching purpose. Several target fields are package-private, so this class has to stay
 * in the fragment's package to assign them.
 */
package com.selrozo.movescount.fragment;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.bluetooth.BluetoothScanner;
import com.selrozo.movescount.manager.connection.SensorConnector;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Each provider is fixed at construction and reused for every injectMembers call.
 */
public final class HRBeltSearchFragment_MembersInjector implements MembersInjector<HRBeltSearchFragment> {
    private final Provider<SensorStateManager> sensorStateManagerProvider;
    private final Provider<SensorConnector> deviceConnectorProvider;
    private final Provider<HeartRateManager> heartRateManagerProvider;
    private final Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapperProvider;
    private final Provider<SettingsStore> settingsStoreProvider;
    private final Provider<BluetoothScanner> watchScannerProvider;
    private final Provider<DeviceInfoStore> deviceStorageProvider;

    @Override
    public void injectMembers(HRBeltSearchFragment instance) {
        // A null target is rejected before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Every call asks each provider again, so whether the fragment shares instances with other
        // code depends on how each provider is scoped.
        instance.sensorStateManager = sensorStateManagerProvider.get();
        instance.deviceConnector = deviceConnectorProvider.get();
        instance.heartRateManager = heartRateManagerProvider.get();
        instance.deviceServiceWrapper = deviceServiceWrapperProvider.get();
        // The field name differs from the provider name: the SettingsStore instance lands in
        // pairingStorage.
        instance.pairingStorage = settingsStoreProvider.get();
        instance.watchScanner = watchScannerProvider.get();
        instance.deviceStorage = deviceStorageProvider.get();
    }

    /**
     * The assert checks run only when Java assertions are enabled; otherwise a null provider is
     * stored and fails on get() during injectMembers.
     */
    private HRBeltSearchFragment_MembersInjector(
            Provider<SensorStateManager> sensorStateManagerProvider,
            Provider<SensorConnector> deviceConnectorProvider,
            Provider<HeartRateManager> heartRateManagerProvider,
            Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapperProvider,
            Provider<SettingsStore> settingsStoreProvider,
            Provider<BluetoothScanner> watchScannerProvider,
            Provider<DeviceInfoStore> deviceStorageProvider) {  
        assert sensorStateManagerProvider != null;
        this.sensorStateManagerProvider = sensorStateManagerProvider;
        assert deviceConnectorProvider != null;
        this.deviceConnectorProvider = deviceConnectorProvider;
        assert heartRateManagerProvider != null;
        this.heartRateManagerProvider = heartRateManagerProvider;
        assert deviceServiceWrapperProvider != null;
        this.deviceServiceWrapperProvider = deviceServiceWrapperProvider;
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
        assert watchScannerProvider != null;
        this.watchScannerProvider = watchScannerProvider;
        assert deviceStorageProvider != null;
        this.deviceStorageProvider = deviceStorageProvider;
    }

    /**
     * The only way to obtain an injector; the arguments must be passed in the same order the
     * constructor takes them.
     */
    public static MembersInjector<HRBeltSearchFragment> create(
            Provider<SensorStateManager> sensorStateManagerProvider,
            Provider<SensorConnector> deviceConnectorProvider,
            Provider<HeartRateManager> heartRateManagerProvider,
            Provider<SelrozoDeviceServiceWrapper> deviceServiceWrapperProvider,
            Provider<SettingsStore> settingsStoreProvider,
            Provider<BluetoothScanner> watchScannerProvider,
            Provider<DeviceInfoStore> deviceStorageProvider) {
        return new HRBeltSearchFragment_MembersInjector(
                sensorStateManagerProvider,
                deviceConnectorProvider,
                heartRateManagerProvider,
                deviceServiceWrapperProvider,
                settingsStoreProvider,
                watchScannerProvider,
                deviceStorageProvider); 
    }
}
