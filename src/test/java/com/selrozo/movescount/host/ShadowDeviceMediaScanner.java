/*
 * Keeps one in-memory media store per application and fills it from scans. scanFile and the
 * scan-request receiver both add files through Store.add. Each entry's ID is its 1-based position
 * in the store's list, so every URI leads back to its entry through file(uri), which query,
 * openFile and getType all use. The store and its receiver are made on the first Store.of call for
 * an application, so a scan broadcast sent before anything has asked for the store is not heard.
 */
package com.selrozo.movescount.host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * The device's media scanner and media store, which Robolectric leaves out: scanFile adds each
 * existing file to the store and calls back (on the main thread; a device's scanner uses its own)
 * with its content URI: content://media/external/video/media/ID for a video, .../images/media/ID
 * for a picture, else .../file/ID; a missing file calls back with a null URI. A picture that an
 * app asks the scanner for by its broadcast (ACTION_MEDIA_SCANNER_SCAN_FILE) is added too. The
 * store answers queries for those URIs, and for all pictures (.../images/media), with _id, _data,
 * _display_name, _size, mime_type and datetaken (when the file was written), and opens their
 * files. Registered in robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class ShadowDeviceMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, final String[] paths, final String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        // Robolectric's own scan record is kept first, so what it records stays available
        // alongside the store's entries.
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        // Posting to the main looper means the callback never runs inside scanFile. A test must
        // idle the looper before the URIs exist.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Store store = Store.of(RuntimeEnvironment.getApplication());
                for (int i = 0; i < paths.length; i++) {
                    // A missing or shorter mimeTypes array gives a null type for that path. Such a
                    // file is filed under .../file/ID.
                    String type = mimeTypes != null && i < mimeTypes.length ? mimeTypes[i] : null;
                    // Directories and absent paths are not stored and call back with a null URI.
                    Uri uri = new File(paths[i]).isFile() ? store.add(paths[i], type) : null;
                    if (callback != null) {
                        callback.onScanCompleted(paths[i], uri);
                    }
                }
            }
        });
    }

    /** The media store's content provider ("media"), with the files scanned in this application. */
    public static final class Store extends ContentProvider {

        /** A file that an app's broadcast asks the scanner for. */
        private static final BroadcastReceiver scanRequests = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The type is always image/jpeg here, so the file shows up in the all-pictures
                // query.
                if (new File(intent.getData().getPath()).isFile()) {
                    of(context.getApplicationContext()).add(intent.getData().getPath(), "image/jpeg");
                }
            }
        };

        /**
         * These are the default columns when no projection is given; datetaken is filled only when
         * a projection asks for it.
         */
        private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE};

        private static Store store;
        private static Context owner;

        private final List<String[]> files = new ArrayList<>();

        /**
         * A different application replaces the store, dropping every earlier entry and registering
         * the receiver again on the new application.
         */
        static synchronized Store of(Context application) {
            if (owner != application) {
                owner = application;
                store = Robolectric.buildContentProvider(Store.class).create(MediaStore.AUTHORITY).get();
                IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                filter.addDataScheme("file");
                application.registerReceiver(scanRequests, filter);
            }
            return store;
        }

        synchronized Uri add(String path, String type) {
            files.add(new String[] {path, type});
            // For example, "video/mp4" maps to video/media and "image/png" to images/media, while
            // "text/plain" or null map to file. The ID is the list size after adding, so the third
            // file scanned is .../3 whatever its kind.
            String kind = type == null ? "file" : type.startsWith("video/") ? "video/media" : type.startsWith("image/") ? "images/media" : "file";
            return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/" + kind + "/" + files.size());
        }

        private synchronized String[] file(Uri uri) {
            // Only the last path segment is read, so .../file/3 and .../images/media/3 reach the
            // same entry. IDs below 1 or past the end give null.
            long id = ContentUris.parseId(uri);
            return id >= 1 && id <= files.size() ? files.get((int) id - 1) : null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
            // Only this exact URI lists entries; any other URI is looked up as a single item.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (int id = 1; id <= files.size(); id++) {
                    // Entries with a null type are never listed as pictures.
                    if (files.get(id - 1)[1] != null && files.get(id - 1)[1].startsWith("image/")) {
                        row(cursor, ContentUris.withAppendedId(uri, id));
                    }
                }
            } else {
                // An ID with no entry yields an empty cursor rather than an error.
                row(cursor, uri);
            }
            return cursor;
        }

        private void row(MatrixCursor cursor, Uri uri) {
            String[] file = file(uri);
            if (file != null) {
                List<Object> row = new ArrayList<>();
                for (String column : cursor.getColumnNames()) {
                    switch (column) {
                        case MediaStore.MediaColumns._ID: row.add(ContentUris.parseId(uri)); break;
                        case MediaStore.MediaColumns.DATA: row.add(file[0]); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row.add(new File(file[0]).getName()); break;
                        // Size and date are read from the file at query time, so they follow later
                        // changes to it; a deleted file reads as 0 for both.
                        case MediaStore.MediaColumns.SIZE: row.add(new File(file[0]).length()); break;
                        case MediaStore.MediaColumns.MIME_TYPE: row.add(file[1]); break;
                        case MediaStore.Images.ImageColumns.DATE_TAKEN: row.add(new File(file[0]).lastModified()); break;
                        // Unknown columns get null so that every row matches the cursor's column
                        // count.
                        default: row.add(null);
                    }
                }
                cursor.addRow(row);
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            String[] file = file(uri);
            if (file == null) {
                throw new FileNotFoundException("No media " + uri);
            }
            // ParcelFileDescriptor.parseMode turns the caller's mode string, such as "r" or "rw",
            // into the open flags.
            return ParcelFileDescriptor.open(new File(file[0]), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            String[] file = file(uri);
            return file != null ? file[1] : null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing, so the store only grows through scans.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
