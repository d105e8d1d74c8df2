/*
 * Describes how a workout step ends: a duration kind chosen by its string key, plus a numeric
 * value. It also builds the candidate values a picker can offer for each kind. VALUES holds the
 * keys and VALUE_NAMES their upper-cased labels at the same positions, so the index from
 * getDurationIndex selects from both arrays. The static generators return ascending integer lists
 * whose spacing widens as the numbers grow.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

import java.util.ArrayList;

public class WorkoutStepDuration {

	public static final String LAP = "lap";
	public static final String TIME = "time";
	public static final String DISTANCE = "distance";
	public static final String ENERGY = "energy";
	public static final String HR_BELOW = "hr_below";
	public static final String HR_ABOVE = "hr_above";	
	
	public static final String[] VALUES = new String[] {LAP, TIME, DISTANCE, ENERGY, HR_BELOW, HR_ABOVE};	
	/**
	 * Built once at class initialisation from string resources, so the application's string lookup
	 * must already work by then. Keep its order matching VALUES.
	 */
	public static final String[] VALUE_NAMES = new String[] {
		SelrozoApplication.getStringRes(R.string.workout_duration_lap).toUpperCase(), 
		SelrozoApplication.getStringRes(R.string.workout_duration_time).toUpperCase(),
		SelrozoApplication.getStringRes(R.string.workout_duration_distance).toUpperCase(), 
		SelrozoApplication.getStringRes(R.string.workout_duration_energy).toUpperCase(), 
		SelrozoApplication.getStringRes(R.string.workout_duration_hr_below).toUpperCase(), 
		SelrozoApplication.getStringRes(R.string.workout_duration_hr_above).toUpperCase()			
	};
	
	/**
	 * Must be set before getValue is called, because a switch on a null String throws
	 * NullPointerException.
	 */
	public String durationName;	
	private Double value;
	
	public void setValue(Double val) {
		this.value = val;
	}
	
	/**
	 * A LAP step reports 1 regardless of what was stored; every other kind returns the stored
	 * value, which may be null.
	 */
	public Double getValue() {
	
		Double returnValue = value;		
		switch (durationName) {
		
			case WorkoutStepDuration.LAP:				
				returnValue = Double.valueOf(1);
				break;
					
		}
		
		return returnValue;
	}
	
	public int getDurationIndex() {

		// Stays -1 when durationName is null or not in VALUES. Because equals is called on the
		// array entry, a null name needs no guard.
		int returnValue = -1;

		for(int i=0;i < VALUES.length;i++) {
			
			if(VALUES[i].equals(durationName)) {

				returnValue = i;
				break;				
			}			
		}

		return returnValue;
	}
		
	/**
	 * Each band starts at the previous band's exclusive end, so no value repeats: 1..119 by 1,
	 * 120..238 by 2, 240..590 by 10, 600..880 by 20, 900..1770 by 30, 1800..7140 by 60,
	 * 7200..17700 by 300, 18000..35400 by 600, then from 36000 by 1800.
	 */
	public static ArrayList<Integer> getTimeValues() {
		
		ArrayList<Integer> values = new ArrayList<Integer>();
		
		int startValue = 1;
		int stepValue = 1;
		
		int endValue = 2  * 60; 
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}
		
		startValue = endValue;
		stepValue = 2;		
		endValue = 4  * 60; 
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}
		
		startValue = endValue;
		stepValue = 10;		
		endValue = 10 * 60;
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}
		
		startValue = endValue;
		stepValue = 20;		
		endValue = 15 * 60;
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}
				
		startValue = endValue;
		stepValue = 30;		
		endValue = 30 * 60;
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}
		
		startValue = endValue;
		stepValue = 60;		
		endValue = 120 * 60;
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}		

		startValue = endValue;
		stepValue = 300;		
		endValue = 300 * 60;
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}
			
		startValue = endValue;
		stepValue = 600;		
		endValue = 600 * 60;
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}

		startValue = endValue;
		stepValue = 1800;		
		// The last value this loop adds is 36000 + 178 * 1800 = 356400, just below the 359999
		// appended next.
		endValue = 356430;
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}		
		
		// last entry is 99:59:59
		values.add(99 * 3600 + 59 * 60 + 59);
		
		return values;	
	}	
	
	/**
	 * Ascending, with exclusive band ends: 1..99 by 1, 100..990 by 10, 1000..9900 by 100,
	 * 10000..99000 by 1000, then 100000..980000 by 10000.
	 */
	public static ArrayList<Integer> getDistanceValues() {
		
		ArrayList<Integer> values = new ArrayList<Integer>();
		
		int startValue = 1;
		int stepValue = 1;
		
		int endValue = 100; 
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}
		
		startValue = endValue;
		stepValue = 10;		
		endValue = 1000; 
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}
		
		startValue = endValue;
		stepValue = 100;		
		endValue = 10000;
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}
				
		startValue = endValue;
		stepValue = 1000;		
		endValue = 100000;
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}
		
		startValue = endValue;
		stepValue = 10000;		
		endValue = 990000;
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}		
		
				
		return values;	
	}	
	
	public static ArrayList<Integer> getEnergyValues() {
		
		ArrayList<Integer> values = new ArrayList<Integer>();
		
		int startValue = 100;
		int stepValue = 100;		
		int endValue = 9999;
		
		for(int i = startValue; i < endValue; i += stepValue) {
			
			values.add(i);
		}		
		// The loop stops at 9900, so 9999 is added separately as the top value, making 100
		// entries.
		values.add(endValue);
		
		return values;	
	}
	
	public static ArrayList<Integer> getHRValues() {
		
		ArrayList<Integer> values = new ArrayList<Integer>();
		
		int startValue = 30;
		int stepValue = 1;		
		int endValue = 240;
		
		// The bound is inclusive, so 30..240 gives 211 values, the same list
		// WorkoutStepTarget.getHRValues returns.
		for(int i = startValue; i <= endValue; i += stepValue) {
			
			values.add(i);
		}		
			
		return values;	
	}
}
