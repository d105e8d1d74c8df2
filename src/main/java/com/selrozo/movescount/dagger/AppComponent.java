/*
 * Builds the application's object graph once, in the constructor, by wiring each factory to the
 * providers it depends on. Most providers are wrapped in DoubleCheck, so each object is created
 * lazily on the first get() and then reused. The five modules on the Builder feed the factories,
 * and the Context provider is the root that telephony, Bluetooth, notification settings, address
 * store, analytics and device info all pull from. Two members injectors push these shared
 * providers into the two services, and getComponent hands out a holder built from the analytics
 * provider. The assignments must stay in dependency order, because each factory captures the
 * provider fields already set.
 */
package com.selrozo.movescount.dagger;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AnalyticsBackend;
import com.selrozo.movescount.service.ANCSService;
import com.selrozo.movescount.service.ANCSServiceMembersInjector;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.SelrozoConnectivityService;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsClient;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsNotificationService;
import com.selrozo.movescount.suuntoconnectivity.codec.AncsAddressStore;
import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.codec.GattConnectionTracker;
import com.selrozo.movescount.suuntoconnectivity.SelrozoConnectivityServiceMembersInjector;
import com.selrozo.movescount.suuntoconnectivity.device.GattServerManager;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.NotificationSettingsStorage;
import com.selrozo.movescount.util.workqueue.WorkQueue;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

public final class AppComponent implements ServiceInjector {
    /**
     * Each DoubleCheck-wrapped provider below yields one instance for the life of this component,
     * and every factory that takes it receives that same instance.
     */
    private Provider<Context> contextProvider;
    private Provider<TelephonyManager> telephonyManagerProvider;
    private Provider<NotificationSettingsStorage> notificationSettingsProvider;
    private Provider<BluetoothManager> bluetoothManagerProvider;
    private Provider<BluetoothStateMonitor> bluetoothHelperProvider;
    private Provider<BleScanner> bleScannerProvider;
    private Provider<EventBus> eventBusProvider;
    private Provider<WorkQueue> workQueueProvider;
    private Provider<GattConnectionTracker> gattConnectionTrackerProvider;
    private Provider<GattServerManager> gattServerManagerProvider;
    private Provider<AncsClient> ancsClientProvider;
    private Provider<AncsNotificationService> ancsHelperProvider;
    private Provider<AncsAddressStore> ancsAddressStoreProvider;
    private MembersInjector<ANCSService> ancsServiceInjector;
    private MembersInjector<SelrozoConnectivityService> connectivityServiceInjector;
    private Provider<SharedPreferences> sharedPreferencesProvider;
    private Provider<SettingsStore> settingsStoreProvider;
    private Provider<AnalyticsBackend> analyticsBackendProvider;
    private Provider<DeviceInfo> deviceInfoProvider;
    private Provider<Analytics> analyticsProvider;
    private Provider<ApplicationComponentHolder> componentProvider;

    /**
     * Holds the modules the constructor reads. Every field is read by at least one factory, so
     * each should be set before the component is built.
     */
    public static final class Builder {
        public AppModule appModule;
        public ConnectivityModule2 utilityModule;
        public AppModule2 storageModule;
        public ConnectivityModule connectivityModule;
        public AppModule3 analyticsModule;

        Builder(byte unused) {
            this();
        }

        private Builder() {}
    }

    /**
     * Starts with no modules set; the caller fills the public fields and passes the Builder to the
     * public constructor.
     */
    public static Builder builder() {
        return new Builder((byte) 0);
    }

    /**
     * Public entry point that delegates to the private constructor; the byte argument is ignored.
     */
    public AppComponent(Builder builder, byte unused) {
        this(builder);
    }

    private AppComponent(Builder builder) {
        assert builder != null;
        // Context is the application from AppModule, and it is the root that most later providers
        // take.
        this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));
        this.telephonyManagerProvider = DoubleCheck.provider(TelephonyManagerFactory.create(builder.utilityModule, this.contextProvider));
        this.notificationSettingsProvider = DoubleCheck.provider(NotificationSettingsStorageFactory.create(builder.storageModule, this.contextProvider));
        this.bluetoothManagerProvider = DoubleCheck.provider(BluetoothManagerFactory.create(builder.connectivityModule, this.contextProvider));
        this.bluetoothHelperProvider = DoubleCheck.provider(BluetoothStateMonitorFactory.create(builder.connectivityModule, this.contextProvider));
        this.bleScannerProvider = DoubleCheck.provider(BleScannerFactory.create(builder.connectivityModule));
        this.eventBusProvider = DoubleCheck.provider(EventBusFactory.create(builder.connectivityModule));
        this.workQueueProvider = DoubleCheck.provider(WorkQueueFactory.create(builder.connectivityModule));
        // The tracker and the GATT server manager get the same BluetoothManager, because both
        // receive the one DoubleCheck provider.
        this.gattConnectionTrackerProvider = DoubleCheck.provider(GattConnectionTrackerFactory.create(builder.connectivityModule, this.bluetoothManagerProvider));
        // All five providers passed here must already be assigned; moving this line above any of
        // them would hand the factory a null field.
        this.gattServerManagerProvider = DoubleCheck.provider(GattServerManagerFactory.create(builder.connectivityModule, this.contextProvider, this.workQueueProvider, this.bluetoothManagerProvider, this.gattConnectionTrackerProvider, this.bleScannerProvider));
        // The ANCS client builds on the Bluetooth, scanner, event bus and GATT server providers,
        // and the next line builds on the client, so both lines follow their dependencies.
        this.ancsClientProvider = DoubleCheck.provider(ProvideAncsClientFactory.create(builder.utilityModule, this.bluetoothManagerProvider, this.bluetoothHelperProvider, this.bleScannerProvider, this.eventBusProvider, this.gattServerManagerProvider));
        this.ancsHelperProvider = DoubleCheck.provider(ProvideAncsServiceFactory.create(builder.utilityModule, this.contextProvider, this.telephonyManagerProvider, this.notificationSettingsProvider, this.ancsClientProvider));
        this.ancsAddressStoreProvider = DoubleCheck.provider(AncsAddressStoreFactory.create(builder.connectivityModule, this.contextProvider));
        // Both injectors receive providers rather than instances, and DoubleCheck defers creation
        // until get(), so building the component does not yet create these objects.
        this.ancsServiceInjector = ANCSServiceMembersInjector.create(this.ancsHelperProvider, this.ancsClientProvider, this.ancsAddressStoreProvider, this.bleScannerProvider);
        this.connectivityServiceInjector = SelrozoConnectivityServiceMembersInjector.create(this.bluetoothManagerProvider, this.bluetoothHelperProvider, this.gattConnectionTrackerProvider, this.gattServerManagerProvider, this.bleScannerProvider, this.workQueueProvider, this.ancsClientProvider, this.ancsAddressStoreProvider, this.eventBusProvider);
        // The analytics chain runs SharedPreferences, then SettingsStore, then backend and device
        // info, then Analytics. It only needs Context and its own earlier links, so it can come
        // last.
        this.sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesFactory.create(builder.appModule));
        this.settingsStoreProvider = DoubleCheck.provider(SettingsStoreFactory.create(builder.storageModule, this.sharedPreferencesProvider));
        this.analyticsBackendProvider = DoubleCheck.provider(ProvideAnalyticsBackendFactory.create(builder.analyticsModule, this.contextProvider, this.settingsStoreProvider));
        this.deviceInfoProvider = DoubleCheck.provider(ProvideDeviceInfoFactory.create(builder.analyticsModule, this.contextProvider, this.settingsStoreProvider));
        this.analyticsProvider = DoubleCheck.provider(ProvideAnalyticsFactory.create(builder.analyticsModule, this.analyticsBackendProvider, this.deviceInfoProvider));
        // Not wrapped in DoubleCheck, so whether getComponent returns the same holder each time
        // depends on ApplicationComponentHolderFactory.
        this.componentProvider = ApplicationComponentHolderFactory.create(this.analyticsProvider);
    }

    /**
     * Delegates to the injector built in the constructor, so the service receives the component's
     * shared singletons.
     */
    @Override
    public final void injectAncsService(ANCSService instance) {
        this.ancsServiceInjector.injectMembers(instance);
    }

    /**
     * The two injectors overlap on the ANCS client, address store and scanner, so both services
     * hold the same objects for those.
     */
    @Override
    public final void injectSelrozoConnectivityService(SelrozoConnectivityService instance) {
        this.connectivityServiceInjector.injectMembers(instance);
    }

    @Override
    public final ApplicationComponentHolder getComponent() {
        return this.componentProvider.get();
    }
}
