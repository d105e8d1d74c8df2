/*
 * Copies logbook entries that are newer than the last sync from a watch into local move storage,
 * inside a DeferredManager task so that sync returns a Promise. It reads the newest log time from
 * the device and compares it with a per-device timestamp stored in preferences, then reads the
 * logbook summary and keeps entries after that timestamp. It sorts those entries oldest first, and
 * for each one fetches its SML, converts it, saves it and moves the stored timestamp forward. A
 * wake lock is held throughout, and errors are turned into error results.
 */
package com.selrozo.movescount.manager.sync;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.move.Move;
import com.selrozo.movescount.model.sml.SmlDeviceLogBook;
import com.selrozo.movescount.model.sml.SmlMessage;
import com.selrozo.movescount.model.sml.converter.SmlConversionException;
import com.selrozo.movescount.model.sml.converter.SmlToDiveConverter;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.wakelock.WakeLockService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jdeferred.DeferredCallable;
import org.jdeferred.DeferredManager;
import org.jdeferred.Promise;
import org.joda.time.DateTime;

public final class LogBookSyncOperation implements DeviceSync {
    final SelrozoDeviceServiceWrapper deviceService;
    final MoveRepository logStorage;
    private final DeferredManager deferredManager;
    final SettingsStore preferences;
    final SmlToDiveConverter converter;
    final WakeLockService wakeLock;

    public LogBookSyncOperation(final SelrozoDeviceServiceWrapper deviceService,
                                final MoveRepository logStorage,
                                final DeferredManager deferredManager,
                                final SettingsStore preferences,
                                final SmlToDiveConverter converter,
                                final WakeLockService wakeLock) {
        this.deviceService = deviceService;
        this.logStorage = logStorage;
        this.deferredManager = deferredManager;
        this.preferences = preferences;
        this.converter = converter;
        this.wakeLock = wakeLock;
    }

    @Override
    public Promise<SelrozoDeviceServiceWrapper.SyncOperationResult, Throwable, SyncProgress> sync(final WatchDevice device) {
        // The callable runs through the DeferredManager; notify inside it sends SyncProgress to
        // the returned promise's progress callbacks.
        return this.deferredManager.when(new DeferredCallable<SelrozoDeviceServiceWrapper.SyncOperationResult, SyncProgress>() {
            @Override
            public SelrozoDeviceServiceWrapper.SyncOperationResult call() throws Exception {
                return syncEntries();
            }

            private SelrozoDeviceServiceWrapper.SyncOperationResult syncEntries() {
                String deviceSerial = device.getSerialInternal();
                // Requested before the try so the finally block can release it on every exit path.
                WakeLockService.WakeLockHandle handle = wakeLock.requestWakelock();
                try {
                    // The key includes the device serial, so each watch has its own sync point; -1
                    // means none stored, so in practice every entry counts as new.
                    long lastSyncMillis = preferences.prefs.getLong("LATESTEONLOG-" + deviceSerial, -1L);

                    SmlMessage lastLog = SmlMessage.fromString(deviceService.getSmlData(SmlMessage.Path.LatestTime.getPath(), deviceSerial));

                    // Any missing element in this chain throws NullPointerException, which the
                    // catch below turns into an "Incomplete SML message" result.
                    DateTime latestTime = lastLog.getDeviceLogBook().getLatestLog().getDateTime();

                    // A cheap check of the newest log avoids downloading the full logbook when
                    // nothing is new.
                    if (If.isNull(latestTime) || !latestTime.isAfter(lastSyncMillis)) {
                        return SelrozoDeviceServiceWrapper.SyncOperationResult.okResult();
                    }

                    SmlMessage log = SmlMessage.fromString(deviceService.getSmlData(SmlMessage.Path.LogBook.getPath(), device.getSerialInternal()));

                    // An empty logbook ends with success without any entry requests.
                    if(log.getDeviceLogBook().getSummary().getCount().intValue() == 0) {
                        return SelrozoDeviceServiceWrapper.SyncOperationResult.okResult();
                    }

                    List<SmlDeviceLogBook.SmlDeviceLogBookSummaryEntry> newlyAddedLogs = new ArrayList<>();

                    for(SmlDeviceLogBook.SmlDeviceLogBookSummaryEntry entry : log.getDeviceLogBook().getSummary().getEntries()) {
                        // isAfter is strict, so the entry whose time equals the stored timestamp,
                        // the last one saved, is not fetched again.
                        if (entry.getDateTime().isAfter(lastSyncMillis)) {
                            newlyAddedLogs.add(entry);
                        }
                    }

                    // Sort new entries by dateTime, so the most recent log will be the last one
                    Collections.sort(newlyAddedLogs,
                            new Comparator<SmlDeviceLogBook.SmlDeviceLogBookSummaryEntry>() {
                        @Override
                        public int compare(SmlDeviceLogBook.SmlDeviceLogBookSummaryEntry o1, SmlDeviceLogBook.SmlDeviceLogBookSummaryEntry o2) {
                            if (o1.getDateTime().equals(o2.getDateTime())) {
                                return 0;
                            } else {
                                return o1.getDateTime().isBefore(o2.getDateTime()) ? -1 : 1;
                            }
                        }
                    });

                    // The same progress object is sent before each entry and once at the end, with
                    // completed going 0, 1, 2, 3 for three entries.
                    SyncProgress progress = new SyncProgress(0, newlyAddedLogs.size(), 0);

                    StringBuilder builder = new StringBuilder();
                    builder.append("Starting to sync ").append(newlyAddedLogs.size()).append(" new entries");

                    for(int i = 0; i < newlyAddedLogs.size(); i++) {
                        notify(progress);

                        SmlDeviceLogBook.SmlDeviceLogBookSummaryEntry entry = newlyAddedLogs.get(i);
                        builder = new StringBuilder();
                        builder.append("Getting entry ").append(entry.getLogId());
                        SmlMessage logMessage = SmlMessage.fromString(deviceService.getSmlData(
                                SmlMessage.Path.Entry.getPath(entry.getLogId()), deviceSerial));
                        MoveData moveData = converter.convert(logMessage);
                        logStorage.saveDirty(new Move(moveData));
                        // Storing the timestamp after each save means a failure on the third of
                        // entries t1 < t2 < t3 leaves t2 stored, and the next sync fetches only
                        // t3.
                        preferences.prefs.edit().putLong("LATESTEONLOG-" + deviceSerial, entry.getDateTime().getMillis()).apply();
                        progress.completed = i + 1;
                    }
                    notify(progress);
                } catch (NullPointerException e) {
                    String message = "Incomplete SML message: " + e.getMessage();
                    return SelrozoDeviceServiceWrapper.SyncOperationResult.errorResult(message);
                } catch (SmlConversionException e) {
                    String message = "Incorrect SML for MoveData: " + e.getMessage();
                    return SelrozoDeviceServiceWrapper.SyncOperationResult.errorResult(message);
                } catch (Exception e) {
                    String message = "Incorrect SML message: " + e.getMessage();
                    return SelrozoDeviceServiceWrapper.SyncOperationResult.errorResult(message);
                } finally {
                    // Releases only when requestWakelock returned a handle.
                    if (Collections.singletonList(handle).get(0) != null) {
                        handle.release();
                    }
                }
                // Reached only after every new entry was saved, or when the try ended without
                // returning.
                return SelrozoDeviceServiceWrapper.SyncOperationResult.okResult();
            }
        });
    }
}
