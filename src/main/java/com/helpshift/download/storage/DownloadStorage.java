/*
 * Chooses the directory for a new download file, can mark it with a .nomedia file, and names the
 * file from the current time and the url's last segment. The public store field exposes the
 * key-value store passed in, which DownloadTask uses for its map of partial files.
 */
package com.helpshift.download.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import com.helpshift.download.util.KeyValueStore;

public class DownloadStorage {
    private static final String TAG = DownloadStorage.class.getSimpleName();
    private Context context;

    private boolean hideFromMedia;

    private String directoryName;
    public KeyValueStore store;

    public DownloadStorage(Context context, KeyValueStore store, String directory, boolean hideFromMedia) {
        this.context = context;
        this.store = store;
        this.directoryName = directory;
        this.hideFromMedia = hideFromMedia;
    }

    public final File createDownloadFile(String filename) {
        File appFilesDirectory;
        boolean isDestinationDirectorySet = !TextUtils.isEmpty(directoryName);
        // The permission is checked only when a directory name is given.
        boolean hasReadWritePermission = isDestinationDirectorySet && (context.getPackageManager().checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED);

        // Without a name or without the write permission, files go to the app's private files
        // directory.
        if (isDestinationDirectorySet && hasReadWritePermission) {
            appFilesDirectory = Environment.getExternalStoragePublicDirectory(directoryName);
        } else {
            appFilesDirectory = context.getFilesDir();
        }

        if (!appFilesDirectory.exists()) {
            appFilesDirectory.mkdirs();
        }

        // A .nomedia file asks media scanners to skip the folder, and a failure to create it is
        // ignored.
        if (hideFromMedia) {

            try {
                File nomedia = new File(appFilesDirectory, ".nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } catch (IOException e) {
            }
        }

        File file = null;
        // If the directory can't be written, null is returned.
        if (appFilesDirectory.canWrite()) {
            // timestamp prefix followed by the last path segment of the url
            filename = "Support_" + System.currentTimeMillis() + filename.substring(filename.lastIndexOf("/") + 1);
            // A url ending in /b.json at time 12345 gives Support_12345b.json; with no slash,
            // lastIndexOf returns -1 and the whole string is used.
            file = new File(appFilesDirectory, filename);
        }
        return file;
    }
}
