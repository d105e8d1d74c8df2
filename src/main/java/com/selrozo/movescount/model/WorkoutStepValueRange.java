/*
 * Holds a numeric min and max for a step target, both starting at 0.0 rather than null.
 */
package com.selrozo.movescount.model;

public class WorkoutStepValueRange {
	
	public Double min;
	public Double max;
	
	public WorkoutStepValueRange() {
		
		min = 0.0;
		max = 0.0;
	}
}
