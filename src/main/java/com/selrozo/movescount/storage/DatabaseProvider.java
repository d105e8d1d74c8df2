/*
 * Supplies the SQLite database that storage tables read and write, and clears it.
 */
package com.selrozo.movescount.storage;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {

    void clear();
    SQLiteDatabase getDatabase();

}
