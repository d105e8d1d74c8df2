/*
 * Holds a device's settings status and its SmlKomposti request status, each reached through nested
 * getters.
 */
package com.selrozo.movescount.model.sml;

public class SmlDeviceStatus {

    private SmlDeviceSettings DeviceSettings;
    private SmlKomposti Komposti;

    public SmlDeviceSettings getDeviceSettings() {
        return DeviceSettings;
    }

    public SmlKomposti getKomposti() {
        return Komposti;
    }

    public static class SmlDeviceSettings {

        private SmlStatus Status;

        public SmlStatus getStatus() {
            return Status;
        }

    }

    public static class SmlStatus {

        /**
         * Kept as a raw string, not parsed into a DateTime as time values elsewhere are.
         */
        private String Timestamp;

        public String getTimestamp() {
            return Timestamp;
        }

    }
}
