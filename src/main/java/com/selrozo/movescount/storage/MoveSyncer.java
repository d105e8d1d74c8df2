/*
 * Syncs moves between the local repositories and the remote service. uploadMove sends one stored
 * move as JSON and hands the response to UploadResultCallback. fetchMove downloads a move and then
 * its track, samples, marks and media in sequence, and removeHeader purges a header and its media.
 * The pipe and callback classes of this package read the package-private fields directly, so these
 * repositories, the request helper, the service, the parser and the settings are the state shared
 * across a sync.
 */
package com.selrozo.movescount.storage;

import com.fasterxml.classmate.GenericType;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.model.MediaData;
import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.move.Move;
import com.selrozo.movescount.model.move.util.JsonDateTimeValueParser;
import com.selrozo.movescount.model.move.util.JsonDateTimeValueSerializer;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.jsonparser.JsonParser;
import com.selrozo.movescount.util.jsonparser.JsonSerializer;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Response;

public final class MoveSyncer {
    final JsonParser parser;
    final RequestHelper requestHelper;
    final MovescountService service;
    public final MoveRepository moves;
    final MediaRepository media;
    final SettingsStore settings;
    private final JsonSerializer serializer;

    public MoveSyncer(final RequestHelper requestHelper,
                      final MovescountService service,
                      final MoveRepository moves,
                      final MediaRepository media,
                      final SettingsStore settings) {
        this.requestHelper = requestHelper;
        this.service = service;
        this.moves = moves;
        this.media = media;
        this.settings = settings;
        // Parser and serializer share one DateTime pattern with milliseconds. The parser accepts
        // objects that lack fields but is not lenient.
        parser = JsonParser.builder()
                .registerValueParser(
                    DateTime.class,
                    new JsonDateTimeValueParser("yyyy-MM-dd'T'HH:mm:ss.SSS")
                )
                .setThrowMissingFields(false)
                .setLenient(false)
                .build();
        serializer = JsonSerializer.builder()
                .registerValueSerializer(
                    DateTime.class,
                    new JsonDateTimeValueSerializer("yyyy-MM-dd'T'HH:mm:ss.SSS")
                )
                .build();
    }

    /**
     * Uploads the stored record for id and returns a promise resolved when the request and any
     * conflict handling finish. With addingToUpdate false, a null MoveID gives a POST and a MoveID
     * of 123 gives a PUT; addingToUpdate true always selects PUT.
     */
    final Promise<Void,NetworkError,Void> uploadMove(final StorageId id,
                                                     final boolean addingToUpdate) {
        final MoveStorage.MoveRecord card = moves.getRecord(id);
        final boolean isUpdate = addingToUpdate || card.getHeader().MoveID != null;
        new StringBuilder("Uploading a move: ").append(id.value);
        final Deferred<Void,NetworkError,Void> result = new DeferredObject<>();
        final MoveHeader header = card.getHeader();
        // Only a new move gets the record's samples and track copied into its header; an update
        // sends whatever the header already holds.
        if (!isUpdate) {
            header.Samples = card.getSamples();
            header.Track = card.getTrack();
        }
        // Compression runs before serialization, so the payload carries the compressed form; null
        // samples or a null track are skipped.
        if (If.notNull(header.Samples)) {
            header.Samples.compressSamples();
        }
        if (If.notNull(header.Track)) {
            header.Track.compressTrackPoints();
        }
        // The serializer output is stripped of newlines and reparsed into the JSONObject that
        // putMove and postMove take.
        final String msg = serializer.toString(header).replaceAll("\n", "");

        Promise<Response<JSONObject>,NetworkError,Void> SAMPLE;
        try {
            final JSONObject json = new JSONObject(msg);
            SAMPLE = isUpdate ?
                     requestHelper.request(service.putMove(card.getHeader().MoveID, json)) :
                     requestHelper.request(service.postMove(json));
        } catch (final JSONException e) {
            SAMPLE = new DeferredObject<Response<JSONObject>,NetworkError,Void>()
                    .reject(new NetworkError(0, e.getMessage(), e));
        }
        // The returned promise resolves whatever the outcome of the request
        SAMPLE.always(new UploadResultCallback(this, isUpdate, result, card, id));
        return result.promise();
    }

    /**
     * Downloads the move with the given remote id and resolves with a Move whose header, track,
     * samples, marks and media are filled in where the server provides them.
     */
    public final Promise<Move,NetworkError,Void> fetchMove(final int id) {
        return requestHelper
                .request(service.getPrivateMove(id))
                .then(new DonePipe<Response<MoveData>, Move, NetworkError, Void>() {
                    @Override
                    public final Promise<Move, NetworkError, Void> pipeDone(final Response<MoveData> PREVIOUS) {
                        final MoveData moveData = PREVIOUS.body();
                        final Move move = new Move();
                        move.setHeader(moveData);
                        // Starting from an already-resolved promise lets each optional step be
                        // appended by the same then call. Steps run in the order track, samples,
                        // marks, media, and any failure rejects the result and skips the remaining
                        // steps.
                        final Deferred<Move,NetworkError,Void> result = new DeferredObject<Move,NetworkError,Void>();
                        Promise<Move,NetworkError,Void> resultPromise = result.promise();
                        result.resolve(move);
                        // Example: a move with only TrackURI and MarksURI set makes two requests
                        // after the header fetch, track first and then marks.
                        if (If.notEmpty(moveData.TrackURI)) {
                            resultPromise = resultPromise.then(new TrackFetchStep(MoveSyncer.this, moveData, move));
                        }
                        if (If.notEmpty(moveData.SamplesURI)) {
                            resultPromise = resultPromise.then(new SamplesFetchStep(MoveSyncer.this, moveData, move));
                        }
                        if (If.notEmpty(moveData.MarksURI)) {
                            resultPromise = resultPromise.then(new MarksFetchStep(MoveSyncer.this, moveData, move));
                        }
                        if (If.notEmpty(moveData.MediaResourcesURI)) {
                            resultPromise = resultPromise.then(new MediaFetchStep(MoveSyncer.this, moveData, move));
                        }
                        return resultPromise;
                    }
                })
                .then(new DoneCallback<Move>() {
                    @Override
                    public final void onDone(final Move result) {
                        // LocalStartTime is stored as moveHeadersStartTime, which SyncStartPipe
                        // sends as the created-time filter until the first sync is done.
                        settings.moveHeadersStartTime.set(result.getHeader().LocalStartTime);
                    }
                });
    }

    /**
     * Purges the header and deletes every media entry stored under its local id. A null header, as
     * returned by a failed remote-id lookup, is ignored.
     */
    final void removeHeader(final MoveHeader header) {
        if (header != null) {
            moves.purgeHeader(header);
            for (final MediaData data : media.getMediaFor(header.getId())) {
                media.deleteMedia(data.getLocal().id);
            }
        }
    }

    private static GenericType<List<MoveHeader>> headersType =
            new GenericType<List<MoveHeader>>() {};
}
