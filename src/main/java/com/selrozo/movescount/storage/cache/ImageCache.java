/*
 * Keeps image files in a CacheStore and indexes them with a metadata map, saved as JSON under a
 * fixed key, from lookup key to Entry (stored file name, type, last-touch time). The constructor
 * loads this map and then purges expired entries, so loadMetadata must run first. getBitmap
 * decodes the stored bytes and refreshes the timestamp, and changes to the map reach storage only
 * through saveMetadata.
 */
package com.selrozo.movescount.storage.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.selrozo.movescount.util.Randomizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Cache for images. Make sure not to store the images longer than TTL.
 */
public class ImageCache {
    private static final String TAG = ImageCache.class.getSimpleName();

    private static final String METADATA_NAME = "tempImageCache_metadata";
    private static final String IMAGE_PREFIX = "tempImage_";

    public static final int TYPE_TEMPORARY_CACHE = 1;

    public final CacheStore store;
    /**
     * Callers may change this map directly; such changes persist only on the next saveMetadata.
     */
    public final Metadata metadata;

    private final Gson gson;
    private final Randomizer randomizer;

    public ImageCache(CacheStore store, Gson gson, Randomizer randomizer) {
        this.store = store;
        this.gson = gson;
        this.randomizer = randomizer;
        this.metadata = loadMetadata();

        purgeExpired();
    }

    /**
     * Returns an image from temp image cache, if found. Touches it to prevent TTL expiration.
     */
    public final Bitmap getBitmap(String key) {
        Bitmap bitmap = null;

        // Only keys in the metadata are served; a store file without an entry is never read here.
        if (metadata.containsKey(key)) {
            Entry entry = metadata.get(key);
            byte[] data = store.readBytes(entry.key);

            // An empty read means the file is gone or unreadable, so its entry is dropped.
            if (data.length > 0) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inJustDecodeBounds = false;

                    // decodeByteArray returns null for undecodable bytes; the method then returns
                    // null but still touches the entry.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    entry.touch();
                } catch (Exception e) {
                    // Decoding image failed
                }
            } else {
                metadata.remove(key);
            }

            saveMetadata(metadata);
        }

        return bitmap;
    }

    /**
     * Clears the temporary image cache of expired items
     */
    private int purgeExpired() {
        // Iterates over a copy of the keys so entries can be removed from the map inside the loop.
        List<String> keys = new ArrayList<>(metadata.keySet());
        int cleared = 0;

        for (String key : keys) {
            Entry entry = metadata.get(key);
            boolean expired;
            DateTime now = new DateTime();

            switch (entry.type) {
                case TYPE_TEMPORARY_CACHE:
                    // Expired once the last touch is more than seven days old: touched at noon on
                    // day 1, it is kept at noon on day 8 and purged after.
                    expired = now.minusDays(7).isAfter(entry.lastTouched);
                    break;
                default:
                    // Any other type, including the 0 left by Entry's no-argument constructor,
                    // counts as expired.
                    expired = true;
                    break;
            }

            if (expired) {
                store.delete2(entry.key);
                metadata.remove(key);
                cleared++;
            }
        }

        if (cleared > 0) {
            String.format("purgeExpired() cleared %d expired images", cleared);
            saveMetadata(metadata);
        }

        return cleared;
    }

    /**
     * Saves the temp image cache metadata into file system
     */
    public final void saveMetadata(Metadata metadata) {
        String data = gson.toJson(metadata);

        store.writeString(METADATA_NAME, data);
    }

    /**
     * Reads the temp image cache metadata from file system
     */
    private Metadata loadMetadata() {
        // A missing metadata file gives an empty string, which Gson parses to null; that and a
        // parse error both start an empty map.
        String data = store.readString(METADATA_NAME, "");
        Metadata metadata;

        try {
            metadata = gson.fromJson(data, Metadata.class);

            if (metadata == null) {
                metadata = new Metadata();
            }

        } catch (Exception e) {
            metadata = new Metadata();
        }

        return metadata;
    }

    /**
     * Generates a unique file name for a cache object
     */
    public final String generateName() {
        String s;

        do {
            // Retries until the ten-character random suffix names no existing store file; the
            // metadata map is not consulted.
            s = IMAGE_PREFIX + randomizer.getRandomString(10);
        } while(store.exists2(s));

        return s;
    }

    public static final class Entry {
        public String key;
        int type;
        DateTime lastTouched;

        public Entry() {}

        public Entry(String key) {
            this.key = key;
            this.type = TYPE_TEMPORARY_CACHE;
            this.touch();
        }

        /**
         * Updates the lastTouched timestamp to current time
         */
        public final void touch() {
            lastTouched = new DateTime();
        }
    }

    public static class Metadata extends HashMap<String, Entry> {
        Metadata() { }
    }
}
