/*
 * Operations a BLE device connection offers on top of the general device connection: connect,
 * disconnect, data read and write, notifications and ANCS mode.
 */
package com.selrozo.movescount.suuntoconnectivity.ble;

import com.selrozo.movescount.suuntoconnectivity.DeviceHandle;

import org.jdeferred.Promise;

public interface DeviceConnection extends com.selrozo.movescount.suuntoconnectivity.device.DeviceConnection {
    /**
     * In AbstractBleDevice these codes are 0 on success and 5 or 99 as the rejected value.
     */
    public Promise<Integer, Integer, Void> connectDevice();
    public Promise<Integer, Integer, Void> disconnectDevice();
    public boolean isConnected2();
    public Promise<Integer, Integer, Void> writeData(byte[] buffer);
    public byte[] readData();
    public Promise<Integer, Integer, Void> startDataNotify();
    public boolean usesAncs();
    public int selectMode(boolean ancsAlso);
    public DeviceHandle getDeviceHandle();
}
