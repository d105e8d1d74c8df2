/*
 * Handles the outcome of an upload request from uploadMove and resolves the upload deferred on
 * every path, so a sync chain continues after any result. A 409 on a new upload means the server
 * already holds the move. In that case the callback adopts the remote MoveID from the error body
 * and starts ConflictResolvePipe; other failures are reported as events.
 */
package com.selrozo.movescount.storage;

import com.google.gson.JsonParseException;
import com.selrozo.movescount.diagnostics.events.MoveUploadFailed;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.DuplicateMoveResponse;
import com.selrozo.movescount.storage.util.StorageId;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.json.JSONObject;
import retrofit2.Response;

final class UploadResultCallback implements AlwaysCallback<Response<JSONObject>,NetworkError> {
    final MoveSyncer moveSyncer;
    /**
     * True when the request was a PUT, which keeps it out of conflict handling.
     */
    final boolean exists;
    final Deferred<Void,NetworkError,Void> result;
    final MoveStorage.MoveRecord record;
    final StorageId id;

    UploadResultCallback(final MoveSyncer moveSyncer,
                         final boolean exists,
                         final Deferred<Void, NetworkError, Void> result,
                         final MoveStorage.MoveRecord record,
                         final StorageId id) {
        this.moveSyncer = moveSyncer;
        this.exists = exists;
        this.result = result;
        this.record = record;
        this.id = id;
    }

    @Override
    public final void onAlways(
            final Promise.State state,
            final Response<JSONObject> resolved,
            final NetworkError rejected) {
        // Only a rejected POST with status 409 takes the conflict path; a 409 on an update falls
        // through to the generic error branch.
        if (state == Promise.State.REJECTED &&
            rejected.statusCode == 409 &&
            !exists) {
            final DuplicateMoveResponse duplicate;
            try {
                duplicate = moveSyncer.parser.read(
                        rejected.responseMessage,
                        DuplicateMoveResponse.class
                );
                // A body that parses but has no MoveID is reported with code -2, and the local
                // record is left as it is.
                if (duplicate.MoveID == null) {
                    new MoveUploadFailed(
                            -2,
                            "Duplicate response contains no id",
                            rejected.responseMessage)
                            .send();
                    result.resolve(null);
                    return;
                }
            } catch (final JsonParseException e) {
                moveSyncer.removeHeader(record.getHeader());
                result.resolve(null);
                return;
            } catch (final Exception e) {
                new MoveUploadFailed(
                        -3,
                        e.getMessage(),
                        rejected.responseMessage
                ).send();
                result.resolve(null);
                return;
            }

            // The remote id is saved before the follow-up fetch, so the record keeps it even if
            // that fetch fails.
            record.getHeader().MoveID = duplicate.MoveID;
            moveSyncer.moves.save(record);
            new StringBuilder("Updating move: ").append(record.getHeader().MoveID);

            // The fetched remote move decides the conflict in ConflictResolvePipe. A failure
            // anywhere in that chain is reported by UploadFailCallback, and UploadDoneCallback
            // resolves the result either way.
            moveSyncer.requestHelper
                    .request(moveSyncer.service.getPrivateMove(record.getHeader().MoveID))
                    .then(new ConflictResolvePipe(moveSyncer, record, id))
                    .fail(new UploadFailCallback(this))
                    .always(new UploadDoneCallback(this));
        } else {
            if (state == Promise.State.REJECTED) {
                new MoveUploadFailed(
                        rejected,
                        "Other error"
                ).send();
                new StringBuilder("Uploading move failed: ").append(rejected.statusCode);
                new StringBuilder("Response: ").append(rejected.responseMessage);
            }
            result.resolve(null);
        }
    }
}
