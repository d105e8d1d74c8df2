/*
 * Models a workout as a named, ordered list of steps, with a sync state toward the server and a
 * map of per-device states keyed by device ID. targetToDevice and disableForDevice change one
 * device's entry and then save the workout through the given WorkoutStore. The size methods
 * estimate each step as a fixed base plus the UTF-8 byte length of its text, so callers can check
 * a 1200 limit before adding steps.
 */
package com.selrozo.movescount.model;

import android.annotation.SuppressLint;

import com.selrozo.movescount.storage.WorkoutStore;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Workout {

	public enum WorkoutSyncState {
		PendingUpload,
		PendingRemoteDelete,
		PendingLocalDelete,
		
		UpToDate
	}
	
	public enum WorkoutDeviceState {
		Disabled,
		Targeted,
		Written,
		PendingDisable,
	}
	
	public String name;
	public String workoutDescription;
	/**
	 * This field, deviceStates, workoutId and mId are transient, so serializers that honor the
	 * modifier keep only name, workoutDescription and steps.
	 */
	public transient WorkoutSyncState syncState;
	public transient Map<String, WorkoutDeviceState> deviceStates;
	public ArrayList<WorkoutStep> steps;
	
	public transient String workoutId;
	
	/**
	 * Stays -1 until something else sets it. The copy constructor leaves it at -1 and workoutId at
	 * null.
	 */
	public transient long mId = -1;
		
	public Workout() {
		this.deviceStates = new HashMap<String, WorkoutDeviceState>();
		this.steps = new ArrayList<WorkoutStep>();
	}
	
	/**
	 * This constructor is meant to be used when creating a new Workout.
	 * 
	 * @param deviceId
	 */
	public Workout(String workoutName, String deviceId) {
		// The new workout is PendingUpload and Targeted on that one device, so isValid is true
		// right away.
		if (workoutName == null || deviceId == null ) throw new InvalidParameterException();
		
		this.name = workoutName;
		this.syncState = WorkoutSyncState.PendingUpload;
		this.deviceStates = new HashMap<String, WorkoutDeviceState>();
		this.deviceStates.put(deviceId, WorkoutDeviceState.Targeted);
		this.steps = new ArrayList<WorkoutStep>();
	}
	
	/**
	 * This constructor is meant to be used when constructing a copy from existing workout.
	 * 
	 * @param copyFrom
	 */
	public Workout(Workout copyFrom) {
		this();
		
		this.name = copyFrom.name;
		this.workoutDescription = copyFrom.workoutDescription;
		this.syncState = copyFrom.syncState;
		// Replaces the map made by this() with a copy of each entry, so device state changes on
		// either workout stay apart. The steps list below, though, is the same object and is
		// shared by both.
		this.deviceStates = new HashMap<String, WorkoutDeviceState>();
		
		for (Map.Entry<String, WorkoutDeviceState> entry : copyFrom.deviceStates.entrySet()) {
			this.deviceStates.put(entry.getKey(), entry.getValue());
		}
		
		this.steps = copyFrom.steps;
	}
	
	public boolean isEmpty() {
		return steps.isEmpty();
	}
	
	public boolean isValid() {
		// Step content is not checked, so a workout with no steps can still be valid.
		if (name == null || syncState == null || deviceStates == null || deviceStates.isEmpty()) {
			return false;
		}
		
		return true;
	}
	
	private int lengthOfBytesUsingEncoding(String txt) {
		int totalSize = 0;
		try {
			// Counts UTF-8 bytes, not characters, so "é" adds 2, and the catch leaves the result
			// at 0.
			totalSize = txt.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return totalSize;
	}
	
	private final transient Integer WorkoutMaximumSize = 1200;
	private final transient Integer WorkoutStepBaseSize = 30;
	
	private int sizeOfStepWithText(String txt) {		
		return WorkoutStepBaseSize + lengthOfBytesUsingEncoding(txt);
	}
	
	private int sizeOfStep(WorkoutStep step) {
		return sizeOfStepWithText(step.text);
	}
	
	private int sizeOfWorkout() {
		int totalSize = 0;
		
		for (WorkoutStep wStep : this.steps) {
			totalSize += sizeOfStep(wStep);
		}
		
		return totalSize;
	}
	
	public boolean canAddSteps(int amount) {
		// Reserves only the base size for each step and ignores text. Example: adding 2 steps
		// needs the current size to be below 1200 - 60 = 1140.
		if ( sizeOfWorkout() < (WorkoutMaximumSize - (WorkoutStepBaseSize * amount)) ) {
			return true;
		}
		
		return false;
	}
	
	@SuppressLint("Assert") 
	public boolean canAddStep(WorkoutStep step) {
		assert (!step.isRepeatEnd() && !step.isRepeatStart());
		
		// Example: a step with text "Run" costs 30 + 3 = 33, so it passes while the current size
		// is below 1167. The comparison is strict, so a size of exactly 1167 fails.
		if ( sizeOfWorkout() < (WorkoutMaximumSize - sizeOfStep(step))) {
			return true;
		}
		
		return false;
	}
	
	public boolean isOnServer() {
		return workoutId != null;
	}
	
	public boolean isTargetedToDevice(String deviceId) {
		if (this.deviceStates == null) {
			return false;
		}
		
		WorkoutDeviceState state = this.deviceStates.get(deviceId);
		// Written still counts as targeted, while Disabled, PendingDisable and a missing entry do
		// not.
		if (state != null && (state == WorkoutDeviceState.Targeted || state == WorkoutDeviceState.Written)) {
			return true;
		}
		
		return false;
	}
	
	public static void targetToDevice(Workout workout, String deviceId, WorkoutStore workoutStore) {
		if (workout.deviceStates == null) {
			workout.deviceStates = new HashMap<String, Workout.WorkoutDeviceState>();
		}
		workout.deviceStates.put(deviceId, WorkoutDeviceState.Targeted);
		workoutStore.save(workout);
	}
	
	public static void disableForDevice(Workout workout, String deviceId, WorkoutStore workoutStore) {
		if (workout.deviceStates != null) {
			WorkoutDeviceState state = workout.deviceStates.get(deviceId);
			// Written moves to PendingDisable and Targeted moves to Disabled, while other states
			// stay as they are. The workout is saved whenever the map exists, even if nothing
			// changed.
			if (state == WorkoutDeviceState.Written) {
				workout.deviceStates.put(deviceId, WorkoutDeviceState.PendingDisable);
			} else if (state == WorkoutDeviceState.Targeted) {
				workout.deviceStates.put(deviceId, WorkoutDeviceState.Disabled);
			}
			workoutStore.save(workout);
		}
	}
}
