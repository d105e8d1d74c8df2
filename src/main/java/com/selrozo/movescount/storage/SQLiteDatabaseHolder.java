/*
 * Opens the writable database once, at construction, and gives that same instance to the storage
 * classes through DatabaseProvider. If opening fails, the error is logged and getDatabase returns
 * null, so callers must handle null. clear empties the listed tables in one transaction.
 */
package com.selrozo.movescount.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public final class SQLiteDatabaseHolder implements DatabaseProvider {

    /**
     * Null after a failed open; set only in the constructor.
     */
    private SQLiteDatabase holder;
    
    @Override
    public final SQLiteDatabase getDatabase() {
        return holder;
    }

    public SQLiteDatabaseHolder(Context context) {
        try {
            holder = new MovesDatabaseHelper(context).getWritableDatabase();
        } catch (SQLiteException ex) {
            Log.e("SQLiteDatabaseHolder", "Could not open SQLite database: " + ex.getMessage(), ex);
            holder = null;
        }
    }

    @Override
    public final void clear() {
        if (holder == null) {
            return;
        }
        // The deletes are all-or-nothing: setTransactionSuccessful is reached only if no delete
        // throws, and otherwise endTransaction rolls everything back.
        holder.beginTransaction();
        
        try {
            holder.delete("moves", null, null);
            holder.delete("tracks", null, null);
            holder.delete("samples", null, null);
            holder.delete("images", null, null);
            holder.delete("workouts", null, null);
            holder.delete("mixtures", null, null);
            holder.delete("helium", null, null);
            holder.delete("nitrogen", null, null);
            holder.setTransactionSuccessful();
        } finally {
            holder.endTransaction();
        }
    }
}
