package com.selrozo.komposti;

/**
 * Calls the native NG BLE layer makes into Java through NGBLEWrapper.setDelegate. Addresses are
 * whiteboard addresses (the logical BLE handle in hex); completion of connect, disconnect and send
 * is reported back through NGBLEWrapper.
 */
public interface NGBLEDelegate {

    boolean connectCb(String address);

    boolean cancelConnectCb(String address);

    boolean disconnectCb(String address);

    boolean sendCb(String address, byte[] data, int size, long notifyTarget);

    boolean cancelSendCb(long notifyTarget);

    /** Returns an object whose String field wbAddress names the device handle. */
    Object deviceToWhiteboardCb(int handle);

    /** Returns an object whose String[] field connectedDevices lists uuid, serial, name triplets. */
    Object getConnectedBleDevicesCb();

    int whiteboardToDevice(String address);
}
