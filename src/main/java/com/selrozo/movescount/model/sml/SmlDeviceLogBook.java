/*
 * Models a device's log book: a summary with the total count, the unsynced count and one entry per
 * log, plus the time of the latest log. Each entry pairs a log id with its time, a sync flag, its
 * binary size and a header.
 */
package com.selrozo.movescount.model.sml;

import com.selrozo.movescount.util.xmlparser.XmlListProperty;
import com.selrozo.movescount.util.xmlparser.XmlProperty;

import java.util.List;

import org.joda.time.DateTime;

public class SmlDeviceLogBook {

    private SmlDeviceLogBookSummary Summary;
    private SmlLatestLog LatestLog;

    public SmlDeviceLogBookSummary getSummary() {
        return Summary;
    }

    public SmlLatestLog getLatestLog() {
        return LatestLog;
    }

    public static class SmlDeviceLogBookSummary {

        private Integer Count;
        private Integer UnsyncedMcLogCount;
        /**
         * Entries are annotated with the wrapper name Entries.
         */
        @XmlListProperty(wrapperName = "Entries")
        private List<SmlDeviceLogBookSummaryEntry> entries;

        public Integer getCount() {
            return Count;
        }

        public Integer getUnsyncedMcLogCount() {
            return UnsyncedMcLogCount;
        }

        public List<SmlDeviceLogBookSummaryEntry> getEntries() {
            return entries;
        }

    }

    public static class SmlDeviceLogBookSummaryEntry {

        private String LogId;
        /**
         * The annotation gives the name Time, which differs from the field name.
         */
        @XmlProperty("Time")
        private DateTime DateTime;
        /**
         * Likewise named IsMcSynced here, while the field and getter use mcSynced.
         */
        @XmlProperty("IsMcSynced")
        private Boolean mcSynced;
        private Integer BinaryLogSizeInBytes;
        private SmlHeader Header;

        public DateTime getDateTime() {
            return DateTime;
        }

        public String getLogId() {
            return LogId;
        }

        public Boolean getMcSynced() {
            return mcSynced;
        }

        public Integer getBinaryLogSizeInBytes() {
            return BinaryLogSizeInBytes;
        }

        public SmlHeader getHeader() {
            return Header;
        }
    }

    public static class SmlLatestLog {

        /**
         * A field may share its name with its type, since Java tells them apart by context.
         */
        private DateTime DateTime;

        public DateTime getDateTime() {
            return DateTime;
        }

    }
}
