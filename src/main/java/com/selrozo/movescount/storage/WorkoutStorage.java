/*
 * Reads and writes Workout objects in the workouts table with direct SQLite calls. save inserts or
 * updates by the local _id inside a transaction; readers build summaries from the scalar columns
 * and, for full workouts, also parse the steps JSON. Sync states are stored as enum ordinals, and
 * per-device states are packed into one "serial,ordinal;serial,ordinal" string that save writes
 * and readWorkoutSummary splits again, so the two must change together, and reordering the enums
 * changes what stored rows mean.
 */
package com.selrozo.movescount.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrozo.movescount.model.Workout;
import com.selrozo.movescount.model.Workout.WorkoutDeviceState;
import com.selrozo.movescount.model.Workout.WorkoutSyncState;
import com.selrozo.movescount.util.IOUtils;
import com.selrozo.movescount.util.JSONHelper;

import java.util.ArrayList;
import java.util.Map;

public class WorkoutStorage implements WorkoutStore {

    /**
     * The database is fetched from the provider on every call rather than kept here.
     */
    private final DatabaseProvider databaseProvider;

    public WorkoutStorage(DatabaseProvider databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    private SQLiteDatabase getDatabase() {
        return databaseProvider.getDatabase();
    }

    @Override
    public final long save(Workout workout) {

        // The transaction starts before validation; an early return of -1 never marks it
        // successful, so endTransaction rolls it back, with nothing written.
        getDatabase().beginTransaction();

        try {
            if (workout == null || !workout.isValid()) {
                return -1;
            }

            boolean exists = false;
            // mId -1 means never stored; otherwise the row is checked, and if it is gone a new row
            // is inserted with a new _id.
            if (workout.mId != -1) {
                exists = existsById(workout.mId);
            }

            ContentValues ctv = new ContentValues();

            ctv.put("workout_id", workout.workoutId);
            ctv.put("workout_name", workout.name);
            ctv.put("workout_description", workout.workoutDescription);
            // Stored as an ordinal, so new WorkoutSyncState constants must be added at the end.
            ctv.put("workout_sync_state", workout.syncState.ordinal());
            // "serial,state" pairs separated by ';'
            String deviceSyncStates = "";
            for (Map.Entry<String, WorkoutDeviceState> entry : workout.deviceStates.entrySet()) {
                if (!deviceSyncStates.equals(""))
                    deviceSyncStates += ";";
                // For example, serial A1 in state 0 and B2 in state 2 give "A1,0;B2,2". Serials
                // must not contain ',' or ';', since the reader splits on them.
                deviceSyncStates += entry.getKey() + "," + entry.getValue().ordinal();
            }
            ctv.put("workout_device_sync_states", deviceSyncStates);
            // With null steps the column is left out: an insert leaves it NULL and an update keeps
            // the old steps.
            if (workout.steps != null) {
                ctv.put("workout_steps", JSONHelper.getJSON(workout.steps));
            }

            long workoutId = workout.mId;
            if (exists) {
                getDatabase().update("workouts", ctv, "_id='" + workout.mId + "'", null);
            } else {
                // insert returns -1 on failure, which skips the commit below.
                workoutId = getDatabase().insert("workouts", null, ctv);
            }

            // Committed only with a valid id; that id is returned, so callers learn the _id of a
            // newly inserted workout.
            if (workoutId != -1) {
                getDatabase().setTransactionSuccessful();
            }
            
            return workoutId;
        } finally {
            getDatabase().endTransaction();
        }
    }

    @Override
    public final ArrayList<Workout> getAllWorkoutSummaries() {
        return getWorkoutSummaries(true);
    }

    @Override
    public final ArrayList<Workout> getWorkoutSummaries(boolean includeDeleted) {
        Cursor cursor = null;
        ArrayList<Workout> workouts = new ArrayList<Workout>();
        try {
            // Every row is read; the deleted filter is applied in Java.
            cursor = getDatabase().query("workouts", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                Workout workout = readWorkoutSummary(cursor);
                // Without includeDeleted, workouts pending local or remote deletion are hidden.
                if (includeDeleted
                        || (workout.syncState != WorkoutSyncState.PendingLocalDelete && workout.syncState != WorkoutSyncState.PendingRemoteDelete)) {
                    workouts.add(workout);
                }
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        return workouts;
    }

    @Override
    public final ArrayList<Workout> getAllWorkouts() {
        return getWorkouts(true);
    }

    @Override
    public final ArrayList<Workout> getWorkouts(boolean includeDeleted) {
        Cursor cursor = null;
        ArrayList<Workout> workouts = new ArrayList<Workout>();
        try {
            cursor = getDatabase().query("workouts", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                Workout workout = readWorkout(cursor);
                if (includeDeleted
                        || (workout.syncState != WorkoutSyncState.PendingLocalDelete && workout.syncState != WorkoutSyncState.PendingRemoteDelete)) {
                    workouts.add(workout);
                }
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }

        return workouts;
    }

    @Override
    public final Workout getById(long id) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().query("workouts", null, "_id='" + id + "'", null, null, null, null);

            // No matching row gives null.
            if (cursor.getCount() == 0)
                return null;

            cursor.moveToFirst();
            return readWorkout(cursor);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    @Override
    public final void deleteById(long id) {
        // Removes the row outright, unlike the pending-delete sync states, which only hide a
        // workout from the filtered lists.
        getDatabase().delete("workouts", "_id='" + id + "'", null);
    }

    private boolean existsById(long id) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().query("workouts", null, "_id='" + id + "'", null, null, null, null);
            return cursor.getCount() > 0;
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    private static Workout readWorkout(Cursor cursor) {
        Workout workout = readWorkoutSummary(cursor);
        // A full read adds the steps; a null or empty column leaves steps as the Workout default.
        String workoutSteps = cursor.getString(cursor.getColumnIndex("workout_steps"));
        if (workoutSteps != null && !"".equals(workoutSteps))
            workout.steps = JSONHelper.getWorkoutSteps(workoutSteps);
        return workout;
    }

    @SuppressLint("Assert")
    private static Workout readWorkoutSummary(Cursor cursor) {
        Workout workout = new Workout();
        workout.mId = cursor.getInt(cursor.getColumnIndex("_id"));
        workout.workoutId = cursor.getString(cursor.getColumnIndex("workout_id"));
        workout.name = cursor.getString(cursor.getColumnIndex("workout_name"));
        workout.workoutDescription = cursor.getString(cursor.getColumnIndex("workout_description"));
        // The stored ordinal indexes values(); a number outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        workout.syncState = WorkoutSyncState.values()[cursor.getInt(cursor
                .getColumnIndex("workout_sync_state"))];

        String deviceStates = cursor.getString(cursor.getColumnIndex("workout_device_sync_states"));
        // Reverses the packing in save; a workout with no device states has an empty string, which
        // splits into one empty part.
        for (String deviceString : deviceStates.split(";")) {
            // a workout without device states is stored as an empty string
            if (deviceString.length() == 0)
                continue;
            String[] values = deviceString.split(",");
            // Java asserts are not enabled by default on Android, hence the SuppressLint, so this
            // check does not run; a pair without a comma fails on values[1] instead.
            assert (values.length == 2);
            // A non-numeric state throws NumberFormatException; the ordinal then indexes
            // WorkoutDeviceState.values().
            int deviceStateOrdinal = Integer.valueOf(values[1]);
            workout.deviceStates.put(values[0], WorkoutDeviceState.values()[deviceStateOrdinal]);
        }
        return workout;
    }
}
