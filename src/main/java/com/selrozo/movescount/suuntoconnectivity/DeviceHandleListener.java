/*
 * Callbacks for device-handle events; MessengerConnectivityClient calls them on its listener
 * thread for event codes 30 to 33.
 */
package com.selrozo.movescount.suuntoconnectivity;

public interface DeviceHandleListener {
    public void onConnected(DeviceHandle handle);
    public void onStateChanged(DeviceHandle handle);
    public void onDisconnected(DeviceHandle handle);
    public void onDataReceived(DeviceHandle handle);
}
