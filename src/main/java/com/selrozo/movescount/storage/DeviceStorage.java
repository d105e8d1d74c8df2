/*
 * Keeps Device records in the "devices" table and mirrors them in a map keyed by serial number,
 * filled once from every stored row when the object is built. save compares an incoming device
 * with the cached entry, writes only when the device is new or changed, and picks the remote
 * state. saveWithState writes the row through the inherited save(StorageRecord) and then updates
 * the map, so table and map stay in step as long as writes go through these methods. Each row
 * holds the device as JSON, which DeviceEntry serializes and parses.
 */
package com.selrozo.movescount.storage;

import android.content.ContentValues;

import com.selrozo.movescount.model.device.Device;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.IOUtils;
import com.selrozo.movescount.util.jsonparser.JsonParser;
import com.selrozo.movescount.util.jsonparser.JsonSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public final class DeviceStorage extends StorageTable implements DeviceStore {

    /**
     * Configured strictly: not lenient, with missing fields and unknown enum values set to throw.
     * It is used only by loadDevices, so a row it rejects makes the constructor fail.
     */
    private final JsonParser jsonParser = JsonParser.builder()
            .setThrowMissingFields(true)
            .setThrowUnknownEnums(true)
            .setLenient(false)
            .build();

    /**
     * Cache of the stored devices keyed by serial number; save and getAll read only this map and
     * never query the table.
     */
    private final Map<String, DeviceEntry> devicesBySerial;

    public DeviceStorage(DatabaseProvider databaseProvider) {
        super(databaseProvider, "devices");
        
        // Loaded here so save can compare against stored devices without a query per call.
        this.devicesBySerial = loadDevices();
    }

    @Override
    public final void save(@NonNull Device device) {
        final String serialNumber = device.getSerialNumber();

        if (devicesBySerial.containsKey(serialNumber)) {
            DeviceEntry oldEntry = devicesBySerial.get(serialNumber);
            // A device equal to the cached one is skipped, so saving the same data again neither
            // writes nor changes its states.
            if (!oldEntry.getDevice().equals(device)) {
                new StringBuilder("Device(").append(serialNumber).append(") has changed");

                RecordState remoteState = oldEntry.remoteState;
                // A record already in sync (Stored) becomes Dirty so it is sent again; any other
                // state is kept, e.g. Stored gives Dirty, Unknown stays Unknown.
                remoteState = remoteState == RecordState.Stored ? RecordState.Dirty : remoteState;

                this.saveWithState(device, remoteState);
            }
        } else {
            new StringBuilder("Adding new Device(").append(serialNumber).append(")");

            // A serial number not seen before starts with remote state Unknown.
            this.saveWithState(device, RecordState.Unknown);
        }
    }
    
    @Override
    public final void saveWithState(@NonNull Device device, RecordState newState) {
        if (device == null) {
            throw new NullPointerException("device");
        }

        final String serialNumber = device.getSerialNumber();

        // Local state is always Stored because the row is written on the next line; only the
        // remote state comes from the caller.
        DeviceEntry deviceEntry = new DeviceEntry(device, RecordState.Stored, newState);
        // The table is written before the map, so if this call throws the cache keeps the old
        // entry.
        save(deviceEntry);
        devicesBySerial.put(device.getSerialNumber(), deviceEntry);
    }
    
    @Override
    public final List<DeviceEntry> getAll() {
        // A new list is returned, so callers can change it without touching the cache; the entries
        // themselves are shared.
        return new ArrayList<DeviceEntry>(this.devicesBySerial.values());
    }

    private Map<String, DeviceEntry> loadDevices() {
        Map<String, DeviceEntry> devicesBySerial = new HashMap<String, DeviceEntry>();

        CursorReader byCursor = queryAll();

        try {
            while(byCursor.next()) {
                String json = byCursor.getString("json");
                Device device = jsonParser.read(json, Device.class);

                // The entry starts from the parsed device; readFrom then takes its remaining
                // values from the same cursor row.
                DeviceEntry deviceEntry = new DeviceEntry(device);
                deviceEntry.readFrom(byCursor);
                devicesBySerial.put(device.getSerialNumber(), deviceEntry);
            }
        } finally {
            // Closed in finally so the cursor is released even when parsing a row throws.
            IOUtils.closeQuietly(byCursor.cursor);
        }

        return devicesBySerial;
    }

    /**
     * Row wrapper whose key column is device_serial and whose id is the device's serial number.
     */
    public static final class DeviceEntry extends StorageRecord<Device> {

        public DeviceEntry(Device device) {
            this(device, RecordState.Unknown, RecordState.Unknown);
        }

        public DeviceEntry(Device device, RecordState localState, RecordState remoteState) {
            super(device, "device_serial", new StorageId(device.getSerialNumber()), localState, remoteState);
        }

        public final Device getDevice() {
            return data;
        }

        private final JsonSerializer jsonSerializer = JsonSerializer.builder().build();

        private final JsonParser jsonParser = JsonParser.builder()
                .setThrowMissingFields(true)
                .setThrowUnknownEnums(true)
                .setLenient(false)
                .build();

        @Override
        protected final void writeValues(ContentValues ctv) {
            // Only the json column is added here.
            String json = jsonSerializer.toString(data);
            ctv.put("json", json);
        }

        @Override
        protected final void readValues(CursorReader c) {
            String json = c.getString("json");

            // Replaces data with a device freshly parsed from the row's json column.
            data = jsonParser.read(json, Device.class);
        }
    }
}
