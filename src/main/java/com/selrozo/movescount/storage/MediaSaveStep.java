/*
 * Replaces a move's stored media entries with the remote media list once fetchMove has downloaded
 * it, then passes the move on unchanged.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.model.MediaData;
import com.selrozo.movescount.model.MediaLocal;
import com.selrozo.movescount.model.MediaResource;
import com.selrozo.movescount.model.move.Move;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.If;

import java.util.List;

import org.jdeferred.DoneFilter;
import retrofit2.Response;

final class MediaSaveStep implements DoneFilter<Response<List<MediaResource>>, Move> {
    final MediaFetchStep step;

    MediaSaveStep(final MediaFetchStep step) {
        this.step = step;
    }

    @Override
    public final Move filterDone(final Response<List<MediaResource>> list) {
        final List<MediaResource> links = list.body();
        final Move move = step.move;

        // Media rows are keyed by the local storage id derived from the move header, not by the
        // remote MoveID.
        final StorageId id = step.moveSyncer.moves.idFor(move.getHeader());
        for (final MediaData oldMedia : step.moveSyncer.media.getMediaFor(id)) {
            // Remote-only items (no local path) and items with remote state Stored are deleted;
            // all others are kept.
            if (oldMedia.getLocal().path == null || oldMedia.getRemoteState() == RecordState.Stored) {
                step.moveSyncer.media.deleteMedia(oldMedia.getLocal().id);
            }
        }

        // Old entries are cleared first, so a repeated fetch does not add a second copy of each
        // remote-only entry. For example, two kept local items plus three links leave five
        // entries.
        for (MediaResource link : links) {
            final MediaLocal local = new MediaLocal();
            local.moveLocalId = id;
            // Each new entry holds only the move's local id on its MediaLocal, paired with the
            // remote link.
            final MediaData mediaData = new MediaData(
                local, link, null, null);
            if (!If.notEmpty(step.moveSyncer.media.saveMedia(mediaData, true).value)) {
                new StringBuilder("Can't save media for move: ").append(move.getHeader().MoveID);
            }
        }
        return move;
    }
}
