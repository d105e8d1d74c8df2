/*
 * Holds one timestamped position fix with optional altitude, bearing, EHPE and speed, all
 * nullable.
 */
package com.selrozo.movescount.model;

import org.joda.time.DateTime;

public class MoveTrackPoint implements Comparable<MoveTrackPoint> {
	
	public Float Altitude = null;
	public Float Bearing = null;
	public Float EHPE = null;
	public Double Latitude = null;
    public Double Longitude = null;
	public DateTime LocalTime = null;
	public Double Speed = null;

	public MoveTrackPoint() {

	}

	/**
	 * Orders by LocalTime with time-less points first: null against a set time gives -1, and both
	 * null gives 0.
	 */
	@Override
	public int compareTo(MoveTrackPoint another) {
		int res = 0;
        if (this.LocalTime != null && another.LocalTime != null) {
        	res = this.LocalTime.compareTo(another.LocalTime);
        } else if (this.LocalTime != null || another.LocalTime != null) {
        	res = this.LocalTime == null ? -1 : 1;
        }
        return res;
	}
}
