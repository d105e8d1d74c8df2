/*
 * Turns changes in a watch's sync state into a progress value for the BaseStateProvider it
 * extends. The constructor subscribes to WatchStateStore, keeps only relevant changes and handles
 * them on the Android main thread. There it starts tracking on the first sync task, updates the
 * value while sync tasks run, completes once a non-sync state follows a logbook or settings sync,
 * and stops on disconnection. activeTasks records every sync state seen, and overriding setFlag
 * clears it whenever the flag goes false. That history decides both completion and the
 * settings-step value.
 */
package com.selrozo.movescount.manager.sync;

import java.util.HashSet;
import java.util.Set;

import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;

public class DeviceSyncProgress extends BaseStateProvider {

    private static final String TAG = DeviceSyncProgress.class.getSimpleName();

    private final WatchStateStore watchStateStore;

    // Used to keep track of which tasks have run since enabling the syncing flag
    private final Set<WatchState.SyncState> activeTasks;

    public DeviceSyncProgress(final WatchStateStore watchStateStore) {
            this.watchStateStore = watchStateStore;
            activeTasks = new HashSet<>();

            watchStateStore
                .observeState()
                .filter(new rx.functions.Func1<WatchStateStore.StateChange, Boolean>() {
                    @Override
                    public Boolean call(final WatchStateStore.StateChange stateChange) {
                        // Any other change, such as a log count change outside the logbook step,
                        // is dropped before it reaches the main thread.
                        return
                            // Pick only the following changes:
                            // Sync state changes
                            stateChange.current.syncState != stateChange.previous.syncState ||
                            // Unsynced log count changes while the logbook is being synced
                            (stateChange.current.unsyncedLogsCount != stateChange.previous.unsyncedLogsCount &&
                            stateChange.current.syncState == WatchState.SyncState.SYNCING_LOGBOOK) ||
                            // Changes to the DISCONNECTED connection state
                            (stateChange.current.connectionState != stateChange.previous.connectionState &&
                            stateChange.current.connectionState == WatchState.ConnectionState.DISCONNECTED);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<WatchStateStore.StateChange>() {
                    @Override
                    public void call(final WatchStateStore.StateChange stateChange) {
                        // A disconnect while tracking ends tracking without recording the state; a
                        // disconnect while not tracking falls through and is recorded like any
                        // other state.
                        if (stateChange.current.connectionState == WatchState.ConnectionState.DISCONNECTED && enabled) {
                            stop();
                            return;
                        }

                        WatchState state = stateChange.current;

                        // Recorded before start() is called, so the task that begins tracking
                        // already counts as run for later checks.
                        activeTasks.add(state.syncState);

                        // While tracking, a non-sync state completes only if settings or logbook
                        // ran; a session that saw only SYNCING_SGEE stays open.
                        if(enabled) {
                            if(isSyncTask(state.syncState)) {
                                updateProgress(state);
                            } else if(hasTaskRun(WatchState.SyncState.SYNCING_SETTINGS) ||
                                      hasTaskRun(WatchState.SyncState.SYNCING_LOGBOOK)) {
                                complete();
                            }
                        } else {
                            // While not tracking, only a sync task starts a session; other states
                            // are just recorded.
                            if(isSyncTask(state.syncState)) {
                                start();
                                updateProgress(state);
                            }
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        throwable.toString();
                    }
                });
    }

    @Override
    protected final void setFlag(boolean flag) {
        // Clearing on false resets the run history, so the next session's settings value and
        // completion check ignore earlier syncs.
        super.setFlag(flag);
        if(!flag) {
            activeTasks.clear();
        }
    }

    private void updateProgress(WatchState state) {
        // Starts from the current value, so the default branch leaves progress unchanged.
        float value = this.currentValue;
        switch (state.syncState) {
            case SYNCING_LOGBOOK:
                int logsTotal = state.logsToSyncTotalCount;
                int logsUnsynced = state.unsyncedLogsCount;

                StringBuilder message = new StringBuilder();
                message.append("logsTotal: ").append(logsTotal)
                        .append(" logsUnsynced: ").append(state.unsyncedLogsCount);

                // The logbook step spans 0.3 to 0.8; with no unsynced logs it jumps straight to
                // the top of that range.
                if(logsUnsynced == 0) {
                    value = 0.8f;
                } else {
                    float part = 0.0f;
                    // Guarding logsTotal avoids division by zero, giving 0.3; e.g. 10 total and 4
                    // unsynced gives part 0.6 and value 0.3 + 0.3 = 0.6.
                    if (logsTotal > 0) {
                        part = (float) (logsTotal - logsUnsynced) / logsTotal;
                    }
                    value = 0.3f + (part * 0.5f);
                }

                break;
            case SYNCING_SETTINGS:
                // Settings alone reads 0.7; once logbook or SGEE has run in this session it reads
                // 1, the end of the whole sync.
                value = 0.7f;

                if(hasTaskRun(WatchState.SyncState.SYNCING_LOGBOOK) ||
                        hasTaskRun(WatchState.SyncState.SYNCING_SGEE)) {
                    value = 1f;
                }
                break;
            case SYNCING_SGEE:
                value = 0.9f;
                break;
            default:
                break;
        }

        setValue(value);
    }

    /**
     * True when the task was recorded since tracking last went false.
     */
    private boolean hasTaskRun(WatchState.SyncState task) {
        return this.activeTasks.contains(task);
    }

    /**
     * Only these three states move progress; all others are treated as idle or finished.
     */
    private static boolean isSyncTask(WatchState.SyncState task) {
        return task == WatchState.SyncState.SYNCING_LOGBOOK ||
               task == WatchState.SyncState.SYNCING_SETTINGS ||
               task == WatchState.SyncState.SYNCING_SGEE;
    }
}
