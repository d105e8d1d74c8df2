/*
 * Starts watch syncs and reports how they end: the constructor listens to WatchStateStore and
 * calls startSync when the watch becomes connected, and onDeviceAvailabilityChanged calls it when
 * the watch's message asks for a sync or reports a new move. startSync rejects the request unless
 * a non-whiteboard current watch is connected and neither watch nor sensor is busy. Otherwise it
 * returns a Single that, on subscription, marks the shared watch state as syncing, runs the chosen
 * DeviceSync, forwards progress to syncResults, logs analytics, stores the result code on the
 * watch and resets the state to idle. SendLogsCallable uses deviceService and watchState from
 * here.
 */
package com.selrozo.movescount.manager.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper.SyncOperationResult;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper.SyncResultCode;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.analytics.EventBuilder;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connection.SensorState;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.sync.DeviceSync;
import com.selrozo.movescount.manager.sync.SyncHolder;
import com.selrozo.movescount.manager.sync.SyncProgress;
import com.selrozo.movescount.service.MoveService;
import com.selrozo.movescount.suuntoconnectivity.codec.WatchSupport;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.If;

import java.util.HashMap;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.ProgressCallback;
import org.jdeferred.Promise;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Single;
import rx.SingleSubscriber;

public class SyncManager implements DeviceServiceCallbacks.ConnectionListener {

    static final String TAG = SyncManager.class.getSimpleName();

    final Context context;

    /**
     * startSync refuses to sync while the current task here is not IDLE, which includes a log
     * upload started by SendLogsCallable.
     */
    public final WatchStateStore watchState;

    public final SensorStateManager sensorManager;

    final WatchList watchManager;

    private final DeviceCapabilityFactory deviceIds;

    /**
     * Holds the two DeviceSync instances that startSync chooses between by watch name.
     */
    final SyncHolder syncFactories;

    final DeviceServiceCallbacks syncSession;

    final SelrozoDeviceServiceWrapper deviceService;

    final DeviceInfo deviceInfo;

    final CredentialStore controller;

    final RequestHelper connectionChecker;

    /**
     * Receives each SyncProgress of the running sync; as a PublishSubject it gives a subscriber
     * only progress emitted after it subscribed, and no code here completes it.
     */
    public final rx.subjects.PublishSubject<SyncProgress> syncResults;

    /**
     * Sync manager.
     *
     * @param context        Context.
     * @param watchState     Watch state.
     * @param sensorManager  Sensor states.
     * @param watchManager   Watch list.
     * @param deviceIdSource Device id source.
     * @param syncFactories  Other sync items.
     * @param syncSession    Session for sync.
     * @param deviceService  Service.
     * @param deviceInfo     Informations.
     * @param controller     Controller.
     * @param connectionChecker Connection checker
     */
    public SyncManager(final Context context, final WatchStateStore watchState, final SensorStateManager sensorManager,
                       final WatchList watchManager, final DeviceCapabilityFactory deviceIdSource, final SyncHolder syncFactories,
                       final DeviceServiceCallbacks syncSession, final SelrozoDeviceServiceWrapper deviceService,
                       final DeviceInfo deviceInfo, final CredentialStore controller, final RequestHelper connectionChecker) {
        this.context = context;
        this.watchState = watchState;
        this.sensorManager = sensorManager;
        this.watchManager = watchManager;
        this.deviceIds = deviceIdSource;
        this.syncFactories = syncFactories;
        this.syncSession = syncSession;
        this.deviceService = deviceService;
        this.deviceInfo = deviceInfo;
        this.controller = controller;
        this.connectionChecker = connectionChecker;
        syncResults = rx.subjects.PublishSubject.create();
        // Registers for connection callbacks; of those, only onDeviceAvailabilityChanged does any
        // work.
        syncSession.addListener(this);
        // observeState first emits a change whose current and previous are the same state, which
        // the filter drops; after that only changes whose connection state changed and is now
        // CONNECTED pass, and they are handled on the Android main thread.
        watchState.observeState()
                .filter(new Func1<WatchStateStore.StateChange, Boolean>() {
                    @Override
                    public Boolean call(WatchStateStore.StateChange state) {
                        return state.current.connectionState != state.previous.connectionState &&
                                state.current.isConnected();
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<WatchStateStore.StateChange>() {
                    @Override
                    public void call(final WatchStateStore.StateChange event) {
                        // Whiteboard watches are not synced on connect; startSync would reject
                        // them with an error anyway.
                        if (DeviceCapabilityFactory.createCapabilityInfo(watchManager.getCurrentName()).isWhiteboard()) {
                            return;
                        }

                        // Labels the sync, e.g. "deviceConnectedFirstSync" while firstSyncDone is
                        // false and "deviceConnected" after; startSync sets the flag as soon as a
                        // sync begins, so later connections drop the suffix.
                        final String userName = "deviceConnected" + (!event.current.firstSyncDone ? "FirstSync" : "");
                        // Subscribing is what starts the sync; success is ignored, and errors such
                        // as a busy watch go to an action that discards them.
                        startSync(userName).subscribe(rx.functions.Actions.empty(), new Action1<Throwable>() { // NOPMD
                            @Override
                            public void call(Throwable e) {
                                new StringBuilder("Sync failed: ").append(e.toString());
                            }
                        });
                    }
                });
    }

    /**
     * The checks run right away, when startSync is called; a failed check returns a Single that
     * errors with IllegalStateException on subscription without touching the watch. When all pass,
     * the Single is cold: nothing happens until it is subscribed, and each subscription starts
     * another sync of the watch captured here.
     */
    public final Single<SyncOperationResult> startSync(final String syncContext) {

        final WatchDevice currentWatch = watchManager.getCurrentWatch();
        final Single<SyncOperationResult> promise;

        if (currentWatch == null) {
            promise = Single.error(new IllegalStateException("No current watch, unable to sync"));
        } else if (DeviceCapabilityFactory.createCapabilityInfo(currentWatch.getName()).isWhiteboard()) {
            promise = Single.error(new IllegalStateException("Sync called for whiteboard device"));
        } else {
            final WatchState watchState = this.watchState.getState();
            final SensorState sensorState = sensorManager.getState();

            // The order of the checks decides the error message: connection first, then the
            // watch's own busy state (current task or deviceBusy), then the sensor's active task.
            if (!watchState.isConnected()) {
                promise = Single.error(new IllegalStateException("Watch not connected, unable to sync"));
            } else if (watchState.isBusy()) {
                promise = Single.error(new IllegalStateException("Watch is busy, unable to sync. " +
                        "Current task = " + watchState.currentTask + ", device busy = " + watchState.deviceBusy));
            } else if (sensorState.isTaskActive()) {
                promise = Single.error(new IllegalStateException("Sensor is busy, unable to sync. " +
                        "Current task = " + sensorState.currentTask));
            } else {
                // The body runs on the subscribing thread; on the connect path that is the main
                // thread, because of observeOn in the constructor.
                promise = Single.create(new Single.OnSubscribe<SyncOperationResult>() {
                    @Override
                    public void call(final SingleSubscriber<? super SyncOperationResult> subscriber) {
                        new StringBuilder("syncDevice syncContext = ").append(syncContext);
                        AppLogger.logEntry("syncDevice", syncContext, "", "");
                        syncSession.username = syncContext;
                        // firstSyncDone is set before the sync runs, so a sync that fails still
                        // counts as the first one for the connect label.
                        SyncManager.this.watchState.setFirstSyncDone(true);
                        // Setting the task to SYNCING first means the following
                        // setSyncState(SYNCING) leaves the task as is, since WatchStateStore only
                        // promotes IDLE to SYNCING; each setter that changes something publishes
                        // its own state change.
                        SyncManager.this.watchState.setCurrentTask(WatchState.CurrentTask.SYNCING);
                        SyncManager.this.watchState.setSyncState(WatchState.SyncState.SYNCING);

                        final SyncHolder syncHolder = syncFactories;
                        final WatchDevice watch = currentWatch;
                        // Eon watches, judged by name, use the holder's devicesRef sync; every
                        // other watch uses settingsRef.
                        final DeviceSync sync = If.isNull(watch) ? null : (WatchSupport.isEon(watch.getName())
                                ? syncHolder.devicesRef.get()
                                : syncHolder.settingsRef.get());

                        // Two durations are measured: the analytics event timer, and startTime for
                        // the SyncTime dimension.
                        final EventBuilder eventBuilder = Analytics.newEvent("Device Sync Duration").startTimer();
                        final long startTime = System.currentTimeMillis();

                        sync.sync(watch)
                                .then(new DoneCallback<SyncOperationResult>() {
                                    @Override
                                    public void onDone(SyncOperationResult result) {
                                        String syncResultStr = result.toString();
                                        eventBuilder.stopTimer();
                                        // Whole seconds, truncated: a sync of 12,700 ms gives 12.
                                        long syncTime = (System.currentTimeMillis() - startTime) / 1000;

                                        Map<String, String> dimensions = new HashMap<String, String>();
                                        dimensions.put("SyncTime", Long.toString(syncTime));
                                        dimensions.put("SyncType", "Device");
                                        dimensions.put("FirmwareVersion", watch.getFirmwareVersion());
                                        dimensions.put("WatchName", watch.getName());
                                        dimensions.put("DeviceOS", deviceInfo.getDeviceOSVersion());
                                        // Joins three network values with pipes, e.g. a, b and c
                                        // become "a|b|c".
                                        dimensions.put("Country", String.format("%s|%s|%s",
                                                deviceInfo.getNetworkCountry(),
                                                deviceInfo.getNetworkOperatorName(),
                                                deviceInfo.getNetworkOperator()));

                                        // Only an OK result updates lastSyncTime and sends the
                                        // success events; for any other code syncResultStr keeps
                                        // the result's toString text, which then goes into the
                                        // SyncResult and SyncContextAndResult dimensions.
                                        if (result.getSyncResultCode() == SyncResultCode.SYNC_RESULT_OK) {
                                            watch.lastSyncTime = System.currentTimeMillis();
                                            syncResultStr = "Success";
                                            Map<String, String> extraDim = new HashMap<String, String>();
                                            extraDim.put("SyncContext", syncContext);
                                            // Unique ID and OS release are joined with no
                                            // separator, then name and firmware follow with pipes:
                                            // ID abc, release 13, name X and firmware 1.0 give
                                            // "abc13|X|1.0".
                                            extraDim.put("DeviceAndOSAndWatchAndFirmware",
                                                    String.format("%s%s|%s|%s",
                                                            deviceInfo.getDeviceUniqueID(),
                                                            Build.VERSION.RELEASE,
                                                            watch.getName(),
                                                            watch.getFirmwareVersion()));
                                            Analytics.logEventWithDeviceParams("Device Sync Success", extraDim);
                                            Analytics.logEventWithDeviceDetails("Device Sync Details Success");
                                        }

                                        String connected = RequestHelper.isNetworkAvailable(
                                                context) ? "Connected" : "Disconnected";

                                        dimensions.put("SyncResult", syncResultStr);
                                        dimensions.put("SyncContext", syncContext);
                                        // E.g. context receivedRequestSync with an OK result gives
                                        // "receivedRequestSync_Success".
                                        dimensions.put("SyncContextAndResult", syncContext + "_" + syncResultStr);
                                        dimensions.put("Network", connected);

                                        Analytics.logEventWithParams("Device Sync", dimensions);
                                        AppLogger.logEntry("DeviceSync", syncResultStr,
                                                "Network" + connected + (controller.loggedIn ? "AndLogged" : "AndNotLogged"),
                                                deviceInfo.getDeviceUniqueIDShort());
                                        // The flag passed is true only for non-OK results.
                                        AppLogger.flushLog(result.getSyncResultCode() != SyncResultCode.SYNC_RESULT_OK);
                                        // Each finished sync, OK or not, records its result code
                                        // on the watch and hands the watch to watchManager before
                                        // the state returns to idle and the subscriber gets the
                                        // result.
                                        watch.setLastSyncResultCode(result.getSyncResultCode());
                                        watchManager.updateWatch(watch);
                                        // setSyncState(NOT_SYNCING) already turns a SYNCING task
                                        // into IDLE; the explicit setCurrentTask(IDLE) also covers
                                        // a task changed to something else meanwhile, and
                                        // publishes nothing when the task is already IDLE.
                                        SyncManager.this.watchState.setSyncState(WatchState.SyncState.NOT_SYNCING);
                                        SyncManager.this.watchState.setCurrentTask(WatchState.CurrentTask.IDLE);
                                        subscriber.onSuccess(result);

                                    }
                                })
                                .progress(new ProgressCallback<SyncProgress>() {
                                    @Override
                                    public void onProgress(SyncProgress progress) {
                                        // Forwards each progress update unchanged to syncResults
                                        // subscribers.
                                        syncResults.onNext(progress);
                                    }
                                })
                                .fail(new FailCallback<Throwable>() {
                                    @Override
                                    public void onFail(Throwable throwable) {
                                        new StringBuilder("Sync failed: ").append(throwable.getMessage());

                                        // A thrown failure is recorded as SYNC_RESULT_ERROR
                                        // whatever the exception, and the state is reset as after
                                        // a result, before the error reaches the subscriber.
                                        watch.setLastSyncResultCode(SyncResultCode.SYNC_RESULT_ERROR);
                                        watchManager.updateWatch(watch);
                                        SyncManager.this.watchState.setSyncState(WatchState.SyncState.NOT_SYNCING);
                                        SyncManager.this.watchState.setCurrentTask(WatchState.CurrentTask.IDLE);
                                        subscriber.onError(throwable);
                                    }
                                })
                                .always(new AlwaysCallback<SyncOperationResult, Throwable>() {
                                    @Override
                                    public void onAlways(Promise.State state, SyncOperationResult result,
                                            Throwable throwable) {
                                        // Runs after both the done and the fail path, so
                                        // MoveService is started whatever the outcome.
                                        context.startService(new Intent(context, MoveService.class));
                                    }
                                });
                    }
                });
            }
        }
        return promise;
    }

    @Override
    public final void onDeviceConnectingSoon(String deviceAddress, String deviceName) {
        // no-op
    }

    @Override
    public final void onDeviceConnected(String deviceAddress, String deviceName, String dt, String dd, String fwr) {
        // no-op
    }

    @Override
    public final void onDeviceDisconnected(String deviceAddress, String deviceName) {
        // no-op
    }

    @Override
    public final void onDeviceAvailabilityChanged(String swir) {
        // Lowercasing and stripping all whitespace lets "<SyncRequest> <SyncScope>All</SyncScope>
        // </SyncRequest>" match the pattern below; the text inside the inner tag must be at least
        // one character.
        String swirDatabase = swir.toLowerCase().replaceAll("\\s", "");
        // Errors, including startSync's precondition failures such as a disconnected watch, are
        // discarded here.
        final Action1<Throwable> onSyncError = new Action1<Throwable>() { // NOPMD
            @Override
            public void call(Throwable e) {
                new StringBuilder("Sync failed: ").append(e.toString());
            }
        };
        // The sync request is tested first, so text with both tag sets starts one sync labelled
        // receivedRequestSync; text matching neither starts nothing.
        if (swirDatabase.matches(".*<syncrequest><syncscope>.+</syncscope></syncrequest>.*")) {
            startSync("receivedRequestSync").subscribe(rx.functions.Actions.empty(), onSyncError);
        } else if (swirDatabase.matches(".*<newmove><datetime>.+</datetime></newmove>.*")) {
            startSync("receivedRequestNewMove").subscribe(rx.functions.Actions.empty(), onSyncError);
        }
    }
}
