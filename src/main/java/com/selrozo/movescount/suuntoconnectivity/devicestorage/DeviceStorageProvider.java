/*
 * Serves the devices table to ContentResolver clients under one authority, using three URI shapes:
 * the whole table, one row by numeric id, and one row by MAC. Update, delete and query match the
 * URI, turn the id or MAC into a where condition and combine it with the caller's selection. Each
 * call then runs on a database opened through DeviceDatabaseHelper. Insert is accepted only on the
 * table URI, and every operation throws IllegalArgumentException for an unmatched URI.
 */
package com.selrozo.movescount.suuntoconnectivity.devicestorage;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DeviceStorageProvider extends ContentProvider {

    private DeviceDatabaseHelper dbHelper;

    /**
     * The codes are 1 for the table, 2 for a row by id, and 3 for a row by MAC. The # pattern
     * matches digits only, and * matches any single path segment. Every switch below depends on
     * these numbers.
     */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(DeviceStorageContract.contentUri.getAuthority(), "devices", 1);
        uriMatcher.addURI(DeviceStorageContract.contentUri.getAuthority(), "devices/#", 2);
        uriMatcher.addURI(DeviceStorageContract.contentUri.getAuthority(), "devices/mac/*", 3);
    }

    /**
     * Only builds the helper. The database file is opened on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {

        dbHelper = new DeviceDatabaseHelper(getContext());
        return true;

    }

    /**
     * The table URI reports a directory type, while the id and MAC URIs both report a single-item
     * type.
     */
    @Override
    public String getType(Uri uri) {

        int uriType = uriMatcher.match(uri);

        switch (uriType) {

            case 1:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.selrozo.movescount.suuntoconnectivity.devicestorage.devicestorage.device";
            case 2:
                return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.selrozo.movescount.suuntoconnectivity.devicestorage.devicestorage.device";
            case 3:
                return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.selrozo.movescount.suuntoconnectivity.devicestorage.devicestorage.device";

            default: throw new IllegalArgumentException("Unsupported URI: " + uri);

        }

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        int uriType = uriMatcher.match(uri);

        long id = 0;

        switch (uriType) {

            case 1:
                // SQLiteDatabase.insert returns -1 when the row is rejected, for example on a
                // duplicate or missing mac. That value fails the check below and becomes an
                // SQLException.
                id = dbHelper.getWritableDatabase().insert("devices", null, values);
                break;

            default: throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);

        }

        if(id > 0) {
            // The new row id is appended to the request URI, so devices with id 7 gives devices/7,
            // which the id pattern matches.
            Uri deviceUri = ContentUris.withAppendedId(uri, id);
            return deviceUri;

        } else {
            throw new SQLException("Problem while inserting into uri: " + uri);
        }

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = uriMatcher.match(uri);

        switch(uriType) {

            case 1:
                queryBuilder.setTables("devices");
                break;

            case 2:
                queryBuilder.setTables("devices");
                // The # pattern guarantees that this segment is all digits.
                queryBuilder.appendWhere("_id = " + uri.getLastPathSegment());
                break;

            case 3:
                queryBuilder.setTables("devices");
                queryBuilder.appendWhere("mac = ");
                // The MAC is added as an escaped string literal. The builder ANDs this condition
                // with the caller's selection when the query runs.
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                break;

            default: throw new IllegalArgumentException("Unsupported URI: " + uri);

        }

        // The caller's selection and arguments apply on top of the URI condition. The caller owns
        // the returned cursor and must close it.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        return cursor;

    }

    /**
     * Returns the number of rows changed. On the table URI the caller's selection alone decides
     * which rows change, and an empty selection updates every row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int uriType = uriMatcher.match(uri);
        int rowsUpdated = 0;

        switch(uriType) {

            case 1:
                rowsUpdated = db.update("devices", values, selection, selectionArgs);
                break;

            case 2:
                String id = uri.getLastPathSegment();
                String where = "_id = " + id;

                // The caller's selection is wrapped in parentheses before being ANDed, so an OR
                // inside it cannot match rows with another id.
                if(!TextUtils.isEmpty(selection)) {
                    where += " AND (" + selection + ")";
                }

                rowsUpdated = db.update("devices", values, where, selectionArgs);
                break;

            case 3:
                String mac = uri.getLastPathSegment();
                // Escaped the same way as in query, so AA:BB becomes 'AA:BB' in the SQL.
                String macWhere = "mac = " + DatabaseUtils.sqlEscapeString(mac);

                if(!TextUtils.isEmpty(selection)) {
                    macWhere += " AND (" + selection + ")";
                }

                rowsUpdated = db.update("devices", values, macWhere, selectionArgs);
                break;

            default: throw new IllegalArgumentException("Unsupported URI: " + uri);

        }

        return rowsUpdated;

    }

    /**
     * Works like update. On the table URI the selection alone decides which rows go; the id and
     * MAC URIs narrow by that key plus any selection. Returns the number of rows removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int uriType = uriMatcher.match(uri);
        int rowsDeleted = 0;

        switch(uriType) {

            case 1:
                rowsDeleted = db.delete("devices", selection, selectionArgs);
                break;

            case 2:
                String id = uri.getLastPathSegment();
                String where = "_id = " + id;

                if(!TextUtils.isEmpty(selection)) {
                    where += " AND (" + selection + ")";
                }

                rowsDeleted = db.delete("devices", where, selectionArgs);
                break;

            case 3:
                String mac = uri.getLastPathSegment();
                String macWhere = "mac = " + DatabaseUtils.sqlEscapeString(mac);

                if(!TextUtils.isEmpty(selection)) {
                    macWhere += " AND (" + selection + ")";
                }

                rowsDeleted = db.delete("devices", macWhere, selectionArgs);
                break;

            default: throw new IllegalArgumentException("Unsupported URI: " + uri);

        }

        return rowsDeleted;

    }

}
