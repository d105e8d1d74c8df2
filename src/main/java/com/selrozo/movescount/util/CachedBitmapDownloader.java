/*
 * Fetches a bitmap by URL on a background AsyncTask and returns it as a jdeferred Promise. The
 * task looks in ImageCache first. On a miss it downloads and decodes the image, then writes it
 * back to the cache as PNG. downloadBitmap normalises the URL and adapts the task's
 * Throwable-typed promise into one that rejects with NetworkError.
 */
package com.selrozo.movescount.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.storage.cache.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Downloads bitmaps and caches them, via ImageCache.
 */
public class CachedBitmapDownloader {
    private static final String HTTP_PREFIX = "http://";

    private static final String TAG = CachedBitmapDownloader.class.getSimpleName();

    private final ImageCache tempImageCache;

    public CachedBitmapDownloader(ImageCache tempImageCache) {
        this.tempImageCache = tempImageCache;
    }

    public Promise<Bitmap, NetworkError, Void> downloadBitmap(String src) {
        String actualSrc = src;
        while (actualSrc.startsWith("/")) {
            actualSrc = actualSrc.substring(1);
        }

        if (!actualSrc.startsWith(HTTP_PREFIX) && !actualSrc.startsWith("https://")) {
            actualSrc = HTTP_PREFIX + actualSrc;
        }

        final Deferred<Bitmap, NetworkError, Void> deferred = new DeferredObject<>();
        DownloadBitmapAsyncTask task = new DownloadBitmapAsyncTask(actualSrc);
        // Running on THREAD_POOL_EXECUTOR lets several downloads run at once instead of queuing on
        // AsyncTask's default serial executor. Callbacks attached after start still fire, because
        // a jdeferred promise invokes them even when it is already settled.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        task.promise()
                .done(new DoneCallback<Bitmap>() {
                    @Override
                    public void onDone(Bitmap result) {
                        deferred.resolve(result);
                    }
                })
                .fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable result) {
                        // Every failure maps to status 0 with the throwable's message, which may
                        // be null, and the throwable kept as the cause.
                        deferred.reject(new NetworkError(0, result.getMessage(), result));
                    }
                });

        return deferred.promise();
    }

    /**
     * The task's result is the failure, or null on success. The bitmap travels in a field that
     * onPostExecute reads on the main thread.
     */
    private class DownloadBitmapAsyncTask extends AsyncTask<Void, Void, Throwable> {
        private final String url;
        private final DeferredObject<Bitmap, Throwable, Void> deferred;
        private Bitmap bitmap;

        public DownloadBitmapAsyncTask(String url) {
            this.url = url;
            this.deferred = new DeferredObject<>();
        }

        @Override
        protected Throwable doInBackground(Void... params) {
            Exception reason = null;

            // Try to get bitmap from cache first
            bitmap = tempImageCache.getBitmap(url);
            if (bitmap == null) {
                // Still no bitmap, fetch from network and cache it
                try {
                    if (!TextUtils.isEmpty(url)) {
                        InputStream stream = new URL(url).openStream();
                        bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                        if (bitmap == null) {
                            // A stream that does not decode to a bitmap is turned into an
                            // exception, so the outer catch rejects the promise.
                            throw new IllegalStateException(String.format("Could not load bitmap: %s", url));
                        }
                        ByteArrayOutputStream out = null;
                        try {
                            out = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            // Each write gets a fresh key. Any earlier file for this url is
                            // removed once the new one is indexed so it is not left behind. The
                            // index is saved only after the data is written.
                            ImageCache.Entry entry = new ImageCache.Entry(tempImageCache.generateName());
                            ImageCache.Entry previous = tempImageCache.metadata.get(url);
                            tempImageCache.store.writeBytes(entry.key, out.toByteArray());
                            tempImageCache.metadata.put(url, entry);
                            tempImageCache.saveMetadata(tempImageCache.metadata);
                            if (previous != null) {
                                tempImageCache.store.delete2(previous.key);
                            }
                        } catch (Exception e) {
                            // A failure to cache does not fail the download
                        } finally {
                            // Runs whether or not caching succeeded, so the buffer is always
                            // released.
                            IOUtils.closeQuietly(out);
                        }
                    }
                } catch (Exception e) {
                    // Any fetch or decode exception becomes the rejection reason handed to
                    // onPostExecute.
                    reason = e;
                    if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                        e.getMessage();
                    } else {
                        String.format("Could not load bitmap: %s", url);
                    }
                }
            }

            return reason;
        }

        @Override
        protected void onPostExecute(Throwable reason) {
            // A null reason resolves with the bitmap from either the cache or the network.
            if (reason == null) {
                deferred.resolve(bitmap);
            } else {
                deferred.reject(reason);
            }
        }
        public Promise<Bitmap, Throwable, Void> promise() {
            return deferred.promise();
        }
    }
}
