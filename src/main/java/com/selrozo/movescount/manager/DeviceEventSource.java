package com.selrozo.movescount.manager;

/**
 * Source of device change events. onChangedFor carries one device's BLE MAC.
 */
public interface DeviceEventSource {

    void addListener(Listener listener);

    public interface Listener {

        void onChanged();

        void onChangedFor(String bleMac);

    }
}
