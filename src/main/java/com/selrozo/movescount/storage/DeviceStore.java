/*
 * Contract for saving devices by serial number, with or without an explicit remote state, and
 * listing the stored entries.
 */
package com.selrozo.movescount.storage;

import com.selrozo.movescount.model.device.Device;

import java.util.List;

import lombok.NonNull;

public interface DeviceStore {
    
    public void save(@NonNull Device device);
    public void saveWithState(@NonNull Device device, RecordState newState);
    List<DeviceStorage.DeviceEntry> getAll();
    
}
