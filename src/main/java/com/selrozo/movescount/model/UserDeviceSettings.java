/*
 * Holds a device's full settings as nullable public fields, covering general, personal and unit
 * settings, plus its custom modes, custom mode groups and rule references. The lookups scan
 * CustomModes and CustomModeGroups in order and match IDs with equals. getCustomModes joins the
 * two lists by following a group's CustomModeIDs into CustomModes. Both lists start null and are
 * created by the add methods on first use.
 */
package com.selrozo.movescount.model;

import java.util.ArrayList;
import java.util.List;

public class UserDeviceSettings {

	public Integer AltiBaroMode = null;
	public Boolean AskBeforeSavingMove = null;
	public Integer AutomaticBikePowerCalibration = null;
	public Boolean AutomaticDaylightSaving = null;
	public Integer BacklightBrightness = null;
	public Integer BacklightMode = null;
	public Float BikePODCalibration = null;
	public Float BikePODCalibration2 = null;
	public Float BikePODCalibration3 = null;
	public Float CompassDeclination = null;
	public Integer DisplayBrightness = null;
	public Boolean DisplayIsNegative = null;
  public Boolean FootPODAutoCalibration = null;
  public Float FootPODCalibration = null;
	public Integer FusedAltiDisabled = null;
	public Integer GPSPositionFormat = null;
	public Integer GPSTimeKeeping = null;
	public Integer Language = null;
	public Integer LocalTimeDifferenceToUTC = null;
	public Integer NavigationStyle = null;
	public Integer SportModeButtonLock = null;
	public Integer StormAlarming = null;
	public List<List<Integer>> SwimmingStyleCalibration = null;
	public Integer TimeModeButtonLock = null;
	public Integer TonesMode = null;
	public Integer UseTrainingProgram = null;
	
	//Personal settings
	public Integer BirthYear = null;
	public Integer FitnessLevel =  null;
	public Float Height = null;
	public Boolean IsMale = null;
	public Integer MaxHR = null;
	public Integer RestHR = null;
	public Float Weight =  null;
	
	//Units
	public Integer CompassUnit = null;
	public Integer DisplayDateMode = null;
	public Integer HRUnit = null;
	public Integer SpeedUnit = null;
	public Integer UnitsMode = null;

  public Integer AirPressureUnit = null;
	public Integer AltitudeUnit = null;
	public Integer DistanceUnit = null;
	public Integer HeightUnit = null;
	public Boolean SyncTimeFromGPS = null;
	public Integer TemperatureUnit = null;
	public Integer VerticalSpeedUnit = null;
	public Integer WeightUnit = null;
	public Boolean Use24hClock = null;
	public Boolean UseCompassDeclination = null;
	

	public List<UserDeviceCustomMode> CustomModes = null;
	public List<UserDeviceCustomModeGroup> CustomModeGroups = null;
	public String RulesURI = null;
	public List<Integer> RuleIDs = null;
	
	public UserDeviceSettings() {
		
	}
	
	public UserDeviceCustomMode getCustomMode(Integer customModeId) {
		// Returns the first mode whose CustomModeID equals the argument. A null argument, a null
		// list or no match gives null, and a mode with a null ID never matches.
		if (CustomModes != null && customModeId != null) {
			for (UserDeviceCustomMode mode : CustomModes) {
				if (customModeId.equals(mode.CustomModeID)) {
					return mode;
				}
			}
		}
		
		return null;
	}
		
	public UserDeviceCustomModeGroup getCustomModeGroup(Integer customModeGroupId) {
		// Runs the same first-match search over groups by CustomModeGroupID, giving null for a
		// null argument, a null list or no match.
		if (CustomModeGroups != null && customModeGroupId != null) {
			for (UserDeviceCustomModeGroup modeGroup : CustomModeGroups) {
				if (customModeGroupId.equals(modeGroup.CustomModeGroupID)) {
					return modeGroup;
				}
			}
		}
		
		return null;
	}
	
	public UserDeviceCustomModeGroup getCustomModeGroupForCustomMode(Integer customModeId) {
		if (CustomModeGroups != null && customModeId != null) {
			for (UserDeviceCustomModeGroup modeGroup : CustomModeGroups) {
				// Searches only single-sport groups, so a mode that appears only in a multisport
				// group gives null. The first single-sport group that lists the ID wins.
				if (!modeGroup.isMultiSport()) {
					for (Integer customModeIdForSingleSport : modeGroup.CustomModeIDs) {
						if (customModeId.equals(customModeIdForSingleSport)) {
							return modeGroup;
						}
					}
				}
			}
		}
		
		return null;
	}

	public List<UserDeviceCustomMode> getCustomModes(Integer customModeGroupId) {
		
		List<UserDeviceCustomMode> modes = new ArrayList<UserDeviceCustomMode>();
		
		// Always returns a new list, which is empty when the modes, the ID or the group are
		// missing.
		if (CustomModes == null || customModeGroupId == null) return modes;
		
		UserDeviceCustomModeGroup customModeGroup = getCustomModeGroup(customModeGroupId);
		if (customModeGroup == null) return modes;
		
		// Results follow the order of the group's ID list. For a mode list with no null entries,
		// an ID without a matching mode is dropped because getCustomMode returns null, and a
		// repeated ID adds the same mode twice. Example: IDs [5, 9] with only mode 9 present give
		// [mode 9].
		for (Integer customModeId : customModeGroup.CustomModeIDs) {
			if (CustomModes.contains(getCustomMode(customModeId))) {
				modes.add(getCustomMode(customModeId));
			}
		}
		
		return modes;
				
	}

	public void addCustomMode(UserDeviceCustomMode customMode) {
		// Creates the list on first use and appends without checking for an existing mode that has
		// the same ID.
		if (CustomModes == null) CustomModes = new ArrayList<UserDeviceCustomMode>();
		CustomModes.add(customMode);
	}
	
	public void addCustomModeGroup(UserDeviceCustomModeGroup modeGroup) {
		if (CustomModeGroups == null) CustomModeGroups = new ArrayList<UserDeviceCustomModeGroup>();
		CustomModeGroups.add(modeGroup);
	}
}
