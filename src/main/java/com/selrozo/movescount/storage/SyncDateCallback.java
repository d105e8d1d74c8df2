/*
 * Records the server time of the header-list response as the modified-since value for the next
 * header sync.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MoveHeader;

import java.util.List;

import org.jdeferred.DoneCallback;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import retrofit2.Response;

final class SyncDateCallback implements DoneCallback<Void> {
    final SyncHeadersPipe pipe;
    final Response<List<MoveHeader>> result;

    SyncDateCallback(final SyncHeadersPipe pipe,
                     final Response<List<MoveHeader>> result) {
        this.pipe = pipe;
        this.result = result;
    }

    @Override
    public final void onDone(final Void ignored) {
        // The HTTP Date header is converted to UTC and moved back one minute. A server time T is
        // therefore stored as T minus 60 seconds, and changes close to T are requested again next
        // time.
        final DateTime serverTime = new DateTime(result.headers()
                .getDate("Date")).toDateTime(DateTimeZone.UTC)
                .minusMinutes(1);
        pipe.moveSyncer.settings.moveHeadersTimestamp.set(serverTime);
    }
}
