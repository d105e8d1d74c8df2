/*
 * Implemented by each client passed to SharedGattServer.openGattServer. The server's platform
 * callback calls these with the platform's own arguments once it has chosen the recipient. The
 * requestId of a read or write request is the value Client.sendResponse expects when replying.
 */
package com.selrozo.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

/**
 * Server events that SharedGattServer hands to one of its clients. Requests go to the client
 * that added the service they address; connection changes go to every client.
 */
public interface SharedGattServerCallback {

    void onConnectionStateChange(BluetoothDevice device, int status, int newState);

    void onServiceAdded(int status, BluetoothGattService service);

    void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                     BluetoothGattCharacteristic characteristic);

    void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                      BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                      boolean responseNeeded, int offset, byte[] value);

    void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                 BluetoothGattDescriptor descriptor);

    void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                  boolean preparedWrite, boolean responseNeeded, int offset, byte[] value);

    /**
     * The recipients are the clients that connected the device plus the client that last took a
     * prepared write from it, so a client can get an execute for writes it never received.
     */
    void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute);
}
