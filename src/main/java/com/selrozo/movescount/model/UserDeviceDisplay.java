/*
 * Models one display screen: Row1, Row2 and Views hold value codes from Values, and Type holds a
 * layout code from TypeValues. containsId looks for one code in any of those slots.
 * requiresHRBeltInUserDevice reports whether the screen shows a value that, for the given device
 * and activity, depends on a heart rate belt.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;

import java.util.ArrayList;
import java.util.List;

public class UserDeviceDisplay {

  /**
   * Value codes stored in Row1, Row2 and Views. The numbering has gaps, and each code is matched
   * by its int value alone.
   */
  public class Values {
		public static final int ALTITUDE = 0;
		public static final int ASCENT = 1;
		public static final int AVERAGEHEARTRATE = 2;
		public static final int AVERAGESPEED = 3;
		public static final int AIRPRESSURE = 4;
		public static final int CADENCE = 5;
		public static final int CALORIES = 6;
		public static final int STOPWATCH = 7;
		public static final int DISTANCE = 8;
		public static final int DESCENT = 9;
		public static final int DUALTIME = 10;
		public static final int HEARTRATE = 11;
		public static final int LAP = 12;
		public static final int LAPTIME = 13;
		public static final int LAPDISTANCE = 14;
		public static final int LAPSPEED = 15;
		public static final int PACE = 16;
		public static final int SPEED = 17;
		public static final int TEMPERATURE = 19;
		public static final int TIME = 20;
		public static final int PEAKTRAININGEFFECT = 21;
		public static final int EMPTY = 23;
    public static final int VERTICALSPEED = 22;
    public static final int LAPPACE = 31;
    public static final int BATTERYCHARGE = 32;
    public static final int CURRENTACTIVITYDURATION = 33;
    public static final int CURRENTACTIVITYDISTANCE = 34;
    public static final int CURRENTACTIVITYAVGSPEED = 35;
    public static final int CURRENTACTIVITYAVGPACE = 36;

    public static final int SWIMMINGTOTALDISTANCE = 37;
    public static final int SWIMMINGAVGPACE = 38;
    public static final int SWIMMINGTOTALSTROKECOUNT = 39;
    public static final int SWIMMINGAVGSTROKERATE = 40;
    public static final int SWIMMINGTOTALAVGSWOLF = 41;
    public static final int SWIMMINGLASTSTROKETYPE = 42;
    
    public static final int SWIMMINGINTERVALDISTANCE = 48;
    public static final int SWIMMINGINTERVALDURATION = 49;
    public static final int SWIMMINGINTERVALPACE = 50;
    public static final int SWIMMINGLASTINTERVALSTROKECOUNT = 51;
    public static final int SWIMMINGINTERVALSTROKERATE = 52;
    public static final int SWIMMINGINTERVALSWOLF = 53;
    
    
    public static final int SWIMMINGLAPDISTANCE = 54;
    public static final int SWIMMINGLAPPACE = 56;
    public static final int SWIMMINGLASTLAPSTROKECOUNT = 57;
    public static final int SWIMMINGLAPSTROKERATE = 58;
    public static final int SWIMMINGLAPSWOLF = 59;

    public static final int BIKEPOWER = 60;
    public static final int BIKEPOWERAVG = 61;
    public static final int BIKEPOWER3SAVG = 62;
    public static final int BIKEPOWER10SAVG = 63;
    public static final int BIKEPOWER30SAVG = 64;
    public static final int BIKEPOWERLAP = 65;
    public static final int BIKEPOWERMAX = 66;
    public static final int BIKEPOWERLAPMAX = 67;

    public static final int SWIMMINGRESTTIME = 68;
    public static final int SWIMMINGPACE = 69;
    public static final int SWIMMINGSTROKERATE = 70;

    
	}
	
	/**
	 * Layout codes stored in Type; neither method in this class reads Type.
	 */
	public class TypeValues {
		public static final int COMPASS = 0;
		public static final int LINEGRAPH = 1;
		public static final int LOCATION = 2;
		public static final int FINDBACK = 3;
		public static final int ONEROW = 4;
		public static final int THREEROWS = 5;
		public static final int TWOROWS = 6;
		public static final int BARGRAPH = 8;
	}
	
	public Integer Row1 = null;
	public Integer Row2 = null;
	public Integer Type = null;
	public List<Integer> Views = null;
	
	/**
	 * Checks Row1, then Row2, then each entry of Views, skipping nulls, and returns true at the
	 * first slot equal to id. A display whose three slots are all null gives false.
	 */
	public boolean containsId(int id) {
		if (Row1 != null && Row1.intValue() == id) {
			return true;
		} else if (Row2 != null && Row2.intValue() == id) {
			return true;
		} else if (Views != null) {
			for (Integer view : Views) {
				if (view != null && view.intValue() == id) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean requiresHRBeltInUserDevice(ISelrozoDeviceCapabilityInfo selrozoDevice, Integer activityId) {
		// A null device never requires a belt.
		if (selrozoDevice == null)
			return false;
		
		boolean isTraverse = (selrozoDevice.getSelrozoDeviceType() == DeviceModel.Traverse);
		// Only the Traverse model is checked, and every other model gives false whatever the slots
		// hold. For that model the switch below unboxes activityId, so a null activityId throws
		// NullPointerException.
		if (isTraverse) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			
			// values that need a heart rate belt for the given activity
			switch (activityId) {
				// For these activity IDs only the heart-rate values and code 71 count, while any
				// other activity also counts CALORIES and PEAKTRAININGEFFECT. Example: Row1 =
				// CALORIES (6) gives false for activity 3 but true for activity 1.
				case 3:
				case 4:
				case 6:
				case 11:
				case 12:
				case 82:
				case 83:
				case 96:
					ids.add(Values.AVERAGEHEARTRATE);
					ids.add(Values.HEARTRATE);
					ids.add(71);
					break;
				default:
					ids.add(Values.AVERAGEHEARTRATE);
					ids.add(Values.HEARTRATE);
					ids.add(71);
					ids.add(Values.CALORIES);
					ids.add(Values.PEAKTRAININGEFFECT);
					break;
			}

			// Each candidate code is tested against Row1, Row2 and every entry in Views, so a
			// single match in any slot is enough.
			for (Integer id : ids) {
				if ((Row1 != null && id.equals(Row1)) || (Row2 != null && id.equals(Row2)))
					return true;
				
				if (Views != null) {
					for (Integer view : Views) {
						if (id.equals(view))
							return true;
					}
				}
			}
		}
  		
		return false;
	}
	
	public UserDeviceDisplay() {
		
	}
	
	
}
