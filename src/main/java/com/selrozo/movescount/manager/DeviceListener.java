/*
 * Receives found, lost and data events by handle index, plus send results.
 */
package com.selrozo.movescount.manager;

public interface DeviceListener {

    void deviceFound(int handle);

    void deviceLost(int handle);

    void dataAvailableCallback(int handle);
    void dataSent(long exerciseKey, boolean success);

}
