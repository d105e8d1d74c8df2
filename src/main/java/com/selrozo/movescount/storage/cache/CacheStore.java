/*
 * Contract for a key-addressed cache of strings or raw bytes, with existence checks, per-key
 * deletion and full clearing.
 */
package com.selrozo.movescount.storage.cache;

/**
 * Persistent cache store
 */
public interface CacheStore {
    void clear();
    boolean writeString(String key, String value);
    boolean writeBytes(String key, byte[] value);
    byte[] readBytes(String key);
    String readString(String key, String defaultValue);
    boolean exists2(String key);
    void delete2(String key);
}
