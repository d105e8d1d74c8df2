package com.selrozo.movescount.storage;

import com.selrozo.movescount.model.MediaData;
import com.selrozo.movescount.storage.util.StorageId;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Repository for MediaData
 */
public interface MediaRepository {
    /**
     * Adds new media for an activity
     */
    StorageId addMedia(String mediaPath, StorageId activityId, DateTime timeTaken, Double lat, Double lon);

    /**
     * Saves new or updated instance of MediaData
     */
    StorageId saveMedia(MediaData media, boolean force);

    /**
     * Returns all media data
     */
    List<MediaData> getAllMedia();

    /**
     * Get a specific media by id
     */
    MediaData getMedia(StorageId id);

    /**
     * Deletes media
     */
    void deleteMedia(StorageId id);

    /**
     * Checks if there is media saved with specific path
     */
    boolean hasMedia(String mediaPath);

    /**
     * Returns all media for a specified activity
     */
    List<MediaData> getMediaFor(StorageId activityId);
}
