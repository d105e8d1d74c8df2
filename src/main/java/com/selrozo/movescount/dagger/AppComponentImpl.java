/*
 * Builds the app's dependency graph and hands objects from it to activities, fragments, services
 * and views. The private constructor runs initialize, which turns the Builder's modules into
 * providers and member injectors. Each inject overload then passes its argument to the matching
 * injector, and the getters return app-wide objects from their providers. plus creates an
 * ActivityComponentImpl for one ActivityModule; it adds session-level providers on top of outer
 * fields it reads through AppComponentImpl.this. Bindings wrapped in DoubleCheck create their
 * object on the first get() and return it afterwards, so all targets given that provider share it;
 * unwrapped bindings get no caching from this class.
 */
package com.selrozo.movescount.dagger;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v7.widget.Toolbar;

import com.google.gson.Gson;
import com.selrozo.komposti.SDSInternalWrapper;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.activity.AmbitPairingInstructionsActivity;
import com.selrozo.movescount.activity.AmbitPairingInstructionsInjector;
import com.selrozo.movescount.activity.AmbitSportModesActivity;
import com.selrozo.movescount.activity.AmbitSportModesInjector;
import com.selrozo.movescount.activity.CustomCameraActivity;
import com.selrozo.movescount.activity.CustomCameraInjector;
import com.selrozo.movescount.activity.DramaActivity;
import com.selrozo.movescount.activity.DramaInjector;
import com.selrozo.movescount.activity.DramaSelectTimelineActivity;
import com.selrozo.movescount.activity.DramaSelectTimelineMembersInjector;
import com.selrozo.movescount.activity.FeelingSelectorActivity;
import com.selrozo.movescount.activity.FeelingSelectorMembersInjector;
import com.selrozo.movescount.activity.GlyphIconDebugActivity;
import com.selrozo.movescount.activity.GlyphIconDebugActivityMembersInjector;
import com.selrozo.movescount.activity.HRBeltPairingInstructionsActivity;
import com.selrozo.movescount.activity.HRBeltPairingInstructionsActivityMembersInjector;
import com.selrozo.movescount.activity.HRSensorActivity;
import com.selrozo.movescount.activity.HRSensorActivityMembersInjector;
import com.selrozo.movescount.activity.LoginActivity;
import com.selrozo.movescount.activity.LoginActivityMembersInjector;
import com.selrozo.movescount.activity.MoveDescriptionEditorActivity;
import com.selrozo.movescount.activity.MoveDescriptionEditorActivityMembersInjector;
import com.selrozo.movescount.activity.MoveTagsEditorActivity;
import com.selrozo.movescount.activity.MoveTagsEditorActivityMembersInjector;
import com.selrozo.movescount.activity.NotificationSettingsActivity;
import com.selrozo.movescount.activity.NotificationSettingsActivityMembersInjector;
import com.selrozo.movescount.activity.SplashScreenActivity;
import com.selrozo.movescount.activity.SplashScreenActivityMembersInjector;
import com.selrozo.movescount.activity.ToolbarInjector;
import com.selrozo.movescount.activity.TourActivity;
import com.selrozo.movescount.activity.TourActivityMembersInjector;
import com.selrozo.movescount.activity.VideoShareActivity;
import com.selrozo.movescount.activity.VideoShareActivityMembersInjector;
import com.selrozo.movescount.activity.WorkoutPlannerActivity;
import com.selrozo.movescount.activity.WorkoutPlannerActivityMembersInjector;
import com.selrozo.movescount.activity.YouTubeShareActivity;
import com.selrozo.movescount.activity.YouTubeShareActivityMembersInjector;
import com.selrozo.movescount.activityfeed.ActivityFeedActivity;
import com.selrozo.movescount.activityfeed.ActivityFeedActivity_MembersInjector;
import com.selrozo.movescount.activityfeed.ShoutBoxActivity;
import com.selrozo.movescount.activityfeed.ShoutBoxActivity_MembersInjector;
import com.selrozo.movescount.activityfeed.core.FeedAdapter;
import com.selrozo.movescount.activityfeed.core.FeedCache;
import com.selrozo.movescount.activityfeed.core.MemberFeedLoader;
import com.selrozo.movescount.activityfeed.core.MemberFeedLoaderFactory;
import com.selrozo.movescount.activityfeed.core.ShoutFeedLoader;
import com.selrozo.movescount.activityfeed.core.ShoutFeedLoaderFactory;
import com.selrozo.movescount.activityfeed.event.FeedEventFactoryProvider;
import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.activityfeed.model.FeedModel;
import com.selrozo.movescount.activityfeed.retrofit.ApiClients;
import com.selrozo.movescount.activityfeed.view.MoveCommentView;
import com.selrozo.movescount.activityfeed.view.MoveCommentView_MembersInjector;
import com.selrozo.movescount.activityfeed.view.MoveEventView;
import com.selrozo.movescount.activityfeed.view.MoveEventView_MembersInjector;
import com.selrozo.movescount.activitytrend.CachedDailyActivityModel;
import com.selrozo.movescount.activitytrend.CachedDailyActivityModelFactory;
import com.selrozo.movescount.activitytrend.TrendSummary;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.analytics.AppLoggerFactory;
import com.selrozo.movescount.analytics.AppboyHelper;
import com.selrozo.movescount.controller.CredentialStoreFactory;
import com.selrozo.movescount.controller.EditProfileFooterController;
import com.selrozo.movescount.controller.EditProfileFooterController_Factory;
import com.selrozo.movescount.controller.InjectableController;
import com.selrozo.movescount.controller.InjectableController_MembersInjector;
import com.selrozo.movescount.controller.ProgressController;
import com.selrozo.movescount.controller.ProgressController_MembersInjector;
import com.selrozo.movescount.controller.ToolbarController;
import com.selrozo.movescount.controller.ToolbarControllerFactory;
import com.selrozo.movescount.data.ActivityDependencies;
import com.selrozo.movescount.data.ActivityDependenciesFactory;
import com.selrozo.movescount.format.MetricFormatterFactory;
import com.selrozo.movescount.fragment.ActivityHelperInjector;
import com.selrozo.movescount.fragment.HRBeltSearchFragment_MembersInjector;
import com.selrozo.movescount.fragment.HrBeltInstructionsFragment_MembersInjector;
import com.selrozo.movescount.fragment.HrBeltPairingFragment_MembersInjector;
import com.selrozo.movescount.fragment.NotificationSettingsListFragment;
import com.selrozo.movescount.fragment.NotificationSettingsListFragmentMembersInjector;
import com.selrozo.movescount.fragment.WatchScanFragmentMembersInjector;
import com.selrozo.movescount.fragment.SportModeAddFragmentMembersInjector;
import com.selrozo.movescount.fragment.SportModeDetailsFragmentMembersInjector;
import com.selrozo.movescount.fragment.SportModeDisplayFragment_MembersInjector;
import com.selrozo.movescount.fragment.SportModeSettingsPreferenceFragmentInjector;
import com.selrozo.movescount.fragment.SportModesListFragmentInjector;
import com.selrozo.movescount.fragment.WorkoutEditFragmentMembersInjector;
import com.selrozo.movescount.fragment.WorkoutListFragmentMembersInjector;
import com.selrozo.movescount.mainview.activity.AddWatchActivity;
import com.selrozo.movescount.mainview.activity.AddWatchActivity_MembersInjector;
import com.selrozo.movescount.mainview.activity.MainActivity;
import com.selrozo.movescount.mainview.activity.MainActivityMembersInjector;
import com.selrozo.movescount.mainview.activity.WatchActivity;
import com.selrozo.movescount.mainview.activity.WatchActivityMembersInjector;
import com.selrozo.movescount.mainview.fragment.AddPhotoFragment;
import com.selrozo.movescount.mainview.fragment.AddPhotoFragment_MembersInjector;
import com.selrozo.movescount.mainview.fragment.DeviceSettingsFragmentBase;
import com.selrozo.movescount.mainview.fragment.DeviceSettingsFragmentInjector;
import com.selrozo.movescount.mainview.fragment.DeviceStatusFragment;
import com.selrozo.movescount.mainview.fragment.DeviceSyncFragmentMembersInjector;
import com.selrozo.movescount.mainview.fragment.EditBodyMetricsFragment;
import com.selrozo.movescount.mainview.fragment.EditBodyMetricsFragmentMembersInjector;
import com.selrozo.movescount.mainview.fragment.EditProfileFragment;
import com.selrozo.movescount.mainview.fragment.EditProfileFragmentMembersInjector;
import com.selrozo.movescount.mainview.fragment.EditSelectedActivitiesFragment;
import com.selrozo.movescount.mainview.fragment.EditSelectedActivitiesFragmentMembersInjector;
import com.selrozo.movescount.mainview.fragment.EditSelectedMapFragment;
import com.selrozo.movescount.mainview.fragment.EditSelectedMapFragmentMembersInjector;
import com.selrozo.movescount.mainview.fragment.EonSettingsFragment;
import com.selrozo.movescount.mainview.fragment.EonSettingsFragmentInjector;
import com.selrozo.movescount.mainview.fragment.HeatmapsFragment;
import com.selrozo.movescount.mainview.fragment.HeatmapsFragmentInjector;
import com.selrozo.movescount.mainview.fragment.MapFragment;
import com.selrozo.movescount.mainview.fragment.MapFragmentInjector;
import com.selrozo.movescount.mainview.fragment.MeFragment;
import com.selrozo.movescount.mainview.fragment.MeFragmentInjector;
import com.selrozo.movescount.mainview.fragment.MoveDetailsFragment;
import com.selrozo.movescount.mainview.fragment.MoveDetailsFragmentInjector;
import com.selrozo.movescount.mainview.fragment.MovesListFragment;
import com.selrozo.movescount.mainview.fragment.MovesListFragmentInjector;
import com.selrozo.movescount.mainview.fragment.NgWatchSettingsFragment;
import com.selrozo.movescount.mainview.fragment.NgWatchSettingsFragmentInjector;
import com.selrozo.movescount.mainview.fragment.NoDeviceFragment;
import com.selrozo.movescount.mainview.fragment.NoDeviceFragmentInjector;
import com.selrozo.movescount.mainview.fragment.WatchGuideFragment;
import com.selrozo.movescount.mainview.fragment.WatchStatusFragment;
import com.selrozo.movescount.mainview.fragment.TrainerWatchStatusFragment;
import com.selrozo.movescount.mainview.fragment.WatchStatusFragmentInjector;
import com.selrozo.movescount.mainview.fragment.TrainerWatchStatusFragmentInjector;
import com.selrozo.movescount.mainview.presenter.MainViewPresenter;
import com.selrozo.movescount.mainview.presenter.MainViewPresenterFactory;
import com.selrozo.movescount.manager.MapIdsSource;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.NgBleManager;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.SyncManager;
import com.selrozo.movescount.manager.connection.FirmwareUpdater;
import com.selrozo.movescount.manager.connection.SensorConnector;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.bluetooth.BluetoothScanner;
import com.selrozo.movescount.manager.bluetooth.SmartSensorParserFactory;
import com.selrozo.movescount.manager.sdsmanager.InetGw;
import com.selrozo.movescount.manager.sdsmanager.InetGw_Factory;
import com.selrozo.movescount.manager.sdsmanager.SdsBleAddressMap;
import com.selrozo.movescount.manager.sdsmanager.SdsManager;
import com.selrozo.movescount.manager.sync.DeviceSyncManager;
import com.selrozo.movescount.manager.sync.DeviceSyncManagerFactory;
import com.selrozo.movescount.manager.sync.DeviceSyncProgress;
import com.selrozo.movescount.manager.sync.DeviceSyncProgressFactory;
import com.selrozo.movescount.manager.sync.LogBookSyncOperation;
import com.selrozo.movescount.manager.sync.LogBookSyncOperationFactory;
import com.selrozo.movescount.manager.sync.StateProvider;
import com.selrozo.movescount.manager.sync.SyncHolder;
import com.selrozo.movescount.manager.activity.DailyActivityCache;
import com.selrozo.movescount.manualmove.activity.ManualMoveActivity;
import com.selrozo.movescount.manualmove.activity.ManualMoveActivityMembersInjector;
import com.selrozo.movescount.manualmove.fragment.ManualMoveDetailsFragment;
import com.selrozo.movescount.manualmove.fragment.ManualMoveDetailsFragment_MembersInjector;
import com.selrozo.movescount.manualmove.fragment.ManualMoveSelectionFragment;
import com.selrozo.movescount.manualmove.fragment.ManualMoveSelectionFragment_MembersInjector;
import com.selrozo.movescount.maps.MapViewProvider;
import com.selrozo.movescount.maps.MapViewProviderFactory;
import com.selrozo.movescount.messages.Messenger;
import com.selrozo.movescount.model.DiveTotalsGraphWidgetPresenter;
import com.selrozo.movescount.model.DiveTotalsGraphWidgetPresenter_Factory;
import com.selrozo.movescount.model.FeelingGraphWidgetPresenter;
import com.selrozo.movescount.model.FeelingGraphWidgetPresenter_Factory;
import com.selrozo.movescount.model.NGDeviceSettings;
import com.selrozo.movescount.model.NGDeviceSettings_Factory;
import com.selrozo.movescount.model.ProfileImageResource;
import com.selrozo.movescount.model.ProfileImageResource_Factory;
import com.selrozo.movescount.model.SmlDeviceSettings_Factory;
import com.selrozo.movescount.model.TotalsGraphWidgetPresenter;
import com.selrozo.movescount.model.TotalsGraphWidgetPresenter_Factory;
import com.selrozo.movescount.model.sml.converter.SmlToDiveConverter;
import com.selrozo.movescount.model.sml.converter.SmlToDiveConverter_Factory;
import com.selrozo.movescount.recordmove.activity.RecordMoveActivity;
import com.selrozo.movescount.recordmove.activity.RecordMoveActivityInjector;
import com.selrozo.movescount.recordmove.adapter.RecordMovePagerAdapter;
import com.selrozo.movescount.recordmove.adapter.RecordMovePagerAdapterInjector;
import com.selrozo.movescount.recordmove.fragment.Ambit3MoveFragment;
import com.selrozo.movescount.recordmove.fragment.Ambit3MoveFragment_MembersInjector;
import com.selrozo.movescount.recordmove.fragment.FullscreenMapFragment;
import com.selrozo.movescount.recordmove.fragment.FullscreenMapFragmentInjector;
import com.selrozo.movescount.recordmove.fragment.NewMoveFragment;
import com.selrozo.movescount.recordmove.fragment.NewMoveFragment_MembersInjector;
import com.selrozo.movescount.recordmove.fragment.RecordMoveFragmentInjector;
import com.selrozo.movescount.recordmove.fragment.RecordMoveSelectionFragment;
import com.selrozo.movescount.recordmove.fragment.RecordMoveSelectionFragmentMembersInjector;
import com.selrozo.movescount.rest.DramaService;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.service.MoveService;
import com.selrozo.movescount.service.MoveServiceMembersInjector;
import com.selrozo.movescount.service.TrackingService;
import com.selrozo.movescount.service.TrackingServiceMembersInjector;
import com.selrozo.movescount.service.YouTubeService;
import com.selrozo.movescount.service.YouTubeServiceMembersInjector;
import com.selrozo.movescount.storage.DatabaseProvider;
import com.selrozo.movescount.storage.MoveSyncerFactory;
import com.selrozo.movescount.storage.ProfileSyncFactory;
import com.selrozo.movescount.storage.StorageContext;
import com.selrozo.movescount.storage.cache.CacheStore;
import com.selrozo.movescount.storage.cache.ImageCache;
import com.selrozo.movescount.storage.cache.ImageCacheFactory;
import com.selrozo.movescount.storage.cache.JsonCache;
import com.selrozo.movescount.storage.cache.JsonCacheFactory;
import com.selrozo.movescount.storage.profile.ProfileFactory;
import com.selrozo.movescount.suuntoconnectivity.BleCentralCallbacks;
import com.selrozo.movescount.suuntoconnectivity.DeviceConnectivity;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;
import com.selrozo.movescount.sync.WatchSyncController_Factory;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.CachedBitmapDownloader;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.NgBle.IncomingDataPacketizer_Factory;
import com.selrozo.movescount.util.NotificationSettingsStorage;
import com.selrozo.movescount.util.PendingHRSDisconnecter;
import com.selrozo.movescount.util.PendingHRSDisconnecter_Factory;
import com.selrozo.movescount.util.Randomizer;
import com.selrozo.movescount.util.Randomizer_Factory;
import com.selrozo.movescount.util.SelrozoFormatter;
import com.selrozo.movescount.util.SelrozoFormatter_Factory;
import com.selrozo.movescount.util.UserDevicePoster;
import com.selrozo.movescount.util.WorkoutSyncer;
import com.selrozo.movescount.util.tweak.Tweaker;
import com.selrozo.movescount.util.wakelock.WakeLockService;
import com.selrozo.movescount.util.workqueue.WorkQueue;
import com.selrozo.movescount.view.ActivityTrendGraphWidgetPresenter;
import com.selrozo.movescount.view.ActivityTrendGraphWidgetPresenterFactory;
import com.selrozo.movescount.view.DurationPickerView;
import com.selrozo.movescount.view.DurationPickerViewMembersInjector;
import com.selrozo.movescount.view.InsightPagerAdapter;
import com.selrozo.movescount.view.InsightPagerAdapterFactory;
import com.selrozo.movescount.view.MoveGraph;
import com.selrozo.movescount.view.MoveGraphMembersInjector;
import com.selrozo.movescount.view.PickerPreferenceMembersInjector;
import com.selrozo.movescount.view.RoundSummaryViewMembersInjector;
import com.selrozo.movescount.view.sportmodesettings.ActivityPreference;
import com.selrozo.movescount.view.sportmodesettings.ActivityPreferenceMembersInjector;

import java.util.Random;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.jdeferred.DeferredManager;

/**
 * Root object graph. All app-wide providers and member injectors are built once, in the
 * constructor, through initialize. After that the class only hands them out through the inject
 * overloads, three getters and plus. No field is written anywhere except initialize, so
 * every later read sees the value set there.
 */
public final class AppComponentImpl implements AppComponent2
{

    /**
     * Cached SharedPreferences from applicationModule. The credential store, user profile,
     * settings store, tour injector, Appboy helper, main activity injector and move details
     * injector read it, so they all see the instance the first get() produced.
     */
    private Provider<SharedPreferences> sharedPreferencesProvider;

    /**
     * Cached credential store over the shared preferences. Besides login and splash, it feeds the
     * auth interceptor, ProfileSync, the device service callbacks, the sync manager, InetGw, the
     * watch sync controller and the move service injector.
     */
    private Provider<com.selrozo.movescount.controller.CredentialStore> credentialStoreProvider;

    /**
     * Is given the credential store provider alone, unlike most activity injectors, which take the
     * common five-provider set.
     */
    private dagger.MembersInjector<SplashScreenActivity> splashScreenInjector;

    /**
     * Not wrapped in DoubleCheck, so this class adds no caching. The user profile and the feeling
     * selector, move tags and move description injectors take it.
     */
    private Provider<Resources> resourcesProvider;

    /**
     * Cached UserProfile built from the shared preferences and resources. The formatters,
     * ProfileSync, the event author, the trend summary and many fragment injectors read this one
     * instance.
     */
    private Provider<com.selrozo.movescount.storage.profile.UserProfile> userProfileProvider;

    /**
     * Cached application Context. It is the input most often passed in this class: the database,
     * the device service, the Bluetooth helpers, the formatter and the SDS bindings all take it.
     */
    private Provider<Context> contextProvider;

    /**
     * Cached request helper from networkModule and context. It appears in the common activity
     * argument list and in most bindings that call MovescountService.
     */
    private Provider<com.selrozo.movescount.manager.RequestHelper> requestHelperProvider;

    /**
     * One cached Gson serves Retrofit, the feed API clients, the move repository, the JSON and
     * image caches, SdsManager, InetGw and the session's trend graph presenter.
     */
    private Provider<Gson> gsonProvider;

    /**
     * First of three fields typed Provider<Interceptor>; this one holds the auth interceptor built
     * on the credential store.
     */
    private Provider<Interceptor> interceptorProvider;

    /**
     * Second Interceptor provider, the API header interceptor, which needs nothing but
     * networkModule.
     */
    private Provider<Interceptor> interceptorProviderTwo;

    /**
     * Cached SettingsStore over the shared preferences. getStorage returns it, the REST
     * interceptor reads it, and it is passed to more managers and injectors than most other
     * providers.
     */
    private Provider<com.selrozo.movescount.storage.SettingsStore> settingsStoreProvider;

    /**
     * Third Interceptor provider, the REST interceptor. It depends on the settings store, which is
     * why it is assigned after settingsStoreProvider and not next to the other two.
     */
    private Provider<Interceptor> interceptorProviderThree;

    /**
     * Client for the main REST API. It is one of three OkHttpClient providers here, and only this
     * one is handed the interceptor providers.
     */
    private Provider<OkHttpClient> okHttpClientProvider;

    /**
     * Retrofit for MovescountService. retrofitTimeoutProvider has the same type, so passing one
     * where the other is meant would still compile.
     */
    private Provider<retrofit2.Retrofit> retrofitProvider;

    /**
     * Cached MovescountService built on retrofitProvider. It is part of the common activity
     * arguments and is used by the sync, feed, profile and SDS bindings.
     */
    private Provider<MovescountService> movescountServiceProvider;

    /**
     * Cached profile image resource over context, the user profile and the credential store.
     * ProfileSync, ProfileImagePreference, the session's toolbar controller and the edit profile
     * fragment share it.
     */
    private Provider<ProfileImageResource> profileImageResourceProvider;

    /**
     * Cached ProfileSync. It heads the five-provider argument list shared by most activity
     * injectors, followed by request helper, MovescountService, device info and wake lock service.
     */
    private Provider<com.selrozo.movescount.storage.ProfileSync> profileSyncProvider;

    /**
     * Cached DeviceInfo over context and the settings store. It is returned by getDeviceInfo and
     * is also used by analytics, the sync manager and InetGw.
     */
    private Provider<DeviceInfo> deviceInfoProvider;

    /**
     * Cached wake lock service from managerModule alone. It is the fifth common activity argument,
     * and the log-book sync operation and SdsManager also take it.
     */
    private Provider<WakeLockService> wakeLockServiceProvider;

    /**
     * Separate OkHttpClient for the activity feed. It is built from activityFeedModule with no
     * interceptor provider passed in.
     */
    private Provider<OkHttpClient> activityFeedOkHttpClientProvider;

    /**
     * Feed API clients combining the shared Gson with the feed's own client.
     */
    private Provider<ApiClients> apiClientsProvider;

    /**
     * Cached feed data source. Both the member feed loader and the session's shout feed loader
     * read it.
     */
    private Provider<com.selrozo.movescount.activityfeed.core.FeedDataSource> feedDataSourceProvider;

    /**
     * Unwrapped cache store. The feed, image and JSON caches, the device sync manager, the add
     * photo fragment and ActivityDependencies take it.
     */
    private Provider<CacheStore> cacheStoreProvider;

    /**
     * Cached feed cache. The feed model, the member feed loader and, through the model, the shout
     * box all rest on this one instance.
     */
    private Provider<FeedCache> feedCacheProvider;

    /**
     * Unwrapped event author over the user profile. The member and shout feed loaders and the move
     * event and comment views take it.
     */
    private Provider<EventAuthor> eventAuthorProvider;

    /**
     * Unwrapped feed model over the cached feed cache. The member feed adapter and the session's
     * shout box injector take it.
     */
    private Provider<FeedModel> feedModelProvider;

    /**
     * Adapter for the member feed. It goes through feedModelProvider, in contrast to
     * activityFeedAdapterProvider.
     */
    private Provider<FeedAdapter> feedAdapterProvider;

    /**
     * Unwrapped member feed loader. Only the activity feed injector takes it.
     */
    private Provider<com.selrozo.movescount.activityfeed.core.MemberFeedLoader> memberFeedLoaderProvider;

    private dagger.MembersInjector<ActivityFeedActivity> activityFeedActivityInjector;

    private dagger.MembersInjector<AmbitPairingInstructionsActivity> ambitPairingInstructionsInjector;

    /**
     * Cached watch state store from managerModule alone, so it needs no earlier binding. Sync,
     * sensor, heart-rate, SDS and device connector bindings, many fragments and the toolbar
     * controller read it.
     */
    private Provider<com.selrozo.movescount.manager.connect.WatchStateStore> watchStateStoreProvider;

    /**
     * Cached sensor state manager from managerModule alone. The HR pairing instructions injector,
     * the sync manager and the HR and sensor bindings share it.
     */
    private Provider<com.selrozo.movescount.manager.connection.SensorStateManager> sensorStateManagerProvider;

    /**
     * Unwrapped BluetoothAdapter. The pairing manager and the Bluetooth scanner take it, and both
     * of those are cached.
     */
    private Provider<BluetoothAdapter> bluetoothAdapterProvider;

    /**
     * Cached pairing manager. The watch list, device connector, toolbar controller and several
     * watch and HR fragments read it.
     */
    private Provider<com.selrozo.movescount.manager.BluetoothPairingManager> bluetoothPairingManagerProvider;

    /**
     * Cached database. The device, move, workout and media stores and the session's
     * ActivityDependencies are built over it.
     */
    private Provider<DatabaseProvider> databaseProvider;

    private Provider<com.selrozo.movescount.storage.DeviceStore> deviceStoreProvider;

    /**
     * Cached capability factory from managerModule alone. The device info store, the watch list,
     * the scanner, the connectors and the watch fragments take it.
     */
    private Provider<DeviceCapabilityFactory> deviceCapabilityFactoryProvider;

    private Provider<DeviceInfoStore> deviceInfoStoreProvider;

    /**
     * Cached WatchList. It is returned by getWatchList and passed to sync, heart-rate, SDS, trend
     * and many fragment bindings.
     */
    private Provider<com.selrozo.movescount.manager.WatchList> watchListProvider;

    private Provider<DeviceConnectivity> deviceConnectivityProvider;

    private Provider<BleCentralCallbacks> bleCentralCallbacksProvider;

    /**
     * Cached device service wrapper. The log-book sync, callbacks, sync, heart-rate, sensor,
     * workout, starter and connector bindings and several fragments take it.
     */
    private Provider<SelrozoDeviceServiceWrapper> selrozoDeviceServiceProvider;

    private Provider<com.selrozo.movescount.storage.MoveRepository> moveRepositoryProvider;

    /**
     * Unwrapped DeferredManager from managerModule. The log-book sync operation and the device
     * sync manager take it.
     */
    private Provider<DeferredManager> deferredManagerProvider;

    private Provider<SmlToDiveConverter> smlToDiveConverterProvider;

    /**
     * Unwrapped log-book sync operation. Only the cached sync holder takes it.
     */
    private Provider<LogBookSyncOperation> logBookSyncOperationProvider;

    private Provider<DeviceServiceCallbacks> deviceServiceCallbacksProvider;

    private Provider<UserDevicePoster> userDevicePosterProvider;

    /**
     * Unwrapped device sync manager. Like the log-book operation, its only taker here is the sync
     * holder.
     */
    private Provider<DeviceSyncManager> deviceSyncManagerProvider;

    private Provider<SyncHolder> syncHolderProvider;

    /**
     * Cached sync manager. The sport modes injector, the workout syncer, the edit profile footer
     * controller and the device and watch status fragments read it.
     */
    private Provider<SyncManager> syncManagerProvider;

    private dagger.MembersInjector<AmbitSportModesActivity> ambitSportModesInjector;

    /**
     * Client with its own settings from networkModule. It is the base of the DramaService chain
     * and takes no interceptor provider.
     */
    private Provider<OkHttpClient> timeoutHttpClientProvider;

    private Provider<retrofit2.Retrofit> retrofitTimeoutProvider;

    /**
     * Cached DramaService. The drama activity and main activity injectors take it.
     */
    private Provider<DramaService> dramaServiceProvider;

    private dagger.MembersInjector<DramaActivity> dramaActivityInjector;

    private dagger.MembersInjector<DramaSelectTimelineActivity> dramaSelectTimelineInjector;

    private dagger.MembersInjector<HRBeltPairingInstructionsActivity> hrBeltPairingInstructionsInjector;
    private dagger.MembersInjector<HRSensorActivity> hrSensorInjector;

    private dagger.MembersInjector<LoginActivity> loginInjector;

    private Provider<NotificationSettingsStorage> notificationSettingsStorageProvider;

    private dagger.MembersInjector<NotificationSettingsActivity> notificationSettingsInjector;

    private Provider<BluetoothManager> bluetoothManagerProvider;

    private Provider<BluetoothStateMonitor> bluetoothStateMonitorProvider;

    /**
     * Cached heart-rate manager. The sensor connector, firmware updater, tracking service and the
     * HR belt and move recording injectors share it.
     */
    private Provider<HeartRateManager> heartRateManagerProvider;

    /**
     * Cached sensor connector. The pending HRS disconnecter, the HR belt search and the move
     * recording fragments take it.
     */
    private Provider<SensorConnector> sensorConnectorProvider;

    private Provider<FirmwareUpdater> firmwareUpdaterProvider;

    private dagger.MembersInjector<TourActivity> tourInjector;

    private dagger.MembersInjector<VideoShareActivity> videoShareInjector;

    private Provider<com.selrozo.movescount.storage.WorkoutStore> workoutStoreProvider;

    /**
     * Cached workout syncer over the workout store, sync manager, watch list and device service.
     * The workout planner, the workout list and the device status fragment read it.
     */
    private Provider<WorkoutSyncer> workoutSyncerProvider;

    private dagger.MembersInjector<WorkoutPlannerActivity> workoutPlannerInjector;

    private dagger.MembersInjector<YouTubeShareActivity> youTubeShareInjector;

    /**
     * Unwrapped formatter over context and the user profile. The metric formatter wraps it, and
     * views, presenters and fragments also take it directly.
     */
    private Provider<SelrozoFormatter> selrozoFormatterProvider;

    private Provider<com.selrozo.movescount.format.MetricFormatter> metricFormatterProvider;

    /**
     * Cached ActivityHelper. Fragments, views, services, presenters and both glyph debug
     * activities read this one instance.
     */
    private Provider<ActivityHelper> activityHelperProvider;

    private dagger.MembersInjector<CustomCameraActivity> customCameraInjector;

    private dagger.MembersInjector<com.selrozo.movescount.fragment.SportModesListFragment> sportModesListFragmentInjector;

    private dagger.MembersInjector<com.selrozo.movescount.fragment.SportModeAddFragment> sportModeAddFragmentInjector;

    private dagger.MembersInjector<com.selrozo.movescount.fragment.SportModeDetailsFragment> sportModeDetailsFragmentInjector;

    private dagger.MembersInjector<com.selrozo.movescount.fragment.SportModeDisplayFragment> sportModeDisplayFragmentInjector;

    private dagger.MembersInjector<com.selrozo.movescount.fragment.WorkoutEditFragment> workoutEditFragmentInjector;

    private dagger.MembersInjector<com.selrozo.movescount.fragment.WorkoutListFragment> workoutListFragmentInjector;

    /**
     * Unwrapped disconnecter. Only the HR belt pairing fragment injector takes it.
     */
    private Provider<PendingHRSDisconnecter> pendingHRSDisconnecterProvider;

    private dagger.MembersInjector<com.selrozo.movescount.fragment.HrBeltPairingFragment> hrBeltPairingFragmentInjector;

    private dagger.MembersInjector<com.selrozo.movescount.fragment.HrBeltInstructionsFragment> hrBeltInstructionsFragmentInjector;

    /**
     * Cached Bluetooth scanner. The HR belt search, no-device and watch scan fragments take it.
     */
    private Provider<BluetoothScanner> bluetoothScannerProvider;

    private dagger.MembersInjector<com.selrozo.movescount.fragment.HRBeltSearchFragment> hrBeltSearchFragmentInjector;

    private dagger.MembersInjector<com.selrozo.movescount.fragment.SportModeSettingsPreferenceFragment> sportModeSettingsPreferenceFragmentInjector;

    private dagger.MembersInjector<NotificationSettingsListFragment> notificationSettingsListFragmentInjector;

    private dagger.MembersInjector<com.selrozo.movescount.fragment.SportModeMultiSettingsFragment> sportModeMultiSettingsFragmentInjector;

    private dagger.MembersInjector<TrackingService> trackingServiceInjector;

    private Provider<com.selrozo.movescount.storage.MediaRepository> mediaRepositoryProvider;

    /**
     * Unwrapped move syncer. Only the move service injector takes it, and that injector also
     * receives the move and media repositories directly.
     */
    private Provider<com.selrozo.movescount.storage.MoveSyncer> moveSyncerProvider;

    private dagger.MembersInjector<MoveService> moveServiceInjector;

    private dagger.MembersInjector<YouTubeService> youTubeServiceInjector;

    private dagger.MembersInjector<com.selrozo.movescount.view.PickerPreference> pickerPreferenceInjector;

    private dagger.MembersInjector<ActivityPreference> activityPreferenceInjector;

    private dagger.MembersInjector<MoveGraph> moveGraphInjector;

    /**
     * Unwrapped Random from randomModule. The randomizer is its only taker here.
     */
    private Provider<Random> randomProvider;

    private Provider<Randomizer> randomizerProvider;

    /**
     * Unwrapped image cache. Only the cached bitmap downloader takes it.
     */
    private Provider<ImageCache> imageCacheProvider;

    /**
     * Cached downloader shared by the move event and move comment views.
     */
    private Provider<CachedBitmapDownloader> cachedBitmapDownloaderProvider;

    private dagger.MembersInjector<MoveEventView> moveEventViewInjector;

    private dagger.MembersInjector<MoveCommentView> moveCommentViewInjector;

    private dagger.MembersInjector<DurationPickerView> durationPickerViewInjector;

    private dagger.MembersInjector<com.selrozo.movescount.view.RoundSummaryView> roundSummaryViewInjector;

    private dagger.MembersInjector<GlyphIconDebugActivity> glyphIconDebugActivityInjector;

    /**
     * Unwrapped JSON cache. The tweaker, the trend cache and the session's cached daily activity
     * model take it.
     */
    private Provider<JsonCache> jsonCacheProvider;

    /**
     * Cached Tweaker over the JSON cache. The injectable controller, move tags editor and edit
     * profile fragment read it.
     */
    private Provider<Tweaker> tweakerProvider;

    private dagger.MembersInjector<InjectableController> injectableControllerInjector;

    private dagger.MembersInjector<FeelingSelectorActivity> feelingSelectorInjector;

    private dagger.MembersInjector<MoveTagsEditorActivity> moveTagsEditorInjector;

    private dagger.MembersInjector<MoveDescriptionEditorActivity> moveDescriptionEditorInjector;

    private Provider<MapIdsSource> mapIdsSourceProvider;

    /**
     * Unwrapped map view provider. The record move pager adapter, the move details fragment and
     * the fullscreen map fragment take it.
     */
    private Provider<MapViewProvider> mapViewProvider;

    private dagger.MembersInjector<RecordMovePagerAdapter> recordMovePagerAdapterInjector;

    /**
     * Unwrapped sync progress over the watch state store. Only the cached state provider takes it.
     */
    private Provider<DeviceSyncProgress> deviceSyncProgressProvider;

    /**
     * Cached state provider. The progress controller injector and the watch sync controller read
     * it.
     */
    private Provider<StateProvider> stateProviderProvider;

    private dagger.MembersInjector<ProgressController> progressControllerInjector;

    private Provider<SDSInternalWrapper> sdsInternalWrapperProvider;

    private Provider<WorkQueue> workQueueProvider;

    /**
     * Cached SdsManager. The service starter, InetGw, the device connector, the daily activity
     * cache and the session's NG device settings take it.
     */
    private Provider<SdsManager> sdsManagerProvider;

    private Provider<com.selrozo.movescount.manager.BundledResourceCopier> bundledResourceCopierProvider;

    private Provider<com.selrozo.movescount.manager.DeviceServiceStarter> deviceServiceStarterProvider;

    private Provider<com.selrozo.movescount.analytics.AnalyticsBackend> analyticsBackendProvider;

    private Provider<Analytics> analyticsProvider;

    /**
     * Unwrapped app logger over context and the settings store. CoreServices is its only taker.
     */
    private Provider<AppLogger> appLoggerProvider;

    private Provider<SdsBleAddressMap> sdsBleAddressMapProvider;

    private Provider<com.selrozo.movescount.manager.DeviceFinder> deviceFinderProvider;

    private Provider<NgBleManager> ngBleManagerProvider;

    private Provider<InetGw> inetGwProvider;

    /**
     * Cached device connector. The watch sync controller and the session's no-device, watch scan
     * and status fragments take it.
     */
    private Provider<DeviceConnector> deviceConnectorProvider;

    private Provider<com.selrozo.movescount.sync.WatchSyncController> watchSyncControllerProvider;

    private Provider<AppboyHelper> appboyHelperProvider;

    /**
     * Unwrapped provider of CoreServices. getCoreServices reads it.
     */
    private Provider<CoreServices> coreServicesProvider;

    /**
     * Cached storage context. Only the session's toolbar controller and me fragment read it.
     */
    private Provider<StorageContext> storageContextProvider;

    private Provider<com.selrozo.movescount.activitytrend.TrendCache> trendCacheProvider;

    /**
     * Named for a trend model but typed DailyActivityCache. The trend summary and the session's
     * trend graph presenter take it.
     */
    private Provider<DailyActivityCache> activityTrendModelProvider;

    /**
     * Cached trend summary. The session's insight pager adapter and trend graph presenter read it.
     */
    private Provider<TrendSummary> trendSummaryProvider;

    /**
     * This is a second Provider<FeedAdapter>, built from ReversedFeedAdapterFactory with no dependency
     * on the feed model. The shout feed loader in the session graph uses this one. The member feed
     * loader uses feedAdapterProvider, which goes through feedModelProvider. The two are not
     * interchangeable.
     */
    private Provider<FeedAdapter> activityFeedAdapterProvider;

    // Entry point for callers outside this class; the byte argument is not used.
    public AppComponentImpl(Builder builder, byte unused)
    {
        // Both constructor paths run the same initialize. The extra byte parameter is what makes
        // this signature distinct from the private one.
        this(builder);
    }

    private AppComponentImpl(Builder builder)
    {
        // With Java assertions off, this line checks nothing. A null builder then fails with
        // NullPointerException when initialize reads builder.applicationModule.
        assert builder != null;
        // Assigns all outer fields before the constructor returns. initialize calls get() on none
        // of them, so no graph object is created during construction.
        initialize(builder);
    }

    /**
     * The returned Builder has all ten module fields null. Nothing here fills a default, and
     * initialize reads all ten, so the caller sets each one before passing it to the public
     * constructor.
     */
    public static Builder newBuilder()
    {
        return new Builder();
    }

    /**
     * This is a single pass in dependency order. Each factory is given only providers assigned on
     * earlier lines, so moving a line above one of its inputs passes null into that factory. Most
     * factories are passed through DoubleCheck.provider; the rest are stored as returned. That choice is made
     * per binding here, so keep it when moving a line.
     */
    private void initialize(final Builder builder)
    {
        // SharedPreferencesFactory needs only applicationModule, so this binding can come first.
        // The credential store, user profile and settings store assigned after it each take this
        // provider.
        this.sharedPreferencesProvider = dagger.internal.DoubleCheck.provider(SharedPreferencesFactory.create(builder.applicationModule));
        this.credentialStoreProvider = dagger.internal.DoubleCheck.provider(CredentialStoreFactory.create(sharedPreferencesProvider));
        this.splashScreenInjector = SplashScreenActivityMembersInjector.create(credentialStoreProvider);
        // Left unwrapped. The user profile on the next line is wrapped, so after its first
        // successful get() ProfileFactory is not asked again through userProfileProvider.
        this.resourcesProvider = ResourcesFactory.create(builder.applicationModule);
        this.userProfileProvider = dagger.internal.DoubleCheck.provider(ProfileFactory.create(sharedPreferencesProvider, resourcesProvider));
        // Context comes after the user profile, which does not need it. The request helper on the
        // next line is the first binding that takes it.
        this.contextProvider = dagger.internal.DoubleCheck.provider(ContextFactory.create(builder.applicationModule));
        this.requestHelperProvider = dagger.internal.DoubleCheck.provider(RequestHelperFactory.create(builder.networkModule, contextProvider));
        this.gsonProvider = dagger.internal.DoubleCheck.provider(GsonFactory.create2(builder.networkModule));
        // The auth interceptor reads the CredentialStore, so credentialStoreProvider has to
        // exist before this line.
        this.interceptorProvider = dagger.internal.DoubleCheck.provider(AuthInterceptorFactory.create(builder.networkModule, credentialStoreProvider));
        // Needs nothing but networkModule, so it could sit anywhere above the client that combines
        // the three interceptors.
        this.interceptorProviderTwo = dagger.internal.DoubleCheck.provider(ApiHeaderInterceptorFactory.create(builder.networkModule));
        this.settingsStoreProvider = dagger.internal.DoubleCheck.provider(SettingsStoreFactory.create(builder.storageModule, sharedPreferencesProvider));
        // Takes settingsStoreProvider from the previous line, so it cannot move above the settings
        // store.
        this.interceptorProviderThree = dagger.internal.DoubleCheck.provider(RestInterceptorFactory.create(builder.networkModule, settingsStoreProvider));
        // The three interceptor arguments share one type, so swapping two of them still compiles.
        // Which interceptor fills which slot rests only on this argument order and on
        // InterceptingHttpClientFactory.
        this.okHttpClientProvider = dagger.internal.DoubleCheck.provider(InterceptingHttpClientFactory.create(builder.networkModule, interceptorProvider, interceptorProviderTwo, interceptorProviderThree));
        // Combines the cached Gson with the intercepted client. Through the interceptors, this
        // Retrofit depends on the credential store and the settings store, and through them on the
        // shared preferences.
        this.retrofitProvider = dagger.internal.DoubleCheck.provider(RetrofitFactory.create(builder.networkModule, gsonProvider, okHttpClientProvider));
        // Built from retrofitProvider, not retrofitTimeoutProvider. DramaService follows the same
        // pattern further down with the timeout Retrofit.
        this.movescountServiceProvider = dagger.internal.DoubleCheck.provider(MovescountServiceFactory.create(builder.networkModule, retrofitProvider));
        this.profileImageResourceProvider = dagger.internal.DoubleCheck.provider(ProfileImageResource_Factory.create(contextProvider, userProfileProvider, credentialStoreProvider));
        // ProfileSyncFactory takes five providers, so this line must follow the user profile,
        // credential store, request helper, MovescountService and profile image resource.
        this.profileSyncProvider = dagger.internal.DoubleCheck.provider(ProfileSyncFactory.create(userProfileProvider, credentialStoreProvider, requestHelperProvider, movescountServiceProvider, profileImageResourceProvider));
        this.deviceInfoProvider = dagger.internal.DoubleCheck.provider(ProvideDeviceInfoFactory.create(builder.serviceModule, contextProvider, settingsStoreProvider));
        this.wakeLockServiceProvider = dagger.internal.DoubleCheck.provider(WakeLockServiceFactory.create(builder.managerModule));
        // A second client, from activityFeedModule, with no interceptor provider passed in. The
        // API clients on the next line use this one, not okHttpClientProvider.
        this.activityFeedOkHttpClientProvider = dagger.internal.DoubleCheck.provider(OkHttpClientFactory.create(builder.activityFeedModule));
        this.apiClientsProvider = dagger.internal.DoubleCheck.provider(ApiClientsFactory.create(builder.activityFeedModule, gsonProvider, activityFeedOkHttpClientProvider));
        // The feed data source is wired from three sources: the request helper, MovescountService
        // and the feed API clients.
        this.feedDataSourceProvider = dagger.internal.DoubleCheck.provider(FeedDataSourceFactory.create(builder.activityFeedModule, requestHelperProvider, movescountServiceProvider, apiClientsProvider));
        // Left unwrapped, while the feed cache on the next line is wrapped. CacheStoreFactory is
        // reached through the feed cache only when that cache is first created, but JSON, image
        // and sync takers receive this unwrapped provider.
        this.cacheStoreProvider = CacheStoreFactory.create(builder.databaseModule, contextProvider);
        this.feedCacheProvider = dagger.internal.DoubleCheck.provider(FeedCacheFactory.create(builder.activityFeedModule, cacheStoreProvider));
        this.eventAuthorProvider = EventAuthorFactory.create(builder.activityFeedModule, userProfileProvider);
        // Neither this model nor the adapter on the next line is wrapped. For the member feed
        // loader, the chain runs from the loader to the adapter, then to the model, the cached
        // feed cache and finally the cache store, and caching happens only at the feed cache step.
        this.feedModelProvider = FeedModelFactory.create(builder.activityFeedModule, feedCacheProvider);
        this.feedAdapterProvider = FeedAdapterFactory.create(builder.activityFeedModule, feedModelProvider);
        // The first argument is the shared dagger.internal.MembersInjectors.noOp(). It is cast through the raw dagger.MembersInjector
        // type so that one instance can be typed for each target class. The cast is unchecked, so
        // no runtime check is made on the type argument. The same pattern recurs for the
        // converter, sync progress and the session's presenters.
        this.memberFeedLoaderProvider = MemberFeedLoaderFactory.create((dagger.MembersInjector<MemberFeedLoader>) (dagger.MembersInjector) dagger.internal.MembersInjectors.noOp(), feedDataSourceProvider, movescountServiceProvider, feedCacheProvider, FeedEventFactoryProvider.getProvider(), eventAuthorProvider, feedAdapterProvider);
        // Six arguments: the common five, then the member feed loader. Arguments are positional
        // and must follow the injector's create signature.
        this.activityFeedActivityInjector = ActivityFeedActivity_MembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, memberFeedLoaderProvider);
        // Gets exactly the common five providers and nothing else.
        this.ambitPairingInstructionsInjector = AmbitPairingInstructionsInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider);
        this.watchStateStoreProvider = dagger.internal.DoubleCheck.provider(WatchStateStoreFactory.create(builder.managerModule));
        this.sensorStateManagerProvider = dagger.internal.DoubleCheck.provider(SensorStateManagerFactory.create(builder.managerModule));
        // The adapter stays unwrapped. The pairing manager on the next line and the scanner
        // further down are the cached bindings that take it.
        this.bluetoothAdapterProvider = BluetoothAdapterFactory.create(builder.managerModule);
        this.bluetoothPairingManagerProvider = dagger.internal.DoubleCheck.provider(BluetoothPairingManagerFactory.create(builder.managerModule, bluetoothAdapterProvider));
        // The device, move, workout and media stores each wrap their own factory over this one
        // cached database provider.
        this.databaseProvider = dagger.internal.DoubleCheck.provider(DatabaseProviderFactory.create(builder.databaseModule, contextProvider));
        this.deviceStoreProvider = dagger.internal.DoubleCheck.provider(DeviceStoreFactory.create(builder.databaseModule, databaseProvider));
        this.deviceCapabilityFactoryProvider = dagger.internal.DoubleCheck.provider(DeviceCapabilityFactoryFactory.create(builder.managerModule));
        // Needs the capability factory from the line above. The watch list, BLE callbacks, device
        // finder, sensor connector and Bluetooth fragments read this store.
        this.deviceInfoStoreProvider = dagger.internal.DoubleCheck.provider(DeviceInfoStoreFactory.create(builder.storageModule, contextProvider, deviceCapabilityFactoryProvider));
        // The watch list joins settings, pairing manager, device store, capability factory and
        // device info store, so all five must already be assigned.
        this.watchListProvider = dagger.internal.DoubleCheck.provider(WatchListFactory.create(builder.managerModule, settingsStoreProvider, bluetoothPairingManagerProvider, deviceStoreProvider, deviceCapabilityFactoryProvider, deviceInfoStoreProvider));
        this.deviceConnectivityProvider = dagger.internal.DoubleCheck.provider(DeviceConnectivityFactory.create(builder.managerModule, contextProvider));
        this.bleCentralCallbacksProvider = dagger.internal.DoubleCheck.provider(BleCentralCallbacksFactory.create(builder.managerModule, deviceConnectivityProvider, deviceInfoStoreProvider));
        // The device service wrapper needs the BLE callbacks, which need device connectivity and
        // the device info store. All three lines must stay above this one.
        this.selrozoDeviceServiceProvider = dagger.internal.DoubleCheck.provider(SelrozoDeviceServiceWrapperFactory.create(builder.managerModule, contextProvider, bleCentralCallbacksProvider));
        this.moveRepositoryProvider = dagger.internal.DoubleCheck.provider(MoveRepositoryFactory.create(builder.databaseModule, databaseProvider, gsonProvider));
        this.deferredManagerProvider = DeferredManagerFactory.create(builder.managerModule);
        // The converter takes only the no-op members injector and is not wrapped. Its only taker
        // is the log-book sync operation.
        this.smlToDiveConverterProvider = SmlToDiveConverter_Factory.create((dagger.MembersInjector<SmlToDiveConverter>) (dagger.MembersInjector) dagger.internal.MembersInjectors.noOp());
        this.logBookSyncOperationProvider = LogBookSyncOperationFactory.create(selrozoDeviceServiceProvider, moveRepositoryProvider, deferredManagerProvider, settingsStoreProvider, smlToDiveConverterProvider, wakeLockServiceProvider);
        this.deviceServiceCallbacksProvider = dagger.internal.DoubleCheck.provider(DeviceServiceCallbacksFactory.create(builder.managerModule, selrozoDeviceServiceProvider, credentialStoreProvider, watchListProvider));
        this.userDevicePosterProvider = dagger.internal.DoubleCheck.provider(UserDevicePosterFactory.create(builder.managerModule, deviceStoreProvider, requestHelperProvider, movescountServiceProvider));
        // Ten positional providers and no module: context, device service, callbacks, move
        // repository, deferred manager, request helper, MovescountService, cache store, settings
        // store and user device poster.
        this.deviceSyncManagerProvider = DeviceSyncManagerFactory.create(contextProvider, selrozoDeviceServiceProvider, deviceServiceCallbacksProvider, moveRepositoryProvider, deferredManagerProvider, requestHelperProvider, movescountServiceProvider, cacheStoreProvider, settingsStoreProvider, userDevicePosterProvider);
        // The holder takes the two unwrapped sync bindings above it and is itself cached, so the
        // sync manager sees one SyncHolder.
        this.syncHolderProvider = dagger.internal.DoubleCheck.provider(SyncHolderFactory.create(builder.managerModule, logBookSyncOperationProvider, deviceSyncManagerProvider));
        // SyncManagerFactory takes managerModule and eleven providers. The sync holder and device
        // service callbacks assigned above are the latest of its inputs, and they fix its
        // position.
        this.syncManagerProvider = dagger.internal.DoubleCheck.provider(SyncManagerFactory.create(builder.managerModule, contextProvider, watchStateStoreProvider, sensorStateManagerProvider, watchListProvider, deviceCapabilityFactoryProvider, syncHolderProvider, deviceServiceCallbacksProvider, selrozoDeviceServiceProvider, deviceInfoProvider, credentialStoreProvider, requestHelperProvider));
        // Eight arguments: the common five, then sync manager, watch list and settings store.
        this.ambitSportModesInjector = AmbitSportModesInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, syncManagerProvider, watchListProvider, settingsStoreProvider);
        // The timeout client takes only networkModule and receives none of the three interceptor
        // providers.
        this.timeoutHttpClientProvider = dagger.internal.DoubleCheck.provider(TimeoutHttpClientFactory.create(builder.networkModule));
        // Takes only the timeout client; unlike retrofitProvider, no Gson provider is passed here.
        this.retrofitTimeoutProvider = dagger.internal.DoubleCheck.provider(DramaRetrofitFactory.create(builder.networkModule, timeoutHttpClientProvider));
        this.dramaServiceProvider = dagger.internal.DoubleCheck.provider(DramaServiceFactory.create(builder.networkModule, retrofitTimeoutProvider));
        // Nine arguments: the common five, then move repository, settings store, user profile and
        // DramaService.
        this.dramaActivityInjector = DramaInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, moveRepositoryProvider, settingsStoreProvider, userProfileProvider, dramaServiceProvider);
        this.dramaSelectTimelineInjector = DramaSelectTimelineMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider);
        // The common five plus the sensor state manager.
        this.hrBeltPairingInstructionsInjector = HRBeltPairingInstructionsActivityMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, sensorStateManagerProvider);
        this.hrSensorInjector = HRSensorActivityMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider);
        // The common five plus the credential store and the settings store, in that order.
        this.loginInjector = LoginActivityMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, credentialStoreProvider, settingsStoreProvider);
        this.notificationSettingsStorageProvider = dagger.internal.DoubleCheck.provider(NotificationSettingsStorageFactory.create(builder.storageModule, contextProvider));
        // The common five plus the notification settings storage created just above.
        this.notificationSettingsInjector = NotificationSettingsActivityMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, notificationSettingsStorageProvider);
        // Both Bluetooth helpers come from bluetoothModule over context. The sensor connector and
        // the device connector take both of them.
        this.bluetoothManagerProvider = dagger.internal.DoubleCheck.provider(BluetoothManagerFactory.create(builder.bluetoothModule, contextProvider));
        this.bluetoothStateMonitorProvider = dagger.internal.DoubleCheck.provider(BluetoothStateMonitorFactory.create(builder.bluetoothModule, contextProvider));
        // Six providers after managerModule: context, settings, device service, watch state,
        // sensor state and watch list.
        this.heartRateManagerProvider = dagger.internal.DoubleCheck.provider(HeartRateManagerFactory.create(builder.managerModule, contextProvider, settingsStoreProvider, selrozoDeviceServiceProvider, watchStateStoreProvider, sensorStateManagerProvider, watchListProvider));
        // Needs the heart-rate manager from the line above plus nine more providers, so it follows
        // every one of them.
        this.sensorConnectorProvider = dagger.internal.DoubleCheck.provider(SensorConnectorFactory.create(builder.managerModule, bluetoothManagerProvider, bluetoothStateMonitorProvider, sensorStateManagerProvider, watchStateStoreProvider, deviceServiceCallbacksProvider, heartRateManagerProvider, deviceInfoStoreProvider, deviceCapabilityFactoryProvider, selrozoDeviceServiceProvider, settingsStoreProvider));
        this.firmwareUpdaterProvider = dagger.internal.DoubleCheck.provider(FirmwareUpdaterFactory.create(builder.managerModule, sensorStateManagerProvider, sensorConnectorProvider, selrozoDeviceServiceProvider, heartRateManagerProvider, watchListProvider, settingsStoreProvider));
        // The common five plus the credential store and the raw shared preferences.
        this.tourInjector = TourActivityMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, credentialStoreProvider, sharedPreferencesProvider);
        this.videoShareInjector = VideoShareActivityMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider);
        this.workoutStoreProvider = dagger.internal.DoubleCheck.provider(WorkoutStoreFactory.create(builder.databaseModule, databaseProvider));
        // Takes the sync manager, so it must follow that binding. The workout store is assigned on
        // the line above for the same reason.
        this.workoutSyncerProvider = dagger.internal.DoubleCheck.provider(WorkoutSyncerFactory.create(builder.managerModule, workoutStoreProvider, syncManagerProvider, watchListProvider, selrozoDeviceServiceProvider));
        this.workoutPlannerInjector = WorkoutPlannerActivityMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, workoutSyncerProvider, watchListProvider);
        this.youTubeShareInjector = YouTubeShareActivityMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, moveRepositoryProvider);
        this.selrozoFormatterProvider = SelrozoFormatter_Factory.create(contextProvider, userProfileProvider);
        // The metric formatter is built on the Selrozo formatter provider. Neither is wrapped, and
        // several fragment injectors take both.
        this.metricFormatterProvider = MetricFormatterFactory.create(selrozoFormatterProvider);
        // Cached ActivityHelper from managerModule and context; no binding before this line uses
        // it.
        this.activityHelperProvider = dagger.internal.DoubleCheck.provider(ActivityHelperFactory.create(builder.managerModule, contextProvider));
        // The camera injector takes both formatters and the activity helper, but none of the
        // common five.
        this.customCameraInjector = CustomCameraInjector.create(selrozoFormatterProvider, metricFormatterProvider, activityHelperProvider);
        this.sportModesListFragmentInjector = SportModesListFragmentInjector.create(watchListProvider);
        this.sportModeAddFragmentInjector = SportModeAddFragmentMembersInjector.create(watchListProvider, activityHelperProvider);
        this.sportModeDetailsFragmentInjector = SportModeDetailsFragmentMembersInjector.create(watchListProvider);
        this.sportModeDisplayFragmentInjector = SportModeDisplayFragment_MembersInjector.create(watchListProvider);
        this.workoutEditFragmentInjector = WorkoutEditFragmentMembersInjector.create(workoutStoreProvider, selrozoFormatterProvider);
        this.workoutListFragmentInjector = WorkoutListFragmentMembersInjector.create(workoutSyncerProvider, workoutStoreProvider);
        // Reads the sensor state manager and sensor connector. Both are cached, but this
        // disconnecter is not.
        this.pendingHRSDisconnecterProvider = PendingHRSDisconnecter_Factory.create(sensorStateManagerProvider, sensorConnectorProvider);
        // Eight providers for the HR belt pairing fragment, including the pending disconnecter
        // from the line above.
        this.hrBeltPairingFragmentInjector = HrBeltPairingFragment_MembersInjector.create(heartRateManagerProvider, selrozoDeviceServiceProvider, sensorStateManagerProvider, watchStateStoreProvider, sensorConnectorProvider, bluetoothPairingManagerProvider, pendingHRSDisconnecterProvider, settingsStoreProvider);
        this.hrBeltInstructionsFragmentInjector = HrBeltInstructionsFragment_MembersInjector.create(heartRateManagerProvider);
        // Combines the unwrapped Bluetooth adapter, the object returned by
        // SmartSensorParserFactory.getInstance() and the capability factory.
        this.bluetoothScannerProvider = dagger.internal.DoubleCheck.provider(BluetoothScannerFactory.create(builder.managerModule, bluetoothAdapterProvider, SmartSensorParserFactory.getInstance(), deviceCapabilityFactoryProvider));
        this.hrBeltSearchFragmentInjector = HRBeltSearchFragment_MembersInjector.create(sensorStateManagerProvider, sensorConnectorProvider, heartRateManagerProvider, selrozoDeviceServiceProvider, settingsStoreProvider, bluetoothScannerProvider, deviceInfoStoreProvider);
        this.sportModeSettingsPreferenceFragmentInjector = SportModeSettingsPreferenceFragmentInjector.create(watchStateStoreProvider, watchListProvider, selrozoFormatterProvider);
        this.notificationSettingsListFragmentInjector = NotificationSettingsListFragmentMembersInjector.create(notificationSettingsStorageProvider);
        // The multi-settings fragment's injector comes from ActivityHelperInjector and needs only
        // the activity helper.
        this.sportModeMultiSettingsFragmentInjector = ActivityHelperInjector.create(activityHelperProvider);
        // The tracking service gets the heart-rate manager, the move repository and the activity
        // helper.
        this.trackingServiceInjector = TrackingServiceMembersInjector.create(heartRateManagerProvider, moveRepositoryProvider, activityHelperProvider);
        this.mediaRepositoryProvider = dagger.internal.DoubleCheck.provider(MediaRepositoryFactory.create(builder.databaseModule, databaseProvider));
        // Unwrapped. It reads the media repository, so it follows that binding.
        this.moveSyncerProvider = MoveSyncerFactory.create(requestHelperProvider, movescountServiceProvider, moveRepositoryProvider, mediaRepositoryProvider, settingsStoreProvider);
        // Eight providers for the move service. The move syncer is passed next to the repositories
        // it was itself built from.
        this.moveServiceInjector = MoveServiceMembersInjector.create(deviceStoreProvider, mediaRepositoryProvider, moveSyncerProvider, moveRepositoryProvider, credentialStoreProvider, requestHelperProvider, movescountServiceProvider, userDevicePosterProvider);
        this.youTubeServiceInjector = YouTubeServiceMembersInjector.create(activityHelperProvider);
        this.pickerPreferenceInjector = PickerPreferenceMembersInjector.create(userProfileProvider);
        this.activityPreferenceInjector = ActivityPreferenceMembersInjector.create(activityHelperProvider);
        this.moveGraphInjector = MoveGraphMembersInjector.create(contextProvider, userProfileProvider, activityHelperProvider);
        // Random comes from randomModule and is not wrapped.
        this.randomProvider = RandomFactory.create(builder.randomModule);
        this.randomizerProvider = Randomizer_Factory.create(randomProvider);
        // The image cache takes the unwrapped cache store and randomizer and the cached Gson; the
        // image cache itself is not wrapped either.
        this.imageCacheProvider = ImageCacheFactory.create(cacheStoreProvider, gsonProvider, randomizerProvider);
        // Built from randomModule rather than managerModule. This is the cached binding that sits
        // on top of the unwrapped image cache.
        this.cachedBitmapDownloaderProvider = dagger.internal.DoubleCheck.provider(CachedBitmapDownloaderFactory.create(builder.randomModule, imageCacheProvider));
        // The event view gets the event author, the provider from
        // FeedEventFactoryProvider.getProvider() and the downloader. The comment view on the next
        // line gets the same minus the event factory.
        this.moveEventViewInjector = MoveEventView_MembersInjector.create(eventAuthorProvider, FeedEventFactoryProvider.getProvider(), cachedBitmapDownloaderProvider);
        this.moveCommentViewInjector = MoveCommentView_MembersInjector.create(eventAuthorProvider, cachedBitmapDownloaderProvider);
        this.durationPickerViewInjector = DurationPickerViewMembersInjector.create(selrozoFormatterProvider);
        this.roundSummaryViewInjector = RoundSummaryViewMembersInjector.create(activityHelperProvider);
        this.glyphIconDebugActivityInjector = GlyphIconDebugActivityMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, activityHelperProvider);
        // Unwrapped JSON cache over Gson and the cache store. The tweaker on the next line wraps
        // its own factory over it.
        this.jsonCacheProvider = JsonCacheFactory.create(gsonProvider, cacheStoreProvider);
        this.tweakerProvider = dagger.internal.DoubleCheck.provider(TweakerFactory.create(builder.managerModule, jsonCacheProvider));
        // The controller gets the tweaker, context, activity helper, request helper and
        // MovescountService.
        this.injectableControllerInjector = InjectableController_MembersInjector.create(tweakerProvider, contextProvider, activityHelperProvider, requestHelperProvider, movescountServiceProvider);
        this.feelingSelectorInjector = FeelingSelectorMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, activityHelperProvider, resourcesProvider);
        this.moveTagsEditorInjector = MoveTagsEditorActivityMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, resourcesProvider, tweakerProvider, activityHelperProvider);
        this.moveDescriptionEditorInjector = MoveDescriptionEditorActivityMembersInjector.create(profileSyncProvider, requestHelperProvider, movescountServiceProvider, deviceInfoProvider, wakeLockServiceProvider, activityHelperProvider, resourcesProvider);
        this.mapIdsSourceProvider = dagger.internal.DoubleCheck.provider(MapIdsSourceFactory.create(builder.networkModule, settingsStoreProvider));
        // Built over context, settings store and the cached map ids source from the line above.
        this.mapViewProvider = MapViewProviderFactory.create(contextProvider, settingsStoreProvider, mapIdsSourceProvider);
        this.recordMovePagerAdapterInjector = RecordMovePagerAdapterInjector.create(mapViewProvider);
        // Uses the shared no-op members injector and the watch state store.
        this.deviceSyncProgressProvider = DeviceSyncProgressFactory.create((dagger.MembersInjector<DeviceSyncProgress>) (dagger.MembersInjector) dagger.internal.MembersInjectors.noOp(), watchStateStoreProvider);
        // Caches the state provider built from the unwrapped sync progress. The progress
        // controller and the watch sync controller both read it.
        this.stateProviderProvider = dagger.internal.DoubleCheck.provider(StateProviderFactory.create(builder.managerModule, deviceSyncProgressProvider));
        this.progressControllerInjector = ProgressController_MembersInjector.create(stateProviderProvider);
        this.sdsInternalWrapperProvider = dagger.internal.DoubleCheck.provider(SdsInternalWrapperFactory.create(builder.managerModule, contextProvider));
        this.workQueueProvider = dagger.internal.DoubleCheck.provider(WorkQueueFactory2.create(builder.managerModule));
        // SdsManager needs the internal wrapper and work queue from the two lines above, plus
        // seven more providers and managerModule.
        this.sdsManagerProvider = dagger.internal.DoubleCheck.provider(SdsManagerFactory.create(builder.managerModule, contextProvider, gsonProvider, sdsInternalWrapperProvider, deviceServiceCallbacksProvider, watchStateStoreProvider, requestHelperProvider, movescountServiceProvider, wakeLockServiceProvider, workQueueProvider));
        this.bundledResourceCopierProvider = dagger.internal.DoubleCheck.provider(BundledResourceCopierFactory.create(builder.managerModule, contextProvider));
        // The service starter combines the SDS manager, the device service wrapper and the
        // resource copier. CoreServices takes it.
        this.deviceServiceStarterProvider = dagger.internal.DoubleCheck.provider(DeviceServiceStarterFactory.create(builder.managerModule, contextProvider, sdsManagerProvider, selrozoDeviceServiceProvider, bundledResourceCopierProvider));
        this.analyticsBackendProvider = dagger.internal.DoubleCheck.provider(ProvideAnalyticsBackendFactory.create(builder.serviceModule, contextProvider, settingsStoreProvider));
        // Analytics wraps the backend from the line above together with DeviceInfo.
        this.analyticsProvider = dagger.internal.DoubleCheck.provider(ProvideAnalyticsFactory.create(builder.serviceModule, analyticsBackendProvider, deviceInfoProvider));
        this.appLoggerProvider = AppLoggerFactory.create(contextProvider, settingsStoreProvider);
        this.sdsBleAddressMapProvider = dagger.internal.DoubleCheck.provider(SdsBleAddressMapFactory.create(builder.managerModule, settingsStoreProvider));
        this.deviceFinderProvider = dagger.internal.DoubleCheck.provider(DeviceFinderFactory.create(builder.managerModule, deviceConnectivityProvider, deviceInfoStoreProvider));
        // IncomingDataPacketizer_Factory.create() is called inline, so no field holds that
        // factory. The NG BLE manager also takes the address map and the device finder from the
        // two lines above.
        this.ngBleManagerProvider = dagger.internal.DoubleCheck.provider(NgBleManagerFactory.create(builder.managerModule, contextProvider, sdsBleAddressMapProvider, deviceFinderProvider, IncomingDataPacketizer_Factory.create()));
        this.inetGwProvider = dagger.internal.DoubleCheck.provider(InetGw_Factory.create(contextProvider, gsonProvider, sdsManagerProvider, watchListProvider, requestHelperProvider, deviceInfoProvider, credentialStoreProvider));
        // Takes managerModule and thirteen providers, among them the SDS address map, NG BLE
        // manager, SDS manager, InetGw and the device service wrapper. It must follow all of them.
        this.deviceConnectorProvider = dagger.internal.DoubleCheck.provider(DeviceConnectorFactory.create(builder.managerModule, bluetoothManagerProvider, bluetoothStateMonitorProvider, watchStateStoreProvider, watchListProvider, deviceServiceCallbacksProvider, deviceCapabilityFactoryProvider, sdsBleAddressMapProvider, ngBleManagerProvider, selrozoDeviceServiceProvider, sdsManagerProvider, inetGwProvider, settingsStoreProvider, bluetoothPairingManagerProvider));
        // The watch sync controller needs the device connector from the line above and the state
        // provider.
        this.watchSyncControllerProvider = dagger.internal.DoubleCheck.provider(WatchSyncController_Factory.create(watchStateStoreProvider, contextProvider, watchListProvider, deviceConnectorProvider, deviceConnectivityProvider, credentialStoreProvider, stateProviderProvider));
        this.appboyHelperProvider = dagger.internal.DoubleCheck.provider(ProvideAppboyHelperFactory.create(builder.serviceModule, contextProvider, sharedPreferencesProvider));
        // CoreServices gathers the service starter, analytics, logger, watch sync controller and
        // Appboy helper, and takes no module.
        this.coreServicesProvider = CoreServicesFactory.create(deviceServiceStarterProvider, analyticsProvider, appLoggerProvider, watchSyncControllerProvider, appboyHelperProvider);
        this.storageContextProvider = dagger.internal.DoubleCheck.provider(StorageContextFactory.create(builder.databaseModule, contextProvider));
        this.trendCacheProvider = dagger.internal.DoubleCheck.provider(ProvideTrendCacheFactory.create(builder.activityTrendModule, jsonCacheProvider));
        // Reads the trend cache from the line above, the SDS manager and the watch list.
        this.activityTrendModelProvider = dagger.internal.DoubleCheck.provider(DailyActivityCacheFactory.create(builder.managerModule, trendCacheProvider, watchStateStoreProvider, sdsManagerProvider, watchListProvider));
        // The trend summary takes the user profile, the daily activity cache, the trend cache and
        // the watch list.
        this.trendSummaryProvider = dagger.internal.DoubleCheck.provider(ProvideTrendSummaryFactory.create(builder.activityTrendModule, userProfileProvider, activityTrendModelProvider, trendCacheProvider, watchListProvider));
        // Assigned last. Only ActivityComponentImpl reads it, and that class is built in plus,
        // after initialize has finished.
        this.activityFeedAdapterProvider = ReversedFeedAdapterFactory.create(builder.activityFeedModule);
    }

    @Override
    public final void inject(SplashScreenActivity arg0)
    {
        // This path reaches only the credential store and the shared preferences behind it.
        splashScreenInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(ActivityFeedActivity arg0)
    {
        // Pulls in the member feed loader and, with it, the feed adapter, model and cache chain.
        activityFeedActivityInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(AmbitPairingInstructionsActivity arg0)
    {
        ambitPairingInstructionsInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(AmbitSportModesActivity arg0)
    {
        // Passes the sport modes activity the sync manager, watch list and settings store on top
        // of the common five.
        ambitSportModesInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(DramaActivity arg0)
    {
        dramaActivityInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(DramaSelectTimelineActivity arg0)
    {
        dramaSelectTimelineInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(HRBeltPairingInstructionsActivity arg0)
    {
        hrBeltPairingInstructionsInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(HRSensorActivity arg0)
    {
        hrSensorInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(LoginActivity arg0)
    {
        loginInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(NotificationSettingsActivity arg0)
    {
        notificationSettingsInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(TourActivity arg0)
    {
        tourInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(VideoShareActivity arg0)
    {
        videoShareInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(WorkoutPlannerActivity arg0)
    {
        workoutPlannerInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(YouTubeShareActivity arg0)
    {
        youTubeShareInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(CustomCameraActivity arg0)
    {
        customCameraInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.fragment.SportModesListFragment arg0)
    {
        sportModesListFragmentInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.fragment.SportModeAddFragment arg0)
    {
        sportModeAddFragmentInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.fragment.SportModeDetailsFragment arg0)
    {
        sportModeDetailsFragmentInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.fragment.SportModeDisplayFragment arg0)
    {
        sportModeDisplayFragmentInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.fragment.WorkoutEditFragment arg0)
    {
        workoutEditFragmentInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.fragment.WorkoutListFragment arg0)
    {
        workoutListFragmentInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.fragment.HrBeltPairingFragment arg0)
    {
        hrBeltPairingFragmentInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.fragment.HrBeltInstructionsFragment arg0)
    {
        hrBeltInstructionsFragmentInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.fragment.HRBeltSearchFragment arg0)
    {
        hrBeltSearchFragmentInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.fragment.SportModeSettingsPreferenceFragment arg0)
    {
        sportModeSettingsPreferenceFragmentInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(NotificationSettingsListFragment arg0)
    {
        notificationSettingsListFragmentInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.fragment.SportModeMultiSettingsFragment arg0)
    {
        sportModeMultiSettingsFragmentInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(TrackingService arg0)
    {
        // The tracking service is injected here on the app component, not through a session.
        trackingServiceInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(MoveService arg0)
    {
        // The move service receives the eight providers listed for its injector, including the
        // unwrapped move syncer.
        moveServiceInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(YouTubeService arg0)
    {
        youTubeServiceInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.view.PickerPreference arg0)
    {
        pickerPreferenceInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.view.userpreferences.ProfileImagePreference arg0)
    {
        // Sets the fields directly, with no stored injector. storage and userSettings both call
        // the cached userProfileProvider, so they hold the same UserProfile.
        arg0.storage = userProfileProvider.get();
        arg0.userSettings = userProfileProvider.get();
        // Cached as well, so this is the same resource ProfileSync and the session's toolbar
        // controller were built with.
        arg0.profileImageResource = profileImageResourceProvider.get();
    }

    @Override
    public final void inject(com.selrozo.movescount.view.userpreferences.SelectedActivitiesPreference arg0)
    {
        // Same direct style: the cached user profile and activity helper.
        arg0.storage = userProfileProvider.get();
        arg0.activityHelper = activityHelperProvider.get();
    }

    @Override
    public final void inject(ActivityPreference arg0)
    {
        activityPreferenceInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(MoveGraph arg0)
    {
        moveGraphInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(MoveEventView arg0)
    {
        moveEventViewInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(MoveCommentView arg0)
    {
        moveCommentViewInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(DurationPickerView arg0)
    {
        durationPickerViewInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(com.selrozo.movescount.activity.GlyphIconDebugActivity arg0)
    {
        glyphIconDebugActivityInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(InjectableController arg0)
    {
        // Injects the tweaker, context, activity helper, request helper and MovescountService into
        // a controller.
        injectableControllerInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(FeelingSelectorActivity arg0)
    {
        feelingSelectorInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(MoveTagsEditorActivity arg0)
    {
        moveTagsEditorInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(MoveDescriptionEditorActivity arg0)
    {
        moveDescriptionEditorInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(RecordMovePagerAdapter arg0)
    {
        // The pager adapter gets the unwrapped map view provider, not a single map view.
        recordMovePagerAdapterInjector.injectMembers(arg0);
    }

    @Override
    public final void inject(ProgressController arg0)
    {
        // The progress controller reads the cached state provider, so it shares sync state with
        // the watch sync controller.
        progressControllerInjector.injectMembers(arg0);
    }

    @Override
    public final CoreServices getCoreServices()
    {
        // coreServicesProvider is the unwrapped factory, so each call goes through
        // CoreServicesFactory again. Of its inputs, only the logger is unwrapped.
        return coreServicesProvider.get();
    }

    /**
     * This returns the SettingsStore from settingsStoreProvider, not the UserProfile held in
     * userProfileProvider.
     */
    @Override
    public final com.selrozo.movescount.storage.SettingsStore getStorage()
    {
        // Cached, so callers get the same SettingsStore that the interceptors, managers and
        // injectors received.
        return settingsStoreProvider.get();
    }

    @Override
    public final DeviceInfo getDeviceInfo()
    {
        // Cached, so this is the DeviceInfo passed in the common activity arguments.
        return deviceInfoProvider.get();
    }

    @Override
    public final com.selrozo.movescount.manager.WatchList getWatchList()
    {
        // Cached, so callers share the WatchList with the sync, connector and fragment bindings.
        return watchListProvider.get();
    }

    @Override
    public final AppInjector plus(ActivityModule activitySessionModule)
    {
        // Each call builds a new session with its own providers. An outer cached object such as
        // the watch list is shared across sessions, but a session-cached object such as the
        // Messenger or ToolbarController is not.
        return new ActivityComponentImpl(activitySessionModule);
    }

    /**
     * Holds the ten modules initialize reads. The fields are public and this class has no build
     * method, so callers assign them and pass the Builder to the public constructor.
     */
    public static final class Builder
    {
        /**
         * Typed ApiModule. It supplies the request helper, Gson, interceptors, the main and
         * timeout clients, both Retrofit instances, both REST services and the map ids source.
         */
        public ApiModule networkModule;

        /**
         * Typed AppModule2. It is used for the settings store, the device info store and the
         * notification settings storage.
         */
        public AppModule2 storageModule;

        /**
         * Typed AppModule3. It is used for DeviceInfo, the analytics backend, analytics and the
         * Appboy helper.
         */
        public AppModule3 serviceModule;

        /**
         * Typed DeviceModule. It is the module passed to most manager, sync, SDS and Bluetooth
         * bindings.
         */
        public DeviceModule managerModule;

        /**
         * Typed ModuleMarker. It supplies the feed client, API clients, data source, cache,
         * author, model and both feed adapters.
         */
        public ModuleMarker activityFeedModule;

        /**
         * Typed StorageModule. It supplies the database, the stores, the cache store and the
         * storage context.
         */
        public StorageModule databaseModule;

        /**
         * Typed ConnectivityModule. It is read only for the Bluetooth manager and the state
         * monitor.
         */
        public ConnectivityModule bluetoothModule;

        /**
         * Typed UtilModule. It supplies Random and the cached bitmap downloader.
         */
        public UtilModule randomModule;

        /**
         * Typed ActivityTrendModule. It supplies the trend cache and the trend summary.
         */
        public ActivityTrendModule activityTrendModule;

        /**
         * Typed AppModule. initialize reads it first, for SharedPreferences, and again for
         * Resources and Context.
         */
        public AppModule applicationModule;

        /**
         * Private, so code outside AppComponentImpl gets a Builder only through newBuilder.
         */
        private Builder()
        {
        }

    }

    /**
     * Session graph created by plus for one ActivityModule. As a non-static inner class it holds
     * its AppComponentImpl and reads outer providers with or without AppComponentImpl.this. Both
     * forms name the outer fields, because no inner field shares their names.
     */
    private final class ActivityComponentImpl implements AppInjector
    {

        /**
         * Non-null after the constructor's check. The toolbar, Activity and Messenger providers
         * are built from it.
         */
        private final ActivityModule activityModule;

        /**
         * Unwrapped toolbar from the session module. The toolbar activity, record move and watch
         * activity injectors take it.
         */
        private Provider<Toolbar> toolbarProvider;

        private dagger.MembersInjector<com.selrozo.movescount.activity.ToolbarActivity> toolbarActivityInjector;

        private dagger.MembersInjector<MainActivity> mainActivityInjector;

        private Provider<TotalsGraphWidgetPresenter> totalsGraphWidgetPresenterProvider;

        private Provider<ActivityTrendGraphWidgetPresenter> activityTrendGraphWidgetPresenterProvider;

        private Provider<FeelingGraphWidgetPresenter> feelingGraphWidgetPresenterProvider;

        private Provider<DiveTotalsGraphWidgetPresenter> diveTotalsGraphWidgetPresenterProvider;

        private Provider<InsightPagerAdapter> insightPagerAdapterProvider;

        private Provider<Activity> activityProvider;

        /**
         * Wrapped inside the session, so each session gets its own ToolbarController and sessions
         * do not share one.
         */
        private Provider<ToolbarController> toolbarControllerProvider;

        private dagger.MembersInjector<MeFragment> meFragmentInjector;

        private dagger.MembersInjector<AddWatchActivity> addWatchActivityInjector;

        private Provider<Messenger> messengerProvider;

        private dagger.MembersInjector<NoDeviceFragment> noDeviceFragmentInjector;

        private dagger.MembersInjector<com.selrozo.movescount.fragment.WatchScanFragment> watchScanFragmentInjector;

        /**
         * Unwrapped. The shout box injector is its only taker.
         */
        private Provider<ShoutFeedLoader> shoutFeedLoaderProvider;

        private dagger.MembersInjector<ShoutBoxActivity> shoutBoxInjector;

        private dagger.MembersInjector<MoveDetailsFragment> moveDetailsFragmentInjector;

        private dagger.MembersInjector<AddPhotoFragment> addPhotoFragmentInjector;

        private dagger.MembersInjector<MapFragment> mapFragmentInjector;

        private dagger.MembersInjector<HeatmapsFragment> heatmapsFragmentInjector;

        private dagger.MembersInjector<MovesListFragment> movesListFragmentInjector;

        private Provider<EditProfileFooterController> editProfileFooterControllerProvider;

        /**
         * Unwrapped daily activity model over the outer JSON cache. Only ActivityDependencies
         * takes it.
         */
        private Provider<CachedDailyActivityModel> cachedDailyActivityModelProvider;

        private Provider<ActivityDependencies> activityDependenciesProvider;

        /**
         * Unwrapped presenter over credentials, activity dependencies and the session's Activity.
         * Only the edit profile injector takes it.
         */
        private Provider<MainViewPresenter> mainViewPresenterProvider;

        private dagger.MembersInjector<EditProfileFragment> editProfileFragmentInjector;

        private dagger.MembersInjector<EditBodyMetricsFragment> editBodyMetricsFragmentInjector;

        private dagger.MembersInjector<EditSelectedActivitiesFragment> editSelectedActivitiesFragmentInjector;

        private dagger.MembersInjector<EditSelectedMapFragment> editSelectedMapFragmentInjector;

        private dagger.MembersInjector<ManualMoveActivity> manualMoveActivityInjector;

        private dagger.MembersInjector<ManualMoveSelectionFragment> manualMoveSelectionFragmentInjector;

        private dagger.MembersInjector<ManualMoveDetailsFragment> manualMoveDetailsFragmentInjector;

        private dagger.MembersInjector<NewMoveFragment> newMoveFragmentInjector;

        private dagger.MembersInjector<com.selrozo.movescount.recordmove.fragment.RecordMoveFragment> recordMoveFragmentInjector;

        private dagger.MembersInjector<Ambit3MoveFragment> ambit3MoveFragmentInjector;

        private dagger.MembersInjector<FullscreenMapFragment> fullscreenMapFragmentInjector;

        private dagger.MembersInjector<RecordMoveSelectionFragment> recordMoveSelectionFragmentInjector;

        private dagger.MembersInjector<RecordMoveActivity> recordMoveActivityInjector;

        private dagger.MembersInjector<WatchActivity> watchActivityInjector;

        private dagger.MembersInjector<DeviceStatusFragment> deviceStatusFragmentInjector;

        private dagger.MembersInjector<WatchStatusFragment> watchStatusFragmentInjector;

        private dagger.MembersInjector<TrainerWatchStatusFragment> trainerWatchStatusFragmentInjector;

        /**
         * Unwrapped NG settings over the outer SDS manager and watch list. Only the NG watch
         * settings injector takes it.
         */
        private Provider<NGDeviceSettings> ngDeviceSettingsProvider;

        private dagger.MembersInjector<NgWatchSettingsFragment> ngWatchSettingsFragmentInjector;

        private dagger.MembersInjector<EonSettingsFragment> eonSettingsFragmentInjector;

        private dagger.MembersInjector<DeviceSettingsFragmentBase> deviceSettingsFragmentInjector;

        /**
         * This runs only after the outer initialize has finished, since plus is an
         * instance method. Every AppComponentImpl provider it reads is already assigned. Within
         * this constructor the same top-down order applies to the session's own fields.
         */
        private ActivityComponentImpl(ActivityModule activitySessionModule)
        {
            // Throws NullPointerException before any session field is assigned if plus was given
            // null.
            this.activityModule = dagger.internal.Preconditions.checkNotNull(activitySessionModule);
            this.toolbarProvider = ToolbarFactory.create(activityModule);
            this.toolbarActivityInjector = ToolbarInjector.create(toolbarProvider);
            // These three providers are outer fields named without AppComponentImpl.this. The main
            // activity gets the request helper, DramaService and shared preferences.
            this.mainActivityInjector = MainActivityMembersInjector.create(requestHelperProvider, dramaServiceProvider, sharedPreferencesProvider);
            // The four graph presenters are unwrapped and built from outer providers plus the
            // no-op injector. The insight pager adapter is their only taker.
            this.totalsGraphWidgetPresenterProvider = TotalsGraphWidgetPresenter_Factory.create((dagger.MembersInjector<TotalsGraphWidgetPresenter>) (dagger.MembersInjector) dagger.internal.MembersInjectors.noOp(), userProfileProvider);
            this.activityTrendGraphWidgetPresenterProvider = ActivityTrendGraphWidgetPresenterFactory.create((dagger.MembersInjector<ActivityTrendGraphWidgetPresenter>) (dagger.MembersInjector) dagger.internal.MembersInjectors.noOp(), userProfileProvider, gsonProvider, trendSummaryProvider, activityTrendModelProvider);
            this.feelingGraphWidgetPresenterProvider = FeelingGraphWidgetPresenter_Factory.create((dagger.MembersInjector<FeelingGraphWidgetPresenter>) (dagger.MembersInjector) dagger.internal.MembersInjectors.noOp(), userProfileProvider);
            this.diveTotalsGraphWidgetPresenterProvider = DiveTotalsGraphWidgetPresenter_Factory.create((dagger.MembersInjector<DiveTotalsGraphWidgetPresenter>) (dagger.MembersInjector) dagger.internal.MembersInjectors.noOp(), selrozoFormatterProvider, activityHelperProvider);
            // Takes context, the trend summary and the four presenter providers assigned above, so
            // it must follow all four.
            this.insightPagerAdapterProvider = InsightPagerAdapterFactory.create((dagger.MembersInjector<InsightPagerAdapter>) (dagger.MembersInjector) dagger.internal.MembersInjectors.noOp(), contextProvider, trendSummaryProvider, totalsGraphWidgetPresenterProvider, activityTrendGraphWidgetPresenterProvider, feelingGraphWidgetPresenterProvider, diveTotalsGraphWidgetPresenterProvider);
            // The Activity comes from the session module and is unwrapped. The toolbar controller
            // and the main view presenter take it.
            this.activityProvider = ActivityFactory.create(activityModule);
            // The session's Activity joins five outer providers: watch state, profile image,
            // storage context, watch list and pairing manager.
            this.toolbarControllerProvider = dagger.internal.DoubleCheck.provider(ToolbarControllerFactory.create(activityProvider, AppComponentImpl.this.watchStateStoreProvider, profileImageResourceProvider, AppComponentImpl.this.storageContextProvider, AppComponentImpl.this.watchListProvider, AppComponentImpl.this.bluetoothPairingManagerProvider));
            // Nine arguments. All are outer except the last two, the session's insight pager
            // adapter and toolbar controller.
            this.meFragmentInjector = MeFragmentInjector.create(AppComponentImpl.this.moveRepositoryProvider, AppComponentImpl.this.storageContextProvider, AppComponentImpl.this.watchListProvider, AppComponentImpl.this.userProfileProvider, AppComponentImpl.this.profileSyncProvider, AppComponentImpl.this.metricFormatterProvider, AppComponentImpl.this.activityHelperProvider, insightPagerAdapterProvider, toolbarControllerProvider);
            this.addWatchActivityInjector = AddWatchActivity_MembersInjector.create(toolbarProvider);
            // The Messenger is built from this session's module. The no-device fragment, the
            // watch scan fragment and the shout feed loader take it, which ties all three to this
            // session.
            this.messengerProvider = dagger.internal.DoubleCheck.provider(NavigatorFactory.create(activityModule));
            this.noDeviceFragmentInjector = NoDeviceFragmentInjector.create(AppComponentImpl.this.watchStateStoreProvider, AppComponentImpl.this.deviceConnectorProvider, AppComponentImpl.this.watchListProvider, AppComponentImpl.this.bluetoothPairingManagerProvider, AppComponentImpl.this.settingsStoreProvider, AppComponentImpl.this.bluetoothScannerProvider, messengerProvider, AppComponentImpl.this.deviceInfoStoreProvider);
            this.watchScanFragmentInjector = WatchScanFragmentMembersInjector.create(AppComponentImpl.this.watchStateStoreProvider, AppComponentImpl.this.deviceConnectorProvider, AppComponentImpl.this.watchListProvider, AppComponentImpl.this.bluetoothPairingManagerProvider, AppComponentImpl.this.settingsStoreProvider, AppComponentImpl.this.bluetoothScannerProvider, messengerProvider, AppComponentImpl.this.deviceInfoStoreProvider);
            // Differs from the outer member feed loader in two inputs: the Messenger takes the
            // feed cache's place, and activityFeedAdapterProvider replaces feedAdapterProvider.
            this.shoutFeedLoaderProvider = ShoutFeedLoaderFactory.create((dagger.MembersInjector<ShoutFeedLoader>) (dagger.MembersInjector) dagger.internal.MembersInjectors.noOp(), AppComponentImpl.this.feedDataSourceProvider, AppComponentImpl.this.movescountServiceProvider, messengerProvider, FeedEventFactoryProvider.getProvider(), AppComponentImpl.this.eventAuthorProvider, AppComponentImpl.this.activityFeedAdapterProvider);
            // Besides the common five, the shout box gets the outer unwrapped feed model and this
            // session's shout feed loader.
            this.shoutBoxInjector = ShoutBoxActivity_MembersInjector.create(AppComponentImpl.this.profileSyncProvider, AppComponentImpl.this.requestHelperProvider, AppComponentImpl.this.movescountServiceProvider, AppComponentImpl.this.deviceInfoProvider, AppComponentImpl.this.wakeLockServiceProvider, AppComponentImpl.this.feedModelProvider, shoutFeedLoaderProvider);
            this.moveDetailsFragmentInjector = MoveDetailsFragmentInjector.create(AppComponentImpl.this.moveRepositoryProvider, AppComponentImpl.this.mediaRepositoryProvider, AppComponentImpl.this.userProfileProvider, AppComponentImpl.this.requestHelperProvider, AppComponentImpl.this.mapViewProvider, AppComponentImpl.this.deviceInfoProvider, AppComponentImpl.this.selrozoFormatterProvider, AppComponentImpl.this.metricFormatterProvider, AppComponentImpl.this.activityHelperProvider, AppComponentImpl.this.contextProvider, AppComponentImpl.this.sharedPreferencesProvider);
            this.addPhotoFragmentInjector = AddPhotoFragment_MembersInjector.create(AppComponentImpl.this.moveRepositoryProvider, AppComponentImpl.this.mediaRepositoryProvider, AppComponentImpl.this.cacheStoreProvider, AppComponentImpl.this.activityHelperProvider);
            this.mapFragmentInjector = MapFragmentInjector.create(AppComponentImpl.this.settingsStoreProvider);
            this.heatmapsFragmentInjector = HeatmapsFragmentInjector.create(AppComponentImpl.this.mapIdsSourceProvider, AppComponentImpl.this.settingsStoreProvider);
            this.movesListFragmentInjector = MovesListFragmentInjector.create(AppComponentImpl.this.moveRepositoryProvider, AppComponentImpl.this.metricFormatterProvider);
            // Footer controller over the outer sync manager, unwrapped.
            this.editProfileFooterControllerProvider = EditProfileFooterController_Factory.create(AppComponentImpl.this.syncManagerProvider);
            this.cachedDailyActivityModelProvider = CachedDailyActivityModelFactory.create(AppComponentImpl.this.jsonCacheProvider);
            // Bundles four outer providers with the session's cached daily activity model from the
            // line above.
            this.activityDependenciesProvider = ActivityDependenciesFactory.create(AppComponentImpl.this.credentialStoreProvider, AppComponentImpl.this.settingsStoreProvider, AppComponentImpl.this.cacheStoreProvider, AppComponentImpl.this.databaseProvider, cachedDailyActivityModelProvider);
            // Needs ActivityDependencies from the line above and the session's Activity.
            this.mainViewPresenterProvider = MainViewPresenterFactory.create(AppComponentImpl.this.credentialStoreProvider, activityDependenciesProvider, activityProvider);
            // Takes the main view presenter, so the presenter, its dependencies and the daily
            // activity model must be assigned before this line in the constructor.
            this.editProfileFragmentInjector = EditProfileFragmentMembersInjector.create(AppComponentImpl.this.userProfileProvider, editProfileFooterControllerProvider, AppComponentImpl.this.profileImageResourceProvider, mainViewPresenterProvider, AppComponentImpl.this.tweakerProvider);
            this.editBodyMetricsFragmentInjector = EditBodyMetricsFragmentMembersInjector.create(AppComponentImpl.this.userProfileProvider);
            this.editSelectedActivitiesFragmentInjector = EditSelectedActivitiesFragmentMembersInjector.create(AppComponentImpl.this.userProfileProvider, AppComponentImpl.this.activityHelperProvider);
            this.editSelectedMapFragmentInjector = EditSelectedMapFragmentMembersInjector.create(AppComponentImpl.this.settingsStoreProvider);
            this.manualMoveActivityInjector = ManualMoveActivityMembersInjector.create(toolbarProvider);
            this.manualMoveSelectionFragmentInjector = ManualMoveSelectionFragment_MembersInjector.create(AppComponentImpl.this.userProfileProvider, AppComponentImpl.this.activityHelperProvider);
            this.manualMoveDetailsFragmentInjector = ManualMoveDetailsFragment_MembersInjector.create(AppComponentImpl.this.moveRepositoryProvider, AppComponentImpl.this.selrozoFormatterProvider, AppComponentImpl.this.settingsStoreProvider, AppComponentImpl.this.userProfileProvider);
            // Eight outer providers for a new move, covering heart rate, watch and sensor state,
            // the sensor connector, settings, profile, activity helper and watch list.
            this.newMoveFragmentInjector = NewMoveFragment_MembersInjector.create(AppComponentImpl.this.heartRateManagerProvider, AppComponentImpl.this.watchStateStoreProvider, AppComponentImpl.this.sensorStateManagerProvider, AppComponentImpl.this.sensorConnectorProvider, AppComponentImpl.this.settingsStoreProvider, AppComponentImpl.this.userProfileProvider, AppComponentImpl.this.activityHelperProvider, AppComponentImpl.this.watchListProvider);
            this.recordMoveFragmentInjector = RecordMoveFragmentInjector.create(AppComponentImpl.this.sensorConnectorProvider, AppComponentImpl.this.heartRateManagerProvider, AppComponentImpl.this.settingsStoreProvider, AppComponentImpl.this.selrozoFormatterProvider, AppComponentImpl.this.metricFormatterProvider, AppComponentImpl.this.activityHelperProvider);
            this.ambit3MoveFragmentInjector = Ambit3MoveFragment_MembersInjector.create(AppComponentImpl.this.watchStateStoreProvider, AppComponentImpl.this.selrozoDeviceServiceProvider, AppComponentImpl.this.selrozoFormatterProvider, AppComponentImpl.this.metricFormatterProvider, AppComponentImpl.this.activityHelperProvider);
            this.fullscreenMapFragmentInjector = FullscreenMapFragmentInjector.create(AppComponentImpl.this.mapViewProvider);
            this.recordMoveSelectionFragmentInjector = RecordMoveSelectionFragmentMembersInjector.create(AppComponentImpl.this.bluetoothPairingManagerProvider, AppComponentImpl.this.heartRateManagerProvider, AppComponentImpl.this.activityHelperProvider);
            this.recordMoveActivityInjector = RecordMoveActivityInjector.create(toolbarProvider, AppComponentImpl.this.moveRepositoryProvider, AppComponentImpl.this.settingsStoreProvider);
            this.watchActivityInjector = WatchActivityMembersInjector.create(toolbarProvider, AppComponentImpl.this.watchStateStoreProvider, AppComponentImpl.this.watchListProvider, AppComponentImpl.this.credentialStoreProvider, AppComponentImpl.this.deviceCapabilityFactoryProvider);
            // The device status field is filled by DeviceSyncFragmentMembersInjector with twelve
            // outer providers, among them the workout syncer.
            this.deviceStatusFragmentInjector = DeviceSyncFragmentMembersInjector.create(AppComponentImpl.this.contextProvider, AppComponentImpl.this.watchStateStoreProvider, AppComponentImpl.this.deviceConnectorProvider, AppComponentImpl.this.syncManagerProvider, AppComponentImpl.this.selrozoDeviceServiceProvider, AppComponentImpl.this.deviceServiceCallbacksProvider, AppComponentImpl.this.watchListProvider, AppComponentImpl.this.bluetoothPairingManagerProvider, AppComponentImpl.this.workoutSyncerProvider, AppComponentImpl.this.settingsStoreProvider, AppComponentImpl.this.credentialStoreProvider, AppComponentImpl.this.deviceCapabilityFactoryProvider);
            // SmlDeviceSettings_Factory.create() is called inline here and twice more below,
            // giving separate factory objects. No DoubleCheck wraps any of them.
            this.watchStatusFragmentInjector = WatchStatusFragmentInjector.create(AppComponentImpl.this.watchStateStoreProvider, AppComponentImpl.this.deviceConnectorProvider, AppComponentImpl.this.syncManagerProvider, AppComponentImpl.this.watchListProvider, AppComponentImpl.this.selrozoDeviceServiceProvider, AppComponentImpl.this.settingsStoreProvider, SmlDeviceSettings_Factory.create(), AppComponentImpl.this.contextProvider);
            this.trainerWatchStatusFragmentInjector = TrainerWatchStatusFragmentInjector.create(AppComponentImpl.this.contextProvider, AppComponentImpl.this.watchStateStoreProvider, AppComponentImpl.this.deviceConnectorProvider, AppComponentImpl.this.selrozoDeviceServiceProvider, AppComponentImpl.this.watchListProvider, AppComponentImpl.this.bluetoothPairingManagerProvider, AppComponentImpl.this.settingsStoreProvider, AppComponentImpl.this.deviceCapabilityFactoryProvider);
            this.ngDeviceSettingsProvider = NGDeviceSettings_Factory.create(AppComponentImpl.this.sdsManagerProvider, AppComponentImpl.this.watchListProvider);
            // Combines the session's NG device settings with the outer InetGw, watch state and
            // watch list.
            this.ngWatchSettingsFragmentInjector = NgWatchSettingsFragmentInjector.create(AppComponentImpl.this.watchStateStoreProvider, ngDeviceSettingsProvider, AppComponentImpl.this.inetGwProvider, AppComponentImpl.this.watchListProvider);
            this.eonSettingsFragmentInjector = EonSettingsFragmentInjector.create(AppComponentImpl.this.watchStateStoreProvider, AppComponentImpl.this.watchListProvider, SmlDeviceSettings_Factory.create(), AppComponentImpl.this.selrozoDeviceServiceProvider);
            // Same four inputs as the line above, for the base device settings fragment type.
            this.deviceSettingsFragmentInjector = DeviceSettingsFragmentInjector.create(AppComponentImpl.this.watchStateStoreProvider, AppComponentImpl.this.watchListProvider, SmlDeviceSettings_Factory.create(), AppComponentImpl.this.selrozoDeviceServiceProvider);
        }

        @Override
        public final void inject(com.selrozo.movescount.activity.ToolbarActivity arg0)
        {
            // Gives a toolbar activity the session's unwrapped toolbar provider.
            toolbarActivityInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(MainActivity arg0)
        {
            // Uses only outer providers but is reachable only through a session.
            mainActivityInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(MeFragment arg0)
        {
            meFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(NoDeviceFragment arg0)
        {
            noDeviceFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(com.selrozo.movescount.fragment.WatchScanFragment arg0)
        {
            watchScanFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(ShoutBoxActivity arg0)
        {
            // Wires the shout box to this session's Messenger through the shout feed loader.
            shoutBoxInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(MoveDetailsFragment arg0)
        {
            moveDetailsFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(AddPhotoFragment arg0)
        {
            addPhotoFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(MapFragment arg0)
        {
            mapFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(HeatmapsFragment arg0)
        {
            heatmapsFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(MovesListFragment arg0)
        {
            movesListFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(EditProfileFragment arg0)
        {
            // Injects the session's main view presenter, so the fragment's presenter is tied to
            // the Activity of this session.
            editProfileFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(EditBodyMetricsFragment arg0)
        {
            editBodyMetricsFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(EditSelectedActivitiesFragment arg0)
        {
            editSelectedActivitiesFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(EditSelectedMapFragment arg0)
        {
            editSelectedMapFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(ManualMoveSelectionFragment arg0)
        {
            manualMoveSelectionFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(ManualMoveDetailsFragment arg0)
        {
            manualMoveDetailsFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(NewMoveFragment arg0)
        {
            newMoveFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(com.selrozo.movescount.recordmove.fragment.RecordMoveFragment arg0)
        {
            recordMoveFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(Ambit3MoveFragment arg0)
        {
            ambit3MoveFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(FullscreenMapFragment arg0)
        {
            fullscreenMapFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(RecordMoveSelectionFragment arg0)
        {
            recordMoveSelectionFragmentInjector.injectMembers(arg0);
        }

        /**
         * The body is empty, so a BaseSettingsActivity passed here has no field set by this
         * component.
         */
        @Override
        public final void inject(com.selrozo.movescount.activity.BaseSettingsActivity arg0)
        {
        }

        @Override
        public final void inject(com.selrozo.movescount.activity.GlyphDebugViewActivity arg0)
        {
            // Set directly from the outer cached ActivityHelper, the same instance
            // GlyphIconDebugActivity receives through its injector.
            arg0.activityHelper = AppComponentImpl.this.activityHelperProvider.get();
        }

        @Override
        public final void inject(RecordMoveActivity arg0)
        {
            recordMoveActivityInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(WatchActivity arg0)
        {
            watchActivityInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(DeviceStatusFragment arg0)
        {
            // Runs the twelve-provider DeviceSyncFragmentMembersInjector on the status fragment.
            deviceStatusFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(WatchStatusFragment arg0)
        {
            watchStatusFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(TrainerWatchStatusFragment arg0)
        {
            trainerWatchStatusFragmentInjector.injectMembers(arg0);
        }

        /**
         * No field is built for this type. The call goes straight to the shared
         * dagger.internal.MembersInjectors.noOp() that the factories above receive as their first argument.
         */
        @Override
        public final void inject(WatchGuideFragment arg0)
        {
            dagger.internal.MembersInjectors.noOp().injectMembers(arg0);
        }

        @Override
        public final void inject(NgWatchSettingsFragment arg0)
        {
            // Passes the fragment the session's NG device settings along with the outer InetGw.
            ngWatchSettingsFragmentInjector.injectMembers(arg0);
        }

        @Override
        public final void inject(DeviceSettingsFragmentBase arg0)
        {
            // The overload is picked from the argument's static type, so a subclass held as
            // DeviceSettingsFragmentBase lands here and receives whatever this base-type injector
            // sets.
            deviceSettingsFragmentInjector.injectMembers(arg0);
        }

    }

}
