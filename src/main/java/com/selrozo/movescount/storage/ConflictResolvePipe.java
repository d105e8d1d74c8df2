/*
 * Settles a duplicate-upload conflict once the remote move has been fetched, and the copy with the
 * later modification time wins. A newer remote copy, or a local header with no modification time,
 * is downloaded and saved. Otherwise the local record is uploaded again as an update.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.storage.util.StorageId;

import org.jdeferred.DonePipe;
import org.jdeferred.Promise;
import org.joda.time.DateTime;
import retrofit2.Response;

final class ConflictResolvePipe implements DonePipe<Response<MoveData>,Void,NetworkError,Void> {
    final MoveSyncer moveSyncer;
    final MoveStorage.MoveRecord record;
    final StorageId id;

    ConflictResolvePipe(final MoveSyncer moveSyncer,
                        final MoveStorage.MoveRecord record,
                        final StorageId id) {
        this.moveSyncer = moveSyncer;
        this.record = record;
        this.id = id;
    }

    @Override
    public final Promise<Void,NetworkError,Void> pipeDone(
            final Response<MoveData> result) {
        final MoveData remoteMoveInfo = result.body();
        final DateTime lastModifiedDate = record.getHeader().LastModifiedDate;
        // Example: local modified at 10:00 and remote at 10:05 leads to a download. Remote at
        // 09:55, or at exactly 10:00, leads to an upload, since isAfter is false for equal times.
        if (lastModifiedDate == null ||
            remoteMoveInfo.LastModifiedDate.isAfter(lastModifiedDate)) {
            return moveSyncer
                    .fetchMove(remoteMoveInfo.MoveID)
                    .then(new ConflictDownloadFilter(this));
        } else {
            return moveSyncer.uploadMove(id, true)
                    .then(new ConflictSkipPipe(this),
                            new ConflictFailPipe(this));
        }
    }
}
