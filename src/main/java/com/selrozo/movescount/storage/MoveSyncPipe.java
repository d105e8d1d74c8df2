/*
 * Pushes one local header to the server as a step in a larger chain, ignoring the collection
 * passed in.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.storage.util.StorageId;

import java.util.Collection;

import org.jdeferred.Deferred;
import org.jdeferred.DonePipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public final class MoveSyncPipe implements DonePipe<Collection,Void,NetworkError,Void> {
    final MoveSyncer moveSyncer;
    final MoveHeader header;

    public MoveSyncPipe(final MoveSyncer moveSyncer,
                        final MoveHeader header) {
        this.moveSyncer = moveSyncer;
        this.header = header;
    }

    @Override
    public final Promise<Void,NetworkError,Void> pipeDone(final Collection _nothing) {
        // A header flagged as deleted sends a delete for its remote MoveID, read from the stored
        // record. It returns a promise that MoveDeleteCallback resolves once the request settles,
        // whether it failed or not.
        if (header.IsDeleted) {
            final StorageId id = header.getId();
            final MoveStorage.MoveRecord card = moveSyncer.moves.getRecord(id);
            final Deferred<Void, NetworkError, Void> delete = new DeferredObject<>();
            new StringBuilder("Deleting a move: ").append(id.value);
            moveSyncer.requestHelper
                    .request(moveSyncer.service.deleteMove(card.getHeader().MoveID))
                    .always(new MoveDeleteCallback(moveSyncer, card, delete));
            return delete.promise();
        } else {
            // Otherwise the move is uploaded with addingToUpdate false, so uploadMove chooses POST
            // or PUT by whether the header already has a MoveID.
            return moveSyncer.uploadMove(header.getId(), false);
        }
    }
}
