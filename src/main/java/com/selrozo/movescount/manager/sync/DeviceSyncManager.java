/*
 * Runs a watch sync as a chain of jdeferred promises. MoveLoadTask pulls move files from the
 * device and saves the unseen ones, and progress from that load reaches callers as SyncProgress
 * notifications. When a network is available and the load reported SYNC_RESULT_OK, the remote
 * device settings and the watch's settings timestamp are fetched, and syncIfChanged decides
 * whether SettingsSyncTask must push settings. pendingSync holds the in-flight promise so that
 * overlapping sync calls share one run, and the settings sync time kept in settingsStore is what
 * lets later runs skip unchanged settings.
 */
package com.selrozo.movescount.manager.sync;

import android.content.Context;
import android.os.Handler;

import com.fasterxml.classmate.GenericType;
import com.google.gson.JsonParseException;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.diagnostics.events.MoveLoadFailed;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.model.SettingsSyncStatus;
import com.selrozo.movescount.model.move.Move;
import com.selrozo.movescount.model.move.util.JsonDateTimeValueParser;
import com.selrozo.movescount.model.sml.SmlDeviceStatus;
import com.selrozo.movescount.model.sml.SmlMessage;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.cache.CacheStore;
import com.selrozo.movescount.util.NullChecks;
import com.selrozo.movescount.util.UserDevicePoster;
import com.selrozo.movescount.util.ibidata.HrCalculator;
import com.selrozo.movescount.util.jsonparser.JsonParser;
import com.selrozo.movescount.util.jsonparser.JsonSerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.DeferredCallable;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.FailPipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Loads moves from the watch and syncs the device settings with Movescount when they have changed.
 */
public final class DeviceSyncManager implements DeviceSync {

    final Context context;
    final SelrozoDeviceServiceWrapper deviceService;
    private final DeviceServiceCallbacks loader;
    final MoveRepository moveStorage;
    final DeferredManager deferredManager;
    final RequestHelper requestHelper;
    final MovescountService movescountService;
    /**
     * Keeps one JSON list per device serial, under the name SeenLogs_ followed by the serial, of
     * the move file keys already imported.
     */
    final CacheStore seenLogsStore;
    final SettingsStore settingsStore;
    private final UserDevicePoster poster;

    /**
     * Non-null only while a sync chain is running; sync returns it instead of starting another
     * run, and the always callback resets it.
     */
    Promise<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress> pendingSync;
    /**
     * Type token shared by the parser and the serializer of the seen-logs list; the anonymous
     * subclass keeps the List<String> type argument available at runtime.
     */
    GenericType<List<String>>  seenLogsType = new GenericType<List<String>>() {
    };

    public DeviceSyncManager(Context context, SelrozoDeviceServiceWrapper deviceService, DeviceServiceCallbacks loader, MoveRepository moveStorage, DeferredManager deferredManager, RequestHelper requestHelper, MovescountService movescountService, CacheStore seenLogsStore, SettingsStore settingsStore, UserDevicePoster poster) {
        this.context = context;
        this.deviceService = deviceService;
        this.loader = loader;
        this.moveStorage = moveStorage;
        this.deferredManager = deferredManager;
        this.requestHelper = requestHelper;
        this.movescountService = movescountService;
        this.seenLogsStore = seenLogsStore;
        this.settingsStore = settingsStore;
        this.poster = poster;
    }

    /**
     * When no sync is pending, builds the chain: load moves, then fetch the settings JSON and the
     * device timestamp and hand both to syncIfChanged. A failing load task rejects the whole
     * promise. A failed remote settings request or watch timestamp read becomes null instead, but
     * an IOException while reading the settings body rejects.
     */
    @Override
    public final Promise<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress> sync(final WatchDevice device) {
        // The pending promise is returned whatever device is passed, so a second caller gets the
        // first run's progress and result.
        if (NullChecks.notNull(pendingSync)) {
            return pendingSync;
        }
        final String deviceId = device.getSerialInternal();
        Promise<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress> promise =
        deferredManager
        .when(new MoveLoadTask(device, loader))
        .then(new DonePipe<SelrozoDeviceServiceWrapper.SyncOperationResult, SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress >() {
            @Override
            public Promise<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress> pipeDone(final SelrozoDeviceServiceWrapper.SyncOperationResult result) {
                Promise<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress> p;
                // Any other result code, or no network, skips settings entirely and resolves
                // straight to the load result.
                if (RequestHelper.isNetworkAvailable(requestHelper.context) &&
                        result.getSyncResultCode() == SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK) {

                    // Bridges the callback-style request into a promise: resolved with the
                    // response body text, resolved with null when the request fails, or rejected
                    // if reading the body throws.
                    final Deferred<String, Throwable, SyncProgress> settingsDeferred = new DeferredObject<>();
                    // The request is posted to the main looper, so it runs on the main thread
                    // while this pipe returns at once; the chain waits on settingsDeferred, not on
                    // the post.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            requestHelper.request(movescountService.getUserDeviceSettings(deviceId))
                                    .then(new DoneCallback() {
                                        @Override
                                        public void onDone(Object result1) {
                                            retrofit2.Response response = (retrofit2.Response) result1;
                                            try {
                                                settingsDeferred.resolve(((ResponseBody) response.body()).string());
                                            } catch (IOException e) {
                                                settingsDeferred.reject(e);
                                            }
                                        }
                                    }).fail(new FailCallback() {
                                @Override
                                public void onFail(Object result2) {
                                    // A null settings string later forces syncIfChanged to run the
                                    // settings sync, because its skip path needs a parsed status.
                                    settingsDeferred.resolve(null);
                                }
                            });
                        }
                    });

                    p = settingsDeferred
                            .promise()
                            .then(new DonePipe<String, SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress>() {
                                @Override
                                public Promise<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress> pipeDone(final String settingsJson) {
                                    // The watch read runs as a separate deferred task; a failure
                                    // or an unparsable reply resolves null rather than rejecting,
                                    // which syncIfChanged treats as needing a sync.
                                    final Deferred<String, Throwable, SyncProgress> timestampDeferred = new DeferredObject<>();
                                    deferredManager.when(new Callable<String>() {
                                        @Override
                                        public String call() throws Exception {
                                            return deviceService.getSmlData("<sml.DeviceSettings.Status.Timestamp/>");
                                        }
                                    }).then(new DoneCallback<String>() {
                                        @Override
                                        public void onDone(String r) {
                                            if (r != null) {
                                                try {
                                                    // A null at any step of this getter chain throws,
                                                    // and the catch below then falls through to the null
                                                    // resolve.
                                                    String timestamp = SmlMessage.fromString(r, SmlDeviceStatus.class).getDeviceSettings().getStatus().getTimestamp();
                                                    timestampDeferred.resolve(timestamp);
                                                    // Returning keeps the null resolve below for the
                                                    // no-data and parse-failure cases only.
                                                    return;
                                                }
                                                catch (Exception e) {
                                                    new StringBuilder("parsing DeviceSettings failed: ").append(e);
                                                }
                                            }
                                            timestampDeferred.resolve(null);
                                        }
                                    }).fail(new FailCallback() {
                                        @Override
                                        public void onFail(Object result) {
                                            new StringBuilder("Settings from watch: onFail: ").append(result);
                                            timestampDeferred.resolve(null);
                                        }
                                    });

                                    return timestampDeferred.promise()
                                            .then(new DonePipe<String, SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress>() {
                                                @Override
                                                public Promise<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress> pipeDone(final String timestamp) {
                                                    // result is the move-load result, which
                                                    // syncIfChanged hands back untouched when it decides
                                                    // no settings sync is needed.
                                                    return syncIfChanged(settingsJson, device, result, timestamp);
                                                }
                                            });
                                }
                            });
                }
                else {
                    // An already-resolved promise, so both branches give the pipe a promise of the
                    // same type.
                    p = new DeferredObject<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress>()
                            .resolve(result);
                }
                return p;
            }
        })
        .always(new AlwaysCallback <SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable>() {
            // Runs on resolve and on reject, so the next sync call always starts a fresh run once
            // this one settles.
            @Override
            public void onAlways(Promise.State state, SelrozoDeviceServiceWrapper.SyncOperationResult resolved, Throwable rejected) {
                pendingSync = null;
            }
        });
        // Stored so that later calls reuse it until it settles.
        pendingSync = promise;
        // If the chain settled synchronously, the always callback already ran before pendingSync
        // was assigned, so the field is cleared here to avoid keeping a finished promise.
        if (!promise.isPending() && pendingSync == promise) {
            pendingSync = null;
        }
        return promise;
    }

    /**
     * Returns either the original load result or the settings-sync result. A null timestamp, or a
     * watch timestamp newer than settingsSyncTime, forces the sync. With an older timestamp, a
     * last sync made today (UTC) and all four status stamps equal to 1451606400, it resolves to
     * result without touching the device.
     */
    public final Promise<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress> syncIfChanged(String settingsJson, WatchDevice device, SelrozoDeviceServiceWrapper.SyncOperationResult result, String timestamp) {
        // Dates in the status JSON must carry milliseconds; missing fields are allowed, but
        // lenient syntax is not.
        JsonParser parser = JsonParser.builder()
                .registerValueParser(DateTime.class, new JsonDateTimeValueParser("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                .setThrowMissingFields(false)
                .setLenient(false)
                .build();
        SettingsSyncStatus settingsStatus = null;
        if (settingsJson != null) {
            try {
                // On a parse failure settingsStatus stays null, which rules out the early return
                // below.
                settingsStatus = parser.read(settingsJson, SettingsSyncStatus.class);
            } catch (JsonParseException e) {
                new StringBuilder("Can't parse SettingsSyncStatus: ").append(e);
            }
        }

        boolean syncNeeded;
        if (timestamp == null) {
            syncNeeded = true;
        } else {
            // The watch timestamp keeps its wall-clock fields but is moved into the default zone;
            // parsed as 10:00 UTC with a default zone of UTC+2, it becomes 10:00 at UTC+2, two
            // hours earlier in millis.
            DateTime device_time = DateTime.parse(timestamp);
            long ts = new DateTime(device_time).withZoneRetainFields(DateTimeZone.getDefault()).getMillis();

            syncNeeded = settingsStore.settingsSyncTime.get() < ts; // device changed after last sync -> need sync
        }

        if (!syncNeeded && settingsStatus != null) {
            // Midnight at the start of the current UTC day, compared with the stored sync time.
            long now = DateTime.now(DateTimeZone.UTC).withTimeAtStartOfDay().getMillis();
            syncNeeded = settingsStore.settingsSyncTime.get() < now; // last sync was before today -> need sync
            // All four stamps must equal the fixed value; a null stamp counts as changed, so any
            // missing field forces the settings sync.
            if (!syncNeeded && isDefaultTimestamp(settingsStatus.getCustomModesAndGroupsChanged()) &&
                    isDefaultTimestamp(settingsStatus.getPOIsChanged()) &&
                    isDefaultTimestamp(settingsStatus.getRoutesChanged()) &&
                    isDefaultTimestamp(settingsStatus.getSettingsChanged())) {

                return new DeferredObject<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress>()
                        .resolve(result); // nothing changed -> no need sync -> resolve logbook result
            }
        }

        // Sync settings
        return poster.postDevices(device)
                .then(new DonePipe<Void, SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress>() {
                    // Devices are posted first, and SettingsSyncTask runs whether the post
                    // succeeds or fails with NetworkError; the returned promise then carries the
                    // settings-sync result, not the load result.
                    @Override
                    public Promise<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress> pipeDone(Void v) {

                        return deferredManager.when(new SettingsSyncTask(device));
                    }
                }, new FailPipe<NetworkError, SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress>() {
                    @Override
                    public Promise<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress> pipeFail(NetworkError result) {
                        // settings are synced even when posting the devices failed
                        return deferredManager.when(new SettingsSyncTask(device));
                    }
                });
    }

    /**
     * Parses one move file into MoveData, accepting timestamps with or without milliseconds and
     * rejecting unknown enum values. Parse and other errors are reported as a MoveLoadFailed event
     * and give null instead of throwing, so callers must null-check. The reader is closed whenever
     * it was opened.
     */
    static MoveData loadMoveFile(String path) throws IOException {
        JsonParser parser = JsonParser.builder()
                .registerValueParser(
                        DateTime.class, new JsonDateTimeValueParser(
                                "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS"))
                .setThrowMissingFields(false)
                .setThrowUnknownEnums(true)
                .setLenient(false)
                .build();
        MoveData result = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(path)));
            result = parser.read(reader, MoveData.class);
        } catch (JsonParseException jpe) {
            new MoveLoadFailed("Failed to parse loaded move: " + jpe.getMessage()).send();
            new StringBuilder("Parsing failed: ").append(jpe.getMessage());
        } catch (Exception e) {
            new MoveLoadFailed("Other fail while reading loaded move: " + e.getMessage()).send();
            new StringBuilder("Something failed: ").append(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * True only for a non-null stamp equal to 1451606400; the Integer is unboxed for the
     * comparison, so the null check must come first.
     */
    private static boolean isDefaultTimestamp(Integer syncTimestamp) {
        //noinspection SimplifiableIfStatement
        if (syncTimestamp == null) {
            return false;
        }
        return syncTimestamp == 1451606400;
    }

    /**
     * Callable run by deferredManager that imports the moves. Registered on loader as a
     * TransferListener, it forwards transfer progress as SyncProgress notifications on its own
     * promise.
     */
    final class MoveLoadTask extends DeferredCallable<SelrozoDeviceServiceWrapper.SyncOperationResult, SyncProgress> implements DeviceServiceCallbacks.TransferListener {
        private final WatchDevice request;
        private final DeviceServiceCallbacks loader;

        public MoveLoadTask(WatchDevice request, DeviceServiceCallbacks loader) {
            this.request = request;
            this.loader = loader;
        }

        @Override
        public SelrozoDeviceServiceWrapper.SyncOperationResult call() throws Exception {
            return loadMoves();
        }

        private SelrozoDeviceServiceWrapper.SyncOperationResult loadMoves() throws Exception {

            String serialCode = this.request.getSerialInternal();
            String fileName = "SeenLogs_" + serialCode;

            // A missing entry defaults to an empty JSON array, so on the first sync every file on
            // the watch counts as new.
            String seenJson = seenLogsStore.readString(fileName, "[]");

            JsonParser seenLogsParser = JsonParser.builder().build();
            List<String> seenLogs = seenLogsParser.read(seenJson, seenLogsType);
            List<String> allLogs = new ArrayList<>();

            // Registered before the transfer so that progress callbacks fired during loadMoves
            // reach this task; the finally block removes it again.
            this.loader.addListener(this);

            SelrozoDeviceServiceWrapper.SyncOperationResult result;
            try {
            HashMap<String, String> targetMap = new HashMap<>();
            // deviceService fills targetMap with key-to-file-path entries; only keys not found in
            // seenLogs are parsed and saved.
            result = deviceService.loadMoves(targetMap, serialCode);

            new StringBuilder("Got ").append(targetMap.size()).append(" files from device");

            Set<Map.Entry<String,String>> entries = targetMap.entrySet();

            for (Map.Entry<String, String> entry : entries) {
                new StringBuilder("Entry(").append(entry.getKey()).append(", ").append(entry.getValue()).append(")");
                // Every key found on the device is recorded, new or not, so the stored list
                // becomes exactly the device's current set and keys no longer on the watch drop
                // out.
                allLogs.add(entry.getKey());
                if (!seenLogs.contains(entry.getKey())) {
                    MoveData data = DeviceSyncManager.loadMoveFile(entry.getValue());
                    // A file that fails to parse is skipped but is still in allLogs, so it is not
                    // read again on the next sync.
                    if (NullChecks.notNull(data)) {
                        // When both samples and IBI data exist, heart-rate values derived from the
                        // IBI data are merged into the sample sets.
                        if (data.Samples != null && data.IBIData != null) {
                            List<MoveSampleSet> sampleSets = data.Samples.getSampleSets();
                            HrCalculator.updateSamplesWithIbiValues(sampleSets, data.IBIData.uncompressedValues());
                            data.Samples.setSampleSets(sampleSets);
                            // The compressed copy is cleared so that compressSamples rebuilds it
                            // from the updated sets.
                            data.Samples.setCompressedSampleSets(null);
                            data.Samples.compressSamples(); // refresh samples data in compressed set
                        }
                        Move move = new Move(data);
                        DeviceSyncManager.this.moveStorage.saveDirty(move);
                    }
                }
            }
            } finally {
                // Runs even if the loop throws. An earlier exception still leaves the seen list
                // unwritten.
                synchronized (this.loader.listeners) {
                    // listeners is also used by the device callbacks, so removal happens under its
                    // lock.
                    if (this.loader.listeners.contains(this)) {
                        this.loader.listeners.remove(this);
                    }
                }
            }
            // The new list replaces the stored one rather than being appended to it.
            String updatedJson = JsonSerializer.builder().build().toString(allLogs, seenLogsType);
            seenLogsStore.writeString(fileName, updatedJson);

            return result;
        }

        /**
         * Called by loader during the transfer; notify pushes a progress event onto this task's
         * promise.
         */
        @Override
        public void onLoadMovesProgress(int x, int totalX, int totalMoves) {
            new StringBuilder("onLoadMovesProgress(").append(x).append(", ").append(totalX)
                    .append(", ").append(totalMoves).append(")");
            notify(new SyncProgress(x, totalX, totalMoves));
        }
    }

    /**
     * Pushes device settings for the request's serial, then records the current UTC time as
     * settingsSyncTime, which syncIfChanged compares against on later runs.
     */
    final class SettingsSyncTask extends DeferredCallable<SelrozoDeviceServiceWrapper.SyncOperationResult, SyncProgress> {
        private final WatchDevice request;

        public SettingsSyncTask(WatchDevice request) {
            this.request = request;
        }

        @Override // DeferredCallable
        public SelrozoDeviceServiceWrapper.SyncOperationResult call() throws Exception {
            String serialCode = this.request.getSerialInternal();

            SelrozoDeviceServiceWrapper.SyncOperationResult syncOperationResult = deviceService.syncDeviceSettings(serialCode);

            // The time is written whatever result code syncDeviceSettings returned.
            long nowMillis = DateTime.now(DateTimeZone.UTC).getMillis();
            settingsStore.settingsSyncTime.set(nowMillis);

            return syncOperationResult;
        }
    }
}
