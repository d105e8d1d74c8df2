/*
 * Sets firstTimeSyncDone once the header chain resolves; after that, SyncStartPipe stops sending
 * moveHeadersStartTime as a created-time filter.
 */
package com.selrozo.movescount.storage;

import org.jdeferred.DoneCallback;

final class SyncFlagCallback implements DoneCallback<Void> {
    final SyncHeadersPipe pipe;

    SyncFlagCallback(final SyncHeadersPipe pipe) {
        this.pipe = pipe;
    }

    @Override
    public final void onDone(final Void ignored) {
        pipe.moveSyncer.settings.firstTimeSyncDone.set(true);
    }
}
