package com.selrozo.movescount.model;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

public class WorkoutStep {

	public WorkoutStepType type;
	public WorkoutStepDuration duration;
	public WorkoutStepTarget target;
	public String text;
	private WorkoutStepChanged mListener;

	public interface WorkoutStepChanged {
		public void onWorkoutStepTypeChanged(WorkoutStep step);
		public void onWorkoutStepDurationChanged(WorkoutStep step);
	}
	
	public void setWorkoutStepChangedListener(WorkoutStepChanged listener) {
		mListener = listener;
	}
	
	/**
	 * type is always created. duration and target are created only when their names are non-null,
	 * and a new target starts with an empty value range.
	 */
	public WorkoutStep(String stepType, String durationName, String targetName) {
		type = new WorkoutStepType();
		type.typeName = stepType;
		
		if (durationName != null) {
			duration = new WorkoutStepDuration();
			duration.durationName = durationName;
		}
		
		if (targetName != null) {
			target = new WorkoutStepTarget();
			target.targetName = targetName;
			target.valueRange = new WorkoutStepValueRange();
		}
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param original
	 */
	public WorkoutStep(WorkoutStep original) {
		// Type, duration, target and value range become new objects rather than shared references;
		// the listener is shared with the original.
		this.text = original.text;
		
		if (original.type != null) {
			this.type = new WorkoutStepType();
			this.type.typeName = original.type.typeName;
			this.type.value = original.type.value;
		}
		
		if (original.duration != null) {
			this.duration = new WorkoutStepDuration();
			this.duration.durationName = original.duration.durationName;
			this.duration.setValue(original.duration.getValue());
		}
		
		if (original.target != null) {
			this.target = new WorkoutStepTarget();
			this.target.targetName = original.target.targetName;
			
			if (original.target.valueRange != null) {
				this.target.valueRange = new WorkoutStepValueRange();
				this.target.valueRange.min = original.target.valueRange.min;
				this.target.valueRange.max = original.target.valueRange.max;
			}
		}
		
		this.mListener = original.mListener;
	}
	
	/**
	 * Checks if the step type is 'warmup'.
	 * 
	 * @return True if step is of type 'warmup', false otherwise.
	 */
	public boolean isWarmup() {
		// Comparisons are exact and case-sensitive; a null type gives false.
		if ((type != null) && "warmup".equals(type.typeName)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the step type is 'interval'.
	 * 
	 * @return True if step is of type 'interval', false otherwise.
	 */
	public boolean isInterval() {
		if ((type != null) && "interval".equals(type.typeName)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Checks if the step type is 'recovery'.
	 * 
	 * @return True if step is of type 'recovery', false otherwise.
	 */
	public boolean isRecovery() {
		if ((type != null) && "recovery".equals(type.typeName)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the step type is 'rest'.
	 * 
	 * @return True if step is of type 'rest', false otherwise.
	 */
	public boolean isRest() {
		if ((type != null) && "rest".equals(type.typeName)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the step type is 'cooldown'.
	 * 
	 * @return True if step is of type 'cooldown', false otherwise.
	 */
	public boolean isCooldown() {
		if ((type != null) && "cooldown".equals(type.typeName)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the step type is 'repeatEnd'.
	 * 
	 * @return True if step is of type 'repeatEnd', false otherwise.
	 */
	public boolean isRepeatEnd() {
		if ((type != null) && "repeatEnd".equals(type.typeName)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the step type is 'repeatStart'.
	 * 
	 * @return True if step is of type 'repeatStart', false otherwise.
	 */
	public boolean isRepeatStart() {
		if ((type != null) && "repeatStart".equals(type.typeName)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Gets the Android color code for the step color by checking the current step type.
	 * 
	 * @return Android color code for the current step type.
	 */
	public int getStepColor() {	
		// Types other than these five, including repeat steps, leave resourceInt at 0, which is
		// passed to getColor as is.
		int resourceInt = 0;
		
		if (isCooldown()) {
			resourceInt = R.color.selrozo_workout_cooldown;
		} else if (isInterval()) {
			resourceInt = R.color.selrozo_workout_interval;
		} else if (isRecovery()) {
			resourceInt = R.color.selrozo_workout_recovery;
		} else if (isRest()) {
			resourceInt = R.color.selrozo_workout_rest;
		} else if (isWarmup()) {
			resourceInt = R.color.selrozo_workout_warmup;
		}
		
		return SelrozoApplication.getAppResources().getColor(resourceInt);
	}
	
	/**
	 * duration must be non-null, which it is not for steps built with a null durationName. The
	 * listener is notified after the value is set.
	 */
	public void setDurationValue(Double value) {
		this.duration.setValue(value);
		if(mListener != null) {
			mListener.onWorkoutStepDurationChanged(this);
		}
	}
	
	/**
	 * type is non-null for steps from the first constructor but may be null in a copy of a step
	 * without one. The listener fires after the change.
	 */
	public void setTypeName(String name) {
		this.type.typeName = name;
		if(mListener != null) {
			mListener.onWorkoutStepTypeChanged(this);
		}
	}
}
