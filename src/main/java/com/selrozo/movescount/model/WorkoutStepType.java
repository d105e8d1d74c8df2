/*
 * Names the kind of a workout step by string key, with upper-cased labels in TYPE_NAMES at the
 * same positions as TYPES. It maps the current typeName to that shared index.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.android.R;

public class WorkoutStepType {
	
	public static final String WARMUP = "warmup";
	public static final String INTERVAL = "interval";
	public static final String RECOVERY = "recovery";
	public static final String REST = "rest";
	public static final String COOLDOWN = "cooldown";
	
	/**
	 * The repeat markers are kept out of TYPES, so getTypeIndex returns -1 for them.
	 */
	public static final String REPEATSTART = "repeatStart";
	public static final String REPEATEND = "repeatEnd";
	
	public static final String[] TYPES = new String[] {WARMUP, INTERVAL, RECOVERY, REST, COOLDOWN};
	
	public static final String[] TYPE_NAMES = new String[] {
		SelrozoApplication.getStringRes(R.string.workout_type_warmup).toUpperCase(), 
		SelrozoApplication.getStringRes(R.string.workout_type_interval).toUpperCase(),
		SelrozoApplication.getStringRes(R.string.workout_type_recovery).toUpperCase(), 
		SelrozoApplication.getStringRes(R.string.workout_type_rest).toUpperCase(), 
		SelrozoApplication.getStringRes(R.string.workout_type_cooldown).toUpperCase()		
	};
	
	public String typeName;
	
	public Integer value;

	public int getTypeIndex() {

		// Stays -1 for a null name or any key not in TYPES.
		int returnValue = -1;

		for(int i=0;i < TYPES.length;i++) {
			
			if(TYPES[i].equals(typeName)) {

				returnValue = i;
				break;				
			}			
		}

		return returnValue;
	}
}
