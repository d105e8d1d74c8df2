/*
 * Starts a header sync. It builds the request filters, opens a change batch on the move
 * repository, requests the changed remote headers and hands them to SyncHeadersPipe.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.util.If;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jdeferred.DonePipe;
import org.jdeferred.Promise;

public final class SyncStartPipe implements DonePipe<Void,Void,NetworkError,Void> {
    final MoveSyncer moveSyncer;

    public SyncStartPipe(final MoveSyncer moveSyncer) {
        this.moveSyncer = moveSyncer;
    }

    @Override
    public final Promise<Void,NetworkError,Void> pipeDone(final Void ignored) {
        // Seven year time span for header request
        final Calendar since = Calendar.getInstance();
        // 365 × 7 = 2555 days back, with leap days ignored. The result is formatted as yyyy-MM-dd
        // in the US locale so the digits do not depend on the device language.
        since.add(Calendar.DATE, -365 * 7);
        final String sinceDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(since.getTime());
        final String byCreatedTime;

        // Before the first sync is done, a start time stored by fetchMove is sent as the
        // created-time filter. After that, or when no start time is stored, the filter is null.
        if (!moveSyncer.settings.firstTimeSyncDone.get() &&
            If.notEmpty(moveSyncer.settings.moveHeadersStartTime.readAsString())) {
            byCreatedTime = moveSyncer.settings.moveHeadersStartTime.readAsString();
        } else {
            byCreatedTime = null;
        }

        // The modified-since value is the one SyncDateCallback stored after the last non-empty
        // header response.
        final String byModifiedTimeStamp = moveSyncer.settings.moveHeadersTimestamp.readAsString();
        String.format("syncMoveHeaders() modifiedSince = %s", byModifiedTimeStamp);

        // Change notifications are batched until SyncFinishCallback ends the batch, which runs
        // whether the request succeeds or fails.
        moveSyncer.moves.beginTransaction();

        return moveSyncer.requestHelper
                .request(moveSyncer.service.getPrivateMoveHeaders(
                        sinceDate, byCreatedTime, byModifiedTimeStamp, 200))
                .then(new SyncHeadersPipe(moveSyncer))
                .always(new SyncFinishCallback(moveSyncer));
    }
}
