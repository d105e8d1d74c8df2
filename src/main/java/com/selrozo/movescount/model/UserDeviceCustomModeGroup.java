/*
 * Groups custom mode IDs under a name and an activity. A group counts as multisport exactly when
 * CustomModeGroupID is set, and each mutator checks that flag, so single-sport setters do nothing
 * on multisport groups and the reverse.
 */
package com.selrozo.movescount.model;

import java.util.ArrayList;
import java.util.List;

public class UserDeviceCustomModeGroup {

	public String Name = null;
	public Integer ActivityID = null;
	public Integer CustomModeGroupID = null;
	public List<Integer> CustomModeIDs = null;
	public Boolean IsVisible;
	
	public boolean isMultiSport() {
		return CustomModeGroupID != null;
	}
	
	public Integer getSportModeId() {
		// Gives the single ID only for a one-element list, so [7] gives 7, while [7, 8], an empty
		// list or null give null.
		return (CustomModeIDs != null && CustomModeIDs.size() == 1) ?
				CustomModeIDs.get(0) : null;
	}
	
	public void setSportModeIdToSingleSport(Integer id) {
		if (!isMultiSport()) {
			CustomModeIDs = new ArrayList<Integer>();
			CustomModeIDs.add(id);
		}
	}
	
	public void addSportModeIdToMultiSport(Integer id) {
		if (isMultiSport())	{
			if (CustomModeIDs == null) CustomModeIDs = new ArrayList<Integer>();
			CustomModeIDs.add(id);
		}
	}
	
	public void removeSportModeIdFromMultiSport(int index) {
		// Removes by position, not by value, since the argument is an int, and an index out of
		// range throws IndexOutOfBoundsException.
		if (isMultiSport() && CustomModeIDs != null) CustomModeIDs.remove(index);
	}
	
	public void updateCustomModeIds(List<Integer> customModeIds) {
		if (isMultiSport() && CustomModeIDs != null) {
			// Refills the existing list in place and does nothing while the list is still null.
			CustomModeIDs.clear();
			CustomModeIDs.addAll(customModeIds);
		}
	}
}
