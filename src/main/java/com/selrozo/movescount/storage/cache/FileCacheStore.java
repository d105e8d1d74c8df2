/*
 * Maps each cache key to a file of that name directly under the Context's cache directory. The
 * string methods go through the byte methods, which use writeFile and readFile; errors are
 * swallowed, so writes return false and reads return an empty array. clear deletes everything
 * below the cache directory, depth-first.
 */
package com.selrozo.movescount.storage.cache;

import android.content.Context;
import android.text.TextUtils;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Basic file cache implementation
 */
public final class FileCacheStore implements CacheStore {
    private final Context context;

    public FileCacheStore(Context context) {
        this.context = context;
    }

    /**
     * Writes a string into cache
     */
    @Override
    public final boolean writeString(String key, String value) {
        // Encodes with the platform default charset; readString decodes with the same default.
        return writeBytes(key, value.getBytes());
    }

    /**
     * Writes bytes into cache
     */
    @Override
    public final boolean writeBytes(String key, byte[] value) {
        String.format("write %s %d bytes", key, value.length);
        return writeFile(key, value, context.getCacheDir());
    }

    @Override
    public final String readString(String key, String defaultValue) {
        // readBytes returns an empty array rather than null for a missing or unreadable file,
        // which decodes to the empty string and so yields defaultValue.
        String result = new String(readBytes(key));

        if(!TextUtils.isEmpty(result)) {
            return result;
        } else {
            return defaultValue;
        }
    }

    @Override
    public final byte[] readBytes(String key) {
        long tStart = System.currentTimeMillis();
        byte[] data = readFile(key, context.getCacheDir());
        long tDone = System.currentTimeMillis();

        String.format("[PERF] readFromCache %s %d bytes, %d ms", key, data != null ? data.length : 0, (tDone - tStart));

        return data;
    }

    @Override
    public final void delete2(String key) {
        File f = new File(context.getCacheDir(), key);
        // The result of delete is ignored, so deleting an absent key does nothing.
        f.delete();
    }

    @Override
    public final void clear() {
        File dir = context.getCacheDir();
        File children[] = dir.listFiles();

        // listFiles returns null when the directory is missing or unreadable, leaving nothing to
        // clear.
        if (children == null) {
            return;
        }

        for (File child: children) {
            deleteRecursively(child);
        }
    }

    @Override
    public final boolean exists2(String key) {
        return new File(context.getCacheDir(), key).exists();
    }

    private static boolean writeFile(String file, byte[] bytes, File dest) {
        FileOutputStream fos = null;
        try {
            // Recreates the cache directory if it was removed, since opening the output stream
            // needs an existing parent.
            if (!dest.exists()) {
                dest.mkdirs();
            }

            // Opening truncates an existing file, so each write fully replaces the previous value
            // for that key.
            fos = new FileOutputStream(new File(dest, file));
            fos.write(bytes);
            fos.flush();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            new StringBuilder("Out of memory while writing file ").append(file).append(" to cache ").append(e.getMessage());

            // Running out of memory is reported to analytics instead of propagating, and ends in
            // false like the IO errors.
            Analytics.logEvent("MoveCache.OutOfMemory");
        } finally {
            // Closes on every path; fos is still null if opening failed.
            IOUtils.closeQuietly(fos);
        }

        return false;
    }

    private static byte[] readFile(String file, File dest) {
        ByteArrayOutputStream bos = null;
        FileInputStream fis = null;

        try {
            // Copies the file whole into memory in 4096-byte chunks, writing only the n bytes each
            // read returns until it returns -1.
            byte[] buffer = new byte[4096];
            int n = 0;

            bos = new ByteArrayOutputStream();
            fis = new FileInputStream(new File(dest, file));

            while ((n = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }

            return bos.toByteArray();
        } catch (FileNotFoundException e) {

        } catch (Exception e) {

        } finally {
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(fis);
        }

        return new byte[] {};
    }

    private void deleteRecursively(File child) {
        // Children are deleted first, because delete fails on a non-empty directory.
        if (child.isDirectory()) {
            String.format("delete directory %s", child.getName());
            for (File grandChild : child.listFiles()) {
                deleteRecursively(grandChild);
            }
        }

        boolean success = child.delete();
        String.format("delete %s %s", child.getName(), success ? "[OK]" : "[FAIL]");
    }
}
