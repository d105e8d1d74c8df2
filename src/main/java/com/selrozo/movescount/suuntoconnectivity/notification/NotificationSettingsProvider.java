/*
 * Exposes the notification settings table through a content provider with two URI forms: the
 * packages collection (code 1), and a single row addressed by its name as the last path segment
 * (code 2). Each operation matches the URI first and throws IllegalArgumentException for anything
 * else. Insert accepts only the collection form. Queries return a cursor registered for change
 * notification on the request URI, and writes that change rows call notifyChange so observing
 * cursors reload. The helper is built once in onCreate, and each call asks it for a readable or
 * writable database.
 */
package com.selrozo.movescount.suuntoconnectivity.notification;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class NotificationSettingsProvider extends ContentProvider {

    /**
     * Set in onCreate, which the platform runs before the other methods, so they use it without a
     * null check.
     */
    private NotificationSettingsDatabaseHelper dbHelper;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 is the packages path, meaning the whole table.
        uriMatcher.addURI(NotificationSettingsContract.CONTENT_URI.getAuthority(),
                NotificationSettingsContract.PackagesTable.PACKAGES_URI.getLastPathSegment(),
                1);
        // Code 2 is packages/ followed by one segment, read as a name value; for example
        // packages/call.missed selects the row named call.missed.
        uriMatcher.addURI(NotificationSettingsContract.CONTENT_URI.getAuthority(),
                NotificationSettingsContract.PackagesTable.PACKAGES_URI.getLastPathSegment() + "/*",
                2);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new NotificationSettingsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        int code = uriMatcher.match(uri);
        switch (code) {
            case 1:
                // A directory MIME type for the collection and an item type for a single name,
                // both under the provider's authority.
                return "vnd.android.cursor.dir/" + NotificationSettingsContract.CONTENT_URI.getAuthority() + ".package_items";
            case 2:
                return "vnd.android.cursor.item/" + NotificationSettingsContract.CONTENT_URI.getAuthority() + ".package_items";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = uriMatcher.match(uri);
        if (code == 1) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on failure, for example when the UNIQUE name
            // already exists, and this method then throws SQLException.
            long id = database.insert(NotificationSettingsContract.PackagesTable.PACKAGES_URI.getLastPathSegment(), null, values);
            if (id > 0) {
                // Rows are addressed by name rather than _ID, so the returned URI appends the
                // inserted name; values must contain the name for this URI to be built.
                Uri itemUri = uri.buildUpon().appendPath(values.getAsString(NotificationSettingsContract.PackagesTable.COLUMN_NAME)).build();
                notifyUriChanged(itemUri);
                return itemUri;
            }
            throw new SQLException("Problem while inserting into uri: " + uri);
        } else {
            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int code = uriMatcher.match(uri);
        switch (code) {
            case 1:
                queryBuilder.setTables(NotificationSettingsContract.PackagesTable.PACKAGES_URI.getLastPathSegment());
                break;
            case 2:
                queryBuilder.setTables(NotificationSettingsContract.PackagesTable.PACKAGES_URI.getLastPathSegment());
                // The name from the URI is quoted and escaped before it enters the WHERE clause;
                // the builder then ANDs the caller's selection with it.
                queryBuilder.appendWhere(NotificationSettingsContract.PackagesTable.COLUMN_NAME + " = ");
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // There is no GROUP BY or HAVING, and a null projection returns all columns.
        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        Context context = getContext();
        if (context != null) {
            // Registering the request URI lets a notifyChange on that URI, or on an item under it,
            // tell this cursor's observers the data changed.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String where;
        int affectedRows;
        int code = uriMatcher.match(uri);
        switch (code) {
            case 1:
                affectedRows = database.update(NotificationSettingsContract.PackagesTable.PACKAGES_URI.getLastPathSegment(), values, selection, selectionArgs);
                break;
            case 2:
                where = NotificationSettingsContract.PackagesTable.COLUMN_NAME + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                // The caller's selection is wrapped in parentheses before it is ANDed, so an OR
                // inside it cannot widen the match past this name. selectionArgs bind only to
                // placeholders in that selection, since the name is written into the clause
                // directly.
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND (" + selection + ")";
                }
                affectedRows = database.update(NotificationSettingsContract.PackagesTable.PACKAGES_URI.getLastPathSegment(), values, where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Observers are told only when a row changed, and only for the URI as given.
        if (affectedRows > 0) {
            notifyUriChanged(uri);
        }
        return affectedRows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int affectedRows;
        String where;
        int code = uriMatcher.match(uri);
        switch (code) {
            case 1:
                // On the collection URI a null selection deletes every row.
                affectedRows = database.delete(NotificationSettingsContract.PackagesTable.PACKAGES_URI.getLastPathSegment(), selection, selectionArgs);
                break;
            case 2:
                where = NotificationSettingsContract.PackagesTable.COLUMN_NAME + " = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                // Same scoping as in update: the name match is always kept, and any extra
                // selection can only narrow it.
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND (" + selection + ")";
                }
                affectedRows = database.delete(NotificationSettingsContract.PackagesTable.PACKAGES_URI.getLastPathSegment(), where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        if (affectedRows > 0) {
            notifyUriChanged(uri);
        }
        return affectedRows;
    }

    /**
     * getContext can return null before the provider is attached, and notification is then
     * skipped.
     */
    private void notifyUriChanged(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

}
