/*
 * Holds one waypoint's coordinates, altitude, name, type and creation time as nullable public
 * fields.
 */
package com.selrozo.movescount.model;

public class Waypoint {

	public Integer Altitude = null;
	public String  CreationLocalTime = null;
	public Float Latitude = null;
	public Float Longitude =  null;
	public String  Name =  null;
	public Integer Type = null;
	
}
