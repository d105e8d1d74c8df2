/*
 * Describes one custom mode of a device as public boxed fields, so any value may be null when
 * unset, along with its list of displays and its rule references. addDisplay is the only helper,
 * and it grows the display list on demand.
 */
package com.selrozo.movescount.model;

import java.util.ArrayList;
import java.util.List;

public class UserDeviceCustomMode {

	public Integer ActivityID;
	public Integer AutoPause;
	public Float AutoPauseSpeed;
	public Integer AutoScrolling;
	public Integer AutolapDistance;
	public Integer BacklightMode;
	public Integer CustomModeID;
	public String Name;
	public Boolean DisplayIsNegative;
	public Integer AltiBaroMode;
	public Integer GPSInterval;
	public Integer HRLimitHigh;
	public Integer HRLimitLow;
	public Integer Interval1Distance;
	public Integer Interval1Time;
	public Integer Interval2Distance;
	public Integer Interval2Time;
	public Integer IntervalRepetitions;
	public Integer RecordingInterval;
	public Integer TonesMode;
	public Boolean UseAccelerometer;
	public Boolean UseAutomaticLogRecording;
	public Boolean UseAutolap;
	public Boolean UseCadencePOD;
	public Boolean UseFootPOD;
	public Boolean UseBikePOD;
	public Boolean UseHRBelt;
	public Boolean UseHRLimits;
	public Boolean UseIntervals;
	public Boolean UsePODs;
	public Boolean UsePowerPOD;
	public Integer ShowNavigationSelection;
	public List<UserDeviceDisplay> Displays;
	public List<String> LoggedRuleIDs;
  public String LoggedRuleURIs;
  public List<String> DisplayedRuleIDs;
  public String DisplayedRuleURIs;

  /**
   * Every instance starts with this fixed type string, and the field is public and not transient,
   * so it goes with the object wherever its fields are serialized.
   */
  public String __type = "BluebirdCustomModeContract:http://restservices.movescount.com/2011/11/DeviceService";
	
	public UserDeviceCustomMode() {
		
	}
	
	public void addDisplay(UserDeviceDisplay display){
		
		// Displays starts out null, so the list is created on the first add. Later adds append in
		// call order and allow duplicates.
		if(Displays == null){
			Displays = new ArrayList<UserDeviceDisplay>();
		}
		Displays.add(display);	

	}
}
