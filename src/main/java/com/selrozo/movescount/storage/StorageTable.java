/*
 * Base for one SQLite table reached through a DatabaseProvider. Subclasses save, load and delete
 * StorageRecords by their id column and query with small clause helpers. Change listeners are told
 * about writes, and beginTransaction and endTransaction here only count nesting to batch those
 * notifications; they do not open SQLite transactions.
 */
package com.selrozo.movescount.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrozo.movescount.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageTable {

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Thin wrapper that reads columns by name; the cursor stays open until the caller closes it.
     */
    public static final class CursorReader {
        final Cursor cursor;

        public CursorReader(Cursor cursor) {
            this.cursor = cursor;
        }

        public final boolean next() {
            return cursor.moveToNext();
        }

        public final String getString(String column) {
            return cursor.getString(cursor.getColumnIndex(column));
        }

        public final int getInt(String column) {
            return cursor.getInt(cursor.getColumnIndex(column));
        }

        public final boolean isNull(String column) {
            return cursor.isNull(cursor.getColumnIndex(column));
        }
    }

    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    protected final DatabaseProvider databaseProvider;
    protected final String tableName;

    /**
     * Nesting count of beginTransaction calls, and writes seen since the last notification inside
     * that nesting.
     */
    private int transactionDepth;
    private int pendingNotifications;

    private static final String TAG = StorageTable.class.getSimpleName();

    public StorageTable(DatabaseProvider databaseProvider, String tableName) {
        this.databaseProvider = databaseProvider;
        this.tableName = tableName;
    }

    private SQLiteDatabase database() {
        return databaseProvider.getDatabase();
    }

    /**
     * Runs a full query just to count matches, and closes the cursor even when the query throws.
     */
    private boolean hasRows(String criteria) {
        Cursor cursor = null;
        try {
            cursor = databaseProvider.getDatabase().query(tableName, null, criteria, null, null, null, null);
            return cursor.getCount() > 0;
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Each query helper hands back an open cursor, and the caller must close it as load does.
     */
    protected final CursorReader queryAll() {
        return new CursorReader(database().query(tableName, null, null, null, null, null, null));
    }

    protected final CursorReader queryDistinct(String distinctColumn, String criteria) {
        return new CursorReader(database().query(true, tableName, new String[] { distinctColumn }, criteria, null, null, null, null, null));
    }

    /**
     * The values for the criteria's "?" placeholders, if any, are given as args.
     */
    protected final CursorReader queryWhere(String criteria, String... args) {
        return new CursorReader(database().query(tableName, null, criteria, args, null, null, null));
    }

    protected static String equalsClause(String column, String value) {
        // Quotes in the value are doubled so it stays a single SQL literal
        return column + "='" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Integer values need no quoting, e.g. equalsClause("id", 5) gives id=5.
     */
    protected static String equalsClause(String column, int value) {
        return column + "=" + value;
    }

    protected static String notEqualsClause(String column, int value) {
        return column + "!=" + value;
    }

    private static final int UPDATE_BATCH_SIZE = 10;

    /**
     * Outside a transaction every change notifies at once. Inside one, every tenth change
     * notifies: with 25 saves, listeners fire after the 10th and 20th, and once more at the
     * outermost endTransaction.
     */
    private void notifyListeners() {
        if (transactionDepth <= 0 || ++pendingNotifications >= UPDATE_BATCH_SIZE) {
            pendingNotifications = 0;
            for (ChangeListener l : listeners) {
                l.onChanged();
            }
        }
    }

    /**
     * The existence check and the update or insert run in one SQLite transaction, so the row is
     * written exactly once per id. Listeners are called before endTransaction commits.
     */
    protected final void save(StorageRecord record) {
        database().beginTransaction();
        try {
            ContentValues values = record.toContentValues();
            if (hasRows(equalsClause(record.idColumn, record.storageId.value))) {
                database().update(tableName, values, equalsClause(record.idColumn, record.storageId.value), null);
            } else {
                database().insert(tableName, null, values);
            }
            database().setTransactionSuccessful();
            notifyListeners();
        } finally {
            database().endTransaction();
        }
    }

    /**
     * Only the first matching row is read; with no match the record's state and value are left
     * unchanged.
     */
    protected final void load(StorageRecord record) {
        CursorReader reader = queryWhere(equalsClause(record.idColumn, record.storageId.value));
        try {
            if (reader.next()) {
                record.readFrom(reader);
            }
        } finally {
            IOUtils.closeQuietly(reader.cursor);
        }
    }

    /**
     * Runs outside any SQLite transaction and notifies even when no row matched.
     */
    protected final void delete(StorageRecord record) {
        database().delete(tableName, equalsClause(record.idColumn, record.storageId.value), null);
        notifyListeners();
    }

    public final void addChangeListener(ChangeListener l) {
        // Duplicate registrations are ignored, so each listener is called once per notification.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public final void removeChangeListener(ChangeListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Only the outermost begin resets the pending count.
     */
    public final void beginTransaction() {
        if (transactionDepth == 0) {
            pendingNotifications = 0;
        }
        transactionDepth++;
    }

    /**
     * Extra end calls are clamped at zero; when the outermost level closes, listeners are notified
     * once, even with no pending changes.
     */
    public final void endTransaction() {
        transactionDepth--;
        if (transactionDepth < 0) {
            transactionDepth = 0;
        }
        if (transactionDepth == 0) {
            notifyListeners();
        }
    }
}
