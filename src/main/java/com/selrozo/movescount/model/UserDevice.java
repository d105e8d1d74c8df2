/*
 * Holds a user's device record as public fields: identity strings, the start time of the last
 * synced move, resource URIs, settings, waypoints and points of interest. Callers read and write
 * these fields directly.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.model.device.Device;

import java.util.List;

import org.joda.time.DateTime;

public class UserDevice {

	@SuppressWarnings("unused")
	private static final String TAG = "UserDevice";
	
	public String SerialNumber;
	public String DeviceName;
	public String FirmwareVersion;
	
	public DateTime LastSynchedMoveStartTime;
	
	
	public String SelfURI;
	public String DeviceURI;
	public String HardwareURI;
	public String HardwareVersion;
	public String RouteURIs;
	public String FirmwareURI;
	
	public UserDeviceSettings Settings;
	
	public List<Waypoint> Waypoints;
	
	public List<PointOfInterest> POIs;
	public UserDevice() {
		
	}
	
	/**
	 * Copies only the serial number, name and firmware version from the given device, and every
	 * other field stays null.
	 */
	public UserDevice(Device device){
		this.SerialNumber = device.getSerialNumber();
		this.DeviceName = device.getDeviceName();
		this.FirmwareVersion =  device.getFirmwareVersion();
	}
	
}
