/*
 * Stores images attached to moves in the "images" table: one row per item, keyed by an id printed
 * from its creation time. The resource and local info are kept as JSON, and the owning move's
 * local id sits in its own column for lookups. addMedia handles a picked image: it checks the
 * path, re-encodes the picture as a JPEG in the app cache directory, then calls saveMedia, which
 * fills in and rounds the creation time, derives the id and writes the row. Every read goes
 * through readMediaData, which also rebuilds local.id from the creation date. deleteMedia removes
 * both the cached file and the row.
 */
package com.selrozo.movescount.storage;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.model.MediaData;
import com.selrozo.movescount.model.MediaLocal;
import com.selrozo.movescount.model.MediaResource;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.BitmapUtils;
import com.selrozo.movescount.util.DateUtils;
import com.selrozo.movescount.util.IOUtils;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.JSONHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class MediaImageStorage extends StorageTable implements MediaRepository {
    
    /**
     * Millisecond pattern used for media ids; two items whose rounded creation times print the
     * same get the same id.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    
    /**
     * Lower-case extensions, matched against the lower-cased path in hasMedia.
     */
    private static List<String> imageExtensions = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");
    
    public MediaImageStorage(DatabaseProvider databaseProvider) {
        super(databaseProvider, "images");
    }
    
    @Override
    public final MediaData getMedia(StorageId id) {
        // The cursor is closed in finally, also on the early return of null.
        CursorReader c = queryWhere(equalsClause("media_id", id.value));
        try {
        if (!c.next())
            return null;
        return readMediaData(c);
        } finally {
            IOUtils.closeQuietly(c.cursor);
        }
    }

    @Override
    public final List<MediaData> getAllMedia() {
        ArrayList<MediaData> list = new ArrayList<MediaData>();
        // Only rows whose remote_state holds the Unknown code are returned, so media saved with
        // isFresh true (remote Stored) is left out.
        CursorReader c = queryWhere(equalsClause("remote_state", RecordState.Unknown.code));
        
        try {
        while (c.next())
            list.add(readMediaData(c));
        } finally {
            IOUtils.closeQuietly(c.cursor);
        }
        return list;
    }

    @Override
    public final List<MediaData> getMediaFor(StorageId moveLocalStorageId) {
        ArrayList<MediaData> list = new ArrayList<MediaData>();
        CursorReader c = queryWhere(equalsClause("local_move_id", moveLocalStorageId.value));
        
        try {
        while (c.next())
            list.add(readMediaData(c));
        } finally {
            IOUtils.closeQuietly(c.cursor);
        }
        return list;
    }

    @Override
    public final StorageId saveMedia(MediaData media, boolean isFresh) {
        // Media with no local info or an empty move id is not saved; the empty id tells the caller
        // so.
        if (media.getLocal() == null || !If.notEmpty(media.getLocal().moveLocalId.value))
            return StorageId.empty();
        
        // A missing creation date defaults to now, since the id is built from it.
        if (media.getMedia().CreatedDate == null)
            media.getMedia().CreatedDate = DateTime.now();
        
        // The rounded value is both stored in the JSON and used for the id below.
        media.getMedia().CreatedDate = DateUtils.roundDateTime(media.getMedia().CreatedDate);
        
        // the id is derived from the creation date
        StorageId media_id = createIdFromDate(media.getMedia());
        if (!If.notEmpty(media_id.value))
            return media_id;
        
        // Fresh media counts as already in sync (both states Stored); otherwise it is locally
        // Dirty and remotely Unknown, which is what getAllMedia picks up.
        MediaEntry entry = isFresh ? 
                new MediaEntry(media_id, media, RecordState.Stored, RecordState.Stored) : 
                    new MediaEntry(media_id, media, RecordState.Dirty, RecordState.Unknown);
        save(entry);
        
        return media_id;
    }

    /**
     * Returns an empty id for a null resource or when printing the date throws; callers treat an
     * empty id as failure.
     */
    private static synchronized StorageId createIdFromDate(MediaResource media) {
        if (media == null)
            return StorageId.empty();
        
        try {
            String mediaId = dateFormatter.print(media.CreatedDate);
            return new StorageId(mediaId);
        } catch (Exception ex) {
            new StringBuilder("Could not parse CreatedDate: ").append(media.CreatedDate);
            return StorageId.empty();
        }
    }
    
    @Override
    public final StorageId addMedia(String path, StorageId moveId, DateTime time, Double latitude,
            Double longitude) {

        // Only paths with a known image extension, or content URIs, get past this check.
        if (!hasMedia(path)) {
            new StringBuilder("Image format not supported for upload (").append(path).append(")");
            return StorageId.empty();
        }

        // The random UUID gives each copy its own name in the cache directory; the copy is always
        // written as JPEG, whatever the source format.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        File file = new File(SelrozoApplication.getAppContext().getCacheDir(), fileName);

        // load bitmap
        Bitmap bitmap = null;
        try {
            // Decode errors are swallowed: bitmap stays null and the method falls through to
            // return an empty id.
            bitmap = BitmapUtils.decodeWithExif(path);
        } catch (Exception ex) {
            new StringBuilder("Can't load bitmap: ").append(ex.getMessage());
        }

        // save bitmap to jpg file and store to db
        if (bitmap != null) {
            if (BitmapUtils.writeBitmapToJpgFile(bitmap, file)) {
                MediaLocal localInfo = new MediaLocal();
                localInfo.moveLocalId = moveId;
                localInfo.path = file.getPath();

                MediaResource resource = new MediaResource();
                resource.Type = 2;
                resource.CreatedDate = DateTime.now();
                resource.TakenDate = time;
                resource.Latitude = latitude;
                resource.Longitude = longitude;

                // Saved as not fresh, so the row is Dirty locally and Unknown remotely until it is
                // synced.
                StorageId mediaId = saveMedia(new MediaData(localInfo, resource, null, null), false);

                // If no row was saved, e.g. because moveId is empty, the JPEG just written is
                // deleted so no unreferenced file stays in the cache.
                if (!If.notEmpty(mediaId.value))
                    file.delete();

                return mediaId;
            }
        }

        return StorageId.empty();
    }

    @Override
    public final void deleteMedia(StorageId mediaId) {
        // Entry carrying only the id; load fills its data from the row when one exists.
        MediaEntry entry = new MediaEntry(mediaId, null, RecordState.Unknown, RecordState.Unknown);
        
        load(entry);
        if (entry.exists()) {
            String filePath = entry.getValue().getLocal().path;
            if (filePath != null) {
                File file = new File(filePath);
                boolean deleted = file.delete();
                new StringBuilder("Deleted media file: ").append(file).append(" = ").append(deleted);
            }

            // The row is deleted whether or not the file deletion succeeded.
            delete(entry);
        }
    }

    private final static MediaData readMediaData(CursorReader c) {
        
        MediaResource media = JSONHelper.parseJson(c.getString("media_resource"), MediaResource.class);
        MediaLocal local = JSONHelper.parseJson(c.getString("media_local"), MediaLocal.class);
        
        // local.id is not read from the media_id column but rebuilt from the creation date in the
        // same format saveMedia used; it stays unset if either JSON value is null.
        if (local != null && media != null)
            local.id = createIdFromDate(media);
        
        // Both states are stored as integer codes and mapped back through RecordState.fromCode.
        RecordState localState = RecordState.fromCode(c.getInt("local_state"));
        RecordState remoteState = RecordState.fromCode(c.getInt("remote_state"));
        
        return new MediaData(local, media, localState, remoteState);
    }

    @Override
    public final boolean hasMedia(String path) {
        if (path == null)
            return false;
        
        // content URIs cannot be checked by file extension
        if (path.startsWith("content://"))
            return true;
        
        // Lower-cased so that, for example, "IMG.JPG" matches ".jpg".
        path = path.toLowerCase();
        
        for (String ext : imageExtensions) {
            if (path.endsWith(ext))
                return true;
        }
        
        return false;
    }
    
    /**
     * Row wrapper keyed by media_id. Its data may be null for lookup-only entries such as the one
     * in deleteMedia; writeValues dereferences data, so such entries must not be saved.
     */
    public static final class MediaEntry extends StorageRecord<MediaData> {

        public MediaEntry(StorageId id, MediaData media, RecordState localState, RecordState remoteState) {
            super(media, "media_id", id, localState, remoteState);
        }
        
        @Override
        protected final void writeValues(ContentValues ctv) {
            
            // indexing:
            ctv.put("local_move_id", data.getLocal().moveLocalId.value);
            
            // JSON:
            ctv.put("media_resource", JSONHelper.getJSONObject(data.getMedia()));
            // local_move_id is written next to the JSON so getMediaFor can filter on a plain
            // column.
            ctv.put("media_local", JSONHelper.getJSONObject(data.getLocal()));
        }
        
        @Override
        protected final void readValues(CursorReader c) {
            // Reuses readMediaData so loaded entries get the same rebuilt local id as query
            // results.
            data = readMediaData(c);
        }
    }
}
