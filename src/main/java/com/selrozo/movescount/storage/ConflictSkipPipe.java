/*
 * Maps a finished conflict upload to a fresh promise resolved with null. This gives the upload
 * branch of ConflictResolvePipe the same Void result as the download branch.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;

import org.jdeferred.DonePipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

final class ConflictSkipPipe implements DonePipe<Void,Void,NetworkError,Void> {
    final ConflictResolvePipe pipe;

    ConflictSkipPipe(final ConflictResolvePipe pipe) {
        this.pipe = pipe;
    }

    @Override
    public final Promise<Void,NetworkError,Void> pipeDone(
            final Void moveData) {
        return new DeferredObject<Void,NetworkError,Void>().resolve(null);
    }
}
