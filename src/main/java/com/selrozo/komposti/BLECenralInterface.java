/*
 * Declares what a BLE central implementation provides: scanning with a filter and name, connecting
 * and disconnecting by int handle or string id, enabling notifications, writing and reading data
 * for each handle, looking up a peripheral's id and name, and defining and starting a service.
 * BLECentral forwards each call here.
 */
package com.selrozo.komposti;

public interface BLECenralInterface {
	
	boolean isConnected(final int index);
	
	boolean isConnected();

	public void startScan(String scanFilter, String scannedDeviceName);

	public void stopScanning(final boolean clearFound);
	
	public boolean isScanning();
	
	public int[] getPeripheralHandles();
	
	public int connect(final int handle);

	public int connect(String id);
	
	public int disconnect(String deviceID);
	
	public int disconnect(int clientHandle);
	
	public int startDataNotify(int clientHandle);
	
	public int dataWrite(final int clientHandle, final byte[] data);
	
	public byte[] getData(final int clientHandle);
	
	public String getPeripheralID(final int clientHandle);
	
	public String getPeripheralName(final int clientHandle);
	
	public void setService(String svcName, String svcUUID, String[] charName, String[] notifyUUID, String[] writeUUID);
	
	public int startService();
	
	public boolean isServicing();
	
	
}
