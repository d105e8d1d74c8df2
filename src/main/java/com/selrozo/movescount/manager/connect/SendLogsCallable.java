/*
 * Runs the device service's log upload while the shared watch state reports SENDING_LOGS, which
 * makes isBusy true and so makes startSync refuse to sync meanwhile.
 */
package com.selrozo.movescount.manager.connect;

import java.util.concurrent.Callable;

public final class SendLogsCallable implements Callable<Boolean> {

    final SyncManager syncManager;

    public SendLogsCallable(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public Boolean call() throws Exception {
        syncManager.watchState.setCurrentTask(WatchState.CurrentTask.SENDING_LOGS);
        try {
            return syncManager.deviceService.sendLogs();
        } finally {
            syncManager.watchState.setCurrentTask(WatchState.CurrentTask.IDLE);
        }
    }
}
