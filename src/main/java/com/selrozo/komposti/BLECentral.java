/*
 * Each public method forwards its arguments and result unchanged to one BLECenralInterface that is
 * fixed at construction. That is the replacement installed through the static setter when one is
 * set, and otherwise a new BLECentralImpl given this instance. The native callbacks are declared
 * static and are also exposed through public instance wrappers. Code holding a BLECentral can
 * therefore report discoveries, found or lost peripherals and incoming data to native code.
 */
package com.selrozo.komposti;

public class BLECentral {
	
	private BLECenralInterface mCentralImplementation;
	
	/**
	 * Static, so a replacement affects only BLECentral objects built after it is set, and all of
	 * those share the same instance; setting null makes later ones create their own BLECentralImpl
	 * again.
	 */
	private static BLECenralInterface mBleCentralReplacement;
	
	public BLECentral() {
		if (mBleCentralReplacement!=null) {
			mCentralImplementation = mBleCentralReplacement;
		} else {
			mCentralImplementation = new BLECentralImpl(this);
		}
	}

	public static void setBleCentralReplacement(
			BLECenralInterface mBleCentralReplacement) {
		BLECentral.mBleCentralReplacement = mBleCentralReplacement;
	}

	public boolean isConnected(final int index) {
		return mCentralImplementation.isConnected(index);
	}

	public boolean isConnected() {
		return mCentralImplementation.isConnected();
	}

	public void startScan(String scanFilter, String scanName) {
		mCentralImplementation.startScan(scanFilter, scanName);
	}

	public void stopScanning(final boolean clearFound) {
		mCentralImplementation.stopScanning(clearFound);
	}

	public boolean isScanning() {
		return mCentralImplementation.isScanning();
	}

	public int[] getPeripheralHandles() {
		return mCentralImplementation.getPeripheralHandles();
	}

	public int connect(final int handle) {
		return mCentralImplementation.connect(handle);
	}

	public int connect(String id) {
		return mCentralImplementation.connect(id);
	}

	public int disconnect(String deviceID) {
		return mCentralImplementation.disconnect(deviceID);
	}

	public int disconnect(int clientHandle) {
		return mCentralImplementation.disconnect(clientHandle);
	}

	public int startDataNotify(int clientHandle) {
		return mCentralImplementation.startDataNotify(clientHandle);
	}

	public int dataWrite(final int clientHandle, final byte[] data) {
		return mCentralImplementation.dataWrite(clientHandle, data);
	}

	public byte[] getData(final int clientHandle) {
		return mCentralImplementation.getData(clientHandle);
	}

	public String getPeripheralID(final int clientHandle) {
		return mCentralImplementation.getPeripheralID(clientHandle);
	}

	public String getPeripheralName(final int clientHandle) {
		return mCentralImplementation.getPeripheralName(clientHandle);
	}

	public void setService(String svcName, String svcUUID,
			String[] charName, String[] notifyUUID, String[] writeUUID) {
		mCentralImplementation.setService(svcName, svcUUID, charName, notifyUUID, writeUUID);
	}

	public int startService() {
		return mCentralImplementation.startService();
	}

	public boolean isServicing() {
		return mCentralImplementation.isServicing();
	}

	/******** Native callbacks ********/
	
	private native static void deviceDiscovered(final int index, final String devicAddress, final String deviceName, final int rssi, final byte[] rec);
	
    /**
     * Declared native, so their bodies come from a native library; calling one before that library
     * is loaded throws UnsatisfiedLinkError.
     */
    public static native void deviceFound(final int clientHandle);

    public static native void deviceLost(final int clientHandle);

    public static native void  dataAvailableCallback(int clientHandle);
    
    
    // Instance wrappers that call the native callbacks
    public void call_deviceDiscovered(final int index,  final String devicAddress, final String deviceName, final int rssi, final byte[] rec) {
    	// deviceDiscovered is private, so code outside this class can reach it only through this
    	// wrapper.
    	deviceDiscovered(index, devicAddress, deviceName, rssi, rec);
    }
    
    public void call_deviceFound(final int clientHandle) {
    	deviceFound(clientHandle);
    }

    public void call_deviceLost(final int clientHandle) {
    	deviceLost(clientHandle);
    }

    public void call_dataAvailableCallback(int clientHandle) {
    	dataAvailableCallback(clientHandle);
    }

}
