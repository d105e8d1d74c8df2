/*
 * Creates and versions the SQLite database behind the device storage provider. It holds a single
 * devices table with an autoincrement id and a MAC column that is unique and required. Upgrading
 * discards every stored row and rebuilds the table.
 */
package com.selrozo.movescount.suuntoconnectivity.devicestorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DeviceDatabaseHelper extends SQLiteOpenHelper {

    public DeviceDatabaseHelper(Context context) {
        // Raising this version number makes onUpgrade run on existing databases.
        super(context, "devicestorage.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE devices ("
                + "_id          INTEGER  PRIMARY KEY AUTOINCREMENT, \n"
                + "btName       TEXT, \n"
                + "mac          TEXT UNIQUE NOT NULL, \n"
                + "isNg         INTEGER \n"
                + ")");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop and recreate the device table.
        db.execSQL("DROP TABLE IF EXISTS devices");
        onCreate(db);
    }
}
