/*
 * Creates and versions the app's SQLite database "movescount.db". onCreate builds nine tables:
 * moves, images and devices have a string key with local and remote state columns; tracks,
 * samples, mixtures, helium and nitrogen are per-move child tables with an autoincrement _id,
 * linked to a move through local_move_id; workouts stands alone. Images and devices keep their
 * objects as JSON strings. Any version upgrade wipes everything: onUpgrade drops each table,
 * recreates it and resets the sync settings, so the next sync starts from scratch.
 */
package com.selrozo.movescount.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrozo.movescount.dagger.InjectionHolder;

public class MovesDatabaseHelper extends SQLiteOpenHelper {

    public MovesDatabaseHelper(Context context) {
        // Schema version 9: SQLiteOpenHelper calls onUpgrade when the version on disk is lower, so
        // a change to any table below needs this number raised for existing installs to get it.
        super(context, "movescount.db", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table moves(" 
                + "move_id string primary key, " 
                + "remote_id integer, " 
                + "local_start_time integer, "
                + "local_state integer, " 
                + "remote_state integer, " 
                + "move_header string, " 
                + "move_samples string, " 
                + "move_track string" + ");");
        // One row per track point of a move; rows for a move are found through local_move_id.
        db.execSQL("create table tracks(" 
                + "_id integer primary key autoincrement, " 
                + "local_move_id string, " 
                + "altitude real," 
                + "bearing real," 
                + "ehpe real," 
                + "latitude real," 
                + "longitude real," 
                + "local_time string," 
                + "speed real" + ");");
        // One row per recorded sample of a move, linked the same way through local_move_id.
        db.execSQL("create table samples(" 
                + "_id integer primary key autoincrement, " 
                + "local_move_id string, " 
                + "altitude real," 
                + "bike_cadence real," 
                + "cadence real," 
                + "distance integer," 
                + "energy_consumption real," 
                + "heartrate integer," 
                + "local_time string," 
                + "power integer," 
                + "sea_level_pressure integer," 
                + "speed real," 
                + "swimming_stroke_type integer," 
                + "temperature real," 
                + "vertical_speed real,"
                + "bottom_temperature integer,"
                + "depth real" + ");");
        // media_id holds the date-derived ids made by MediaImageStorage; local_move_id duplicates
        // a value from media_local so rows can be looked up by move.
        db.execSQL("create table images(" 
                + "media_id string primary key, " 
                + "local_move_id string, " 
                + "media_resource string, " 
                + "media_local string, " 
                + "local_state integer, " 
                + "remote_state integer" + ");");
        // The local autoincrement _id is the key WorkoutStorage uses; workout_id is a separate
        // column, and the per-device states are packed into one string.
        db.execSQL("create table workouts(" 
                + "_id integer primary key autoincrement, " 
                + "workout_id string, " 
                + "workout_sync_state integer, " 
                + "workout_device_sync_states string, " 
                + "workout_name string, " 
                + "workout_description string, " 
                + "workout_steps string" + ");");
        db.execSQL("create table mixtures(" 
                + "_id integer primary key autoincrement, " 
                + "local_move_id string, " 
                + "dive_mixture_id integer," 
                + "dive_mixture_state integer," 
                + "dive_mixture_o2 integer," 
                + "dive_mixture_he integer," 
                + "dive_mixture_ppo2 real," 
                + "dive_mixture_transmitter_id string," 
                + "dive_mixture_start_pressure integer," 
                + "dive_mixture_end_pressure integer," 
                + "dive_mixture_transmitter_battery_end integer," 
                + "dive_mixture_transmitter_battery_start integer," 
                + "dive_mixture_tank_size real," 
                + "dive_mixture_tank_fill_pressure integer" + ");");
        db.execSQL("create table helium(" 
                + "_id integer primary key autoincrement, " 
                + "local_move_id string, " 
                + "dive_helium_start integer,"
                + "dive_helium_end integer" + ");");
        db.execSQL("create table nitrogen(" 
                + "_id integer primary key autoincrement, " 
                + "local_move_id string, " 
                + "dive_nitrogen_start integer,"
                + "dive_nitrogen_end integer" + ");");
        // device_serial is the key DeviceStorage.DeviceEntry uses, and the whole device is kept in
        // the json column.
        db.execSQL("create table devices(" 
                + "device_serial string primary key, "
                + "local_state integer, "
                + "remote_state integer, "
                + "json string" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MovesDatabaseHelper.class.getName();
        StringBuilder sb = new StringBuilder();
        sb.append("Upgrading database from version ");
        sb.append(oldVersion);
        sb.append(" to ");
        sb.append(newVersion);
        sb.append(", which will destroy all old data");

        // Every table is dropped with IF EXISTS, so the upgrade works from any older version, even
        // one that lacked some of these tables.
        db.execSQL("DROP TABLE IF EXISTS moves");
        db.execSQL("DROP TABLE IF EXISTS tracks");
        db.execSQL("DROP TABLE IF EXISTS samples");
        db.execSQL("DROP TABLE IF EXISTS images");
        db.execSQL("DROP TABLE IF EXISTS workouts");
        db.execSQL("DROP TABLE IF EXISTS mixtures");
        db.execSQL("DROP TABLE IF EXISTS nitrogen");
        db.execSQL("DROP TABLE IF EXISTS helium");
        db.execSQL("DROP TABLE IF EXISTS devices");
        // Recreates all tables in the current schema.
        onCreate(db);

        // the old data is gone, so reset the settings that depend on it
        SettingsStore settings = InjectionHolder.INSTANCE.injector.getStorage();
        // These settings come from the injector, so it must be set up before the database is first
        // opened after an upgrade.
        settings.firstTimeSyncDone.set(false);
        settings.moveHeadersStartTime.set(null);
        settings.moveHeadersTimestamp.set(null);
    }
}
