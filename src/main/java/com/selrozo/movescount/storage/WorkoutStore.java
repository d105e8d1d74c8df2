package com.selrozo.movescount.storage;

import com.selrozo.movescount.model.Workout;

import java.util.ArrayList;

public interface WorkoutStore {

    long save(Workout workout);
    Workout get(long id);
    ArrayList<Workout> getAll();
    ArrayList<Workout> getAll(boolean deleted);
    ArrayList<Workout> getDirty();
    ArrayList<Workout> getDirty(boolean deleted);
    void delete(long id);

}
