/*
 * Asynchronous device-access contract in which every query and command returns a jdeferred Promise
 * whose failure and progress types are Void, so a caller can only tell whether a value arrived,
 * not why it did not. Devices are addressed by DeviceHandle, except that connect takes stored
 * DeviceInfo and disconnect takes a string id. Registered listeners receive the per-handle events.
 */
package com.selrozo.movescount.suuntoconnectivity;

import java.util.ArrayList;

import org.jdeferred.Promise;

public interface DeviceConnectivity {
    Promise<Void,Void,Void> start();
    Promise<Boolean,Void,Void> isConnected(DeviceHandle deviceHandle);
    Promise<Integer, Void, Void> write(DeviceHandle deviceHandle, byte[] data);
    Promise<Integer,Void,Void> connect(DeviceInfo info);
    Promise<Integer,Void,Void> disconnect(String id);
    void addListener(DeviceHandleListener listener);
    Promise<Boolean,Void,Void> isServicing();
    Promise<String,Void,Void> getPeripheralId(DeviceHandle deviceHandle);
    void removeListener(DeviceHandleListener listener);
    Promise<ArrayList<DeviceHandle>,Void,Void> getConnectedHandles();
    Promise<String,Void,Void> getPeripheralName(DeviceHandle deviceHandle);
    Promise<Integer,Void,Void> connectDevice(DeviceHandle deviceHandle);
    Promise<Integer,Void,Void> disconnectDevice(DeviceHandle deviceHandle);
    Promise<Integer,Void,Void> startDataNotify(DeviceHandle deviceHandle);
    Promise<byte[],Void,Void> getData(DeviceHandle deviceHandle);
}
