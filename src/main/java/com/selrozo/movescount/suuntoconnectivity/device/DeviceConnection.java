/*
 * Minimal contract for a device link: close it, read its address and name, and query its connected
 * state.
 */
package com.selrozo.movescount.suuntoconnectivity.device;

public interface DeviceConnection {
    void disconnect();

    String getAddress();

    String getName();

    boolean isConnected();
}
