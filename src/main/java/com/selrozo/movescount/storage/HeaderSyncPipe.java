/*
 * Applies one changed remote header during header sync, and runs only after the previous header's
 * step has resolved.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MoveHeader;

import org.jdeferred.DonePipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

final class HeaderSyncPipe implements DonePipe<Void,Void,NetworkError,Void> {
    final SyncHeadersPipe pipe;
    final MoveHeader header;

    HeaderSyncPipe(final SyncHeadersPipe pipe, final MoveHeader header) {
        this.pipe = pipe;
        this.header = header;
    }

    @Override
    public final Promise<Void,NetworkError,Void> pipeDone(
            final Void result) {
        // A remote deletion removes the local header found by remote id, together with its media,
        // and finishes at once. removeHeader ignores a null lookup result when no local copy
        // exists.
        if (header.IsDeleted) {
            pipe.moveSyncer.removeHeader(pipe.moveSyncer.moves.getHeaderByRemoteId(
                    header.MoveID));
            return new DeferredObject<Void,NetworkError,Void>().resolve(null);
        } else {
            return pipe.moveSyncer
                    .fetchMove(header.MoveID)
                    .then(new HeaderSaveFilter(this));
        }
    }
}
