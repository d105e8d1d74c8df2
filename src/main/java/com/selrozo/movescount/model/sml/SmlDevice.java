/*
 * Describes the device that recorded a log: its name, serial number, a link flag, the log time,
 * and a nested SmlDeviceInfo with software, hardware, build time and battery values. Only getters
 * exist, and every field is an object type, so any value may be null.
 */
package com.selrozo.movescount.model.sml;

import org.joda.time.DateTime;

public class SmlDevice {

    private String Name;
    private String SerialNumber;
    private Boolean Link;
    private DateTime LogDateTime;
    private SmlDeviceInfo Info;

    public String getName() {
        return Name;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public Boolean getLink() {
        return Link;
    }

    public DateTime getLogDateTime() {
        return LogDateTime;
    }

    public SmlDeviceInfo getInfo() {
        return Info;
    }

    public static class SmlDeviceInfo {

        private String SW;
        private String HW;
        private String BSL;
        private DateTime SWBuildDateTime;
        /**
         * Battery levels are kept as raw strings, not as numbers.
         */
        private String BatteryAtStart;
        private String BatteryAtEnd;

        public String getSW() {
            return SW;
        }

        public String getHW() {
            return HW;
        }

        public String getBSL() {
            return BSL;
        }

        public DateTime getSWBuildDateTime() {
            return SWBuildDateTime;
        }

        public String getBatteryAtStart() {
            return BatteryAtStart;
        }

        public String getBatteryAtEnd() {
            return BatteryAtEnd;
        }
    }

}
