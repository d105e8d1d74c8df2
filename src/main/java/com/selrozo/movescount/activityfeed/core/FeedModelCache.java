/*
 * Persists a FeedModel as a Base64 string of its Java serialization under the fixed key
 * "activityFeedCache" in a CacheStore, and reads it back the same way. Reading falls back to the
 * caller's model when deserialize returns null. A failed write leaves the previously stored string
 * in place.
 */
package com.selrozo.movescount.activityfeed.core;

import android.util.Base64;

import com.selrozo.movescount.activityfeed.model.FeedModel;
import com.selrozo.movescount.storage.cache.CacheStore;
import com.selrozo.movescount.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FeedModelCache implements FeedCache {
  public static final String TAG = FeedModelCache.class.getSimpleName();

  private final CacheStore storage;

  public FeedModelCache(final CacheStore storage) {
    this.storage = storage;
  }

  @Override
  public final FeedModel loadModel(final FeedModel model) {
    final String cache = storage.readString("activityFeedCache", "");
    final FeedModel storedModel = deserialize(cache);
    if (storedModel != null) {
      return storedModel;
    } else {
      return model;
    }
  }

  @Override
  public final void saveModel(final FeedModel model) {
    final String modelStr = serialize(model);
    // Skips the write when serialization failed, so whatever was stored before is kept.
    if (modelStr != null) {
      storage.writeString("activityFeedCache", modelStr);
    }
  }

  private static FeedModel deserialize(final String str) {
    ObjectInputStream in = null;
    ByteArrayInputStream byteStream = null;
    try {
      // An IOException or ClassNotFoundException raised while reading ends in the null return
      // below.
      final byte[] bytes = Base64.decode(str, 0);
      byteStream = new ByteArrayInputStream(bytes);
      in = new ObjectInputStream(byteStream);
      return (FeedModel) in.readObject();
    } catch (IOException | ClassNotFoundException e) {
      new StringBuilder("Reading model failed: ").append(e.getMessage());
    } finally {
      IOUtils.closeQuietly(byteStream);
      IOUtils.closeQuietly(in);
    }
    return null;
  }

  private static String serialize(final FeedModel model) {
    ObjectOutputStream out = null;
    ByteArrayOutputStream byteStream = null;
    try {
      byteStream = new ByteArrayOutputStream();
      out = new ObjectOutputStream(byteStream);

      out.writeObject(model);
      // Flushed before toByteArray so that bytes still buffered in the ObjectOutputStream reach
      // byteStream.
      out.flush();

      final byte[] bytes = byteStream.toByteArray();
      return Base64.encodeToString(bytes, 0);
    } catch (IOException e) {
      new StringBuilder("Writing model failed: ").append(e.getMessage());
    } finally {
      IOUtils.closeQuietly(out);
      IOUtils.closeQuietly(byteStream);
    }
    return null;
  }
}
