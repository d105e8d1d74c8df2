/*
 * Storage contract for workouts: save returns a long id, lookups by id, and listing summaries or
 * full workouts, optionally including deleted ones.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.model.Workout;

import java.util.ArrayList;

public interface WorkoutStore {

    long save(Workout workout);
    ArrayList<Workout> getAllWorkoutSummaries();
    ArrayList<Workout> getWorkoutSummaries(boolean includeDeleted);
    ArrayList<Workout> getAllWorkouts();
    ArrayList<Workout> getWorkouts(boolean includeDeleted);
    Workout getById(long id);
    void deleteById(long id);

}
