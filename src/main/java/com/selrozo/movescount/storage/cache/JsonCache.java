/*
 * Stores objects as JSON strings in a CacheStore under caller-chosen keys, using Gson in both
 * directions.
 */
package com.selrozo.movescount.storage.cache;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON cache
 */
public class JsonCache {
    private static final String TAG = JsonCache.class.getSimpleName();

    private final Gson gson;
    private final CacheStore store;

    public JsonCache(Gson gson, CacheStore store) {
        this.gson = gson;
        this.store = store;
    }

    /**
     * Returns null when the key is absent, since the empty default string parses to null, or when
     * the stored JSON cannot be parsed into clazzOfT.
     */
    public final <T> T readObject(String key, Class<T> clazzOfT) {
        String jsonString = store.readString(key, "");

        T c = null;
        try {
            c = gson.fromJson(jsonString, clazzOfT);
        } catch (JsonParseException e) {}

        return c;
    }

    public final <T> void writeObject(String key, T clazzOfT) {
        String jsonString = gson.toJson(clazzOfT);

        store.writeString(key, jsonString);
    }
}
