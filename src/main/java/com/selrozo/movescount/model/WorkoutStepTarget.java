/*
 * Describes what a workout step aims at: a target kind chosen by string key plus a min/max range.
 * It also builds candidate values for each kind's picker. VALUES and the upper-cased labels in
 * VALUE_NAMES share positions, so the result of getTargetIndex selects from both.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import java.util.ArrayList;

public class WorkoutStepTarget {

	public static final String NONE = "none";
	public static final String HR = "hr";
	public static final String SPEED = "speed";	
	public static final String PACE = "pace";
	public static final String CADENCE = "cadence";
	public static final String POWER = "power";
	
	/**
	 * Not in declaration order: HR comes last, at index 5.
	 */
	public static final String[] VALUES = new String[] {NONE, SPEED, PACE, CADENCE, POWER, HR};	
	public static final String[] VALUE_NAMES = new String[] {
		SelrozoApplication.getStringRes(R.string.workout_target_none).toUpperCase(), 
		SelrozoApplication.getStringRes(R.string.workout_target_speed).toUpperCase(),
		SelrozoApplication.getStringRes(R.string.workout_target_pace).toUpperCase(), 
		SelrozoApplication.getStringRes(R.string.workout_target_cadence).toUpperCase(), 
		SelrozoApplication.getStringRes(R.string.workout_target_power).toUpperCase(), 
		SelrozoApplication.getStringRes(R.string.workout_target_hr).toUpperCase()	
	};
	
	public String targetName;
	/**
	 * Min and max for the chosen target; null until assigned.
	 */
	public WorkoutStepValueRange valueRange;

	public int getTargetIndex() {

		// Stays -1 for a null or unlisted targetName.
		int returnValue = -1;

		for(int i=0;i < VALUES.length;i++) {
			
			if(VALUES[i].equals(targetName)) {

				returnValue = i;
				break;				
			}			
		}

		return returnValue;
	}	
		
	/**
	 * Adds the step by repeated double addition from 0.0 while the value is at or below the end.
	 * Entries therefore carry rounding error, and the step chosen by isMetric decides how many
	 * fit.
	 */
	public static ArrayList<Double> getSpeedValues(boolean isMetric) {		
				
		ArrayList<Double> values = new ArrayList<Double>();
		
		double startValue = 0.0;
		double endValue = 27.7777778;
		double addValue = isMetric ? 0.277777778 : 0.44704;
		
		for(double i = startValue; i <= endValue; i += addValue) {
			
			values.add(i);
		}		
		
		return values;
	}
	
	/**
	 * Works like getSpeedValues, but start, end and step all depend on isMetric, and the start is
	 * above zero.
	 */
	public static ArrayList<Double> getPaceValues(boolean isMetric) {
		
		ArrayList<Double> values = new ArrayList<Double>();
		
		Double startValue = isMetric ? 0.035 : 0.03417542;
		Double endValue = isMetric ? 1.8 : 1.864114;
		
		double addValue = isMetric ? 0.005 : 0.003106856;
		
		for(double i = startValue; i <= endValue; i += addValue) {
			
			values.add(i);
		}		
		
		return values;
	}
		
	public static ArrayList<Integer> getCadenceValues() {
		
		ArrayList<Integer> values = new ArrayList<Integer>();
		
		// 0..200 inclusive, giving 201 values.
		for(int i = 0; i <= 200; i += 1) {
			
			values.add(i);
		}		
		
		return values;	
	}	
	
	public static ArrayList<Integer> getPowerValues() {
		
		ArrayList<Integer> values = new ArrayList<Integer>();
		
		// 0..2000 by 100 inclusive, giving 21 values.
		for(int i = 0; i <= 2000; i += 100) {
			
			values.add(i);
		}		
		
		return values;	
	}
		
	public static ArrayList<Integer> getHRValues() {
		
		ArrayList<Integer> values = new ArrayList<Integer>();
		
		int startValue = 30;
		int stepValue = 1;		
		int endValue = 240;
		
		for(int i = startValue; i <= endValue; i += stepValue) {
			
			values.add(i);
		}		
			
		return values;	
	}
}
