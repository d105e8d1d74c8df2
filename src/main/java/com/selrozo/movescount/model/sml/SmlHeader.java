/*
 * Summarises one log: its start time, activity name, duration, pause duration, sample interval,
 * depth and ventilation ranges and diving data.
 */
package com.selrozo.movescount.model.sml;

import org.joda.time.DateTime;

public class SmlHeader {

    private DateTime DateTime;
    /**
     * Activity is a plain string, not an ActivityType value.
     */
    private String Activity;
    private Float Duration;
    private Float PauseDuration;
    private Float SampleInterval;
    private SmlMinMax Depth;
    private SmlMinMax Ventilation;
    private SmlSportsDiving Diving;

    public DateTime getDateTime() {
        return DateTime;
    }

    public String getActivity() {
        return Activity;
    }

    public Float getDuration() {
        return Duration;
    }

    public Float getPauseDuration() {
        return PauseDuration;
    }

    public Float getSampleInterval() {
        return SampleInterval;
    }

    public SmlMinMax getDepth() {
        return Depth;
    }

    public SmlMinMax getVentilation() {
        return Ventilation;
    }

    public SmlSportsDiving getDiving() {
        return Diving;
    }

    /**
     * Float, Integer and String here are enum constants, and in type positions such as the fields
     * above those names still mean the java.lang classes.
     */
    public enum AppFormatType {

        Float,

        Integer,

        Time,

        String
    }
}
