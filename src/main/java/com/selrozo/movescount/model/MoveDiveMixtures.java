package com.selrozo.movescount.model;

/**
 * DTO object holding mixtures data for a dive as represented in JSON.
 */
public class MoveDiveMixtures {
    /**
     * Boxed fields stay null when a value is missing, rather than reading as zero.
     */
    public Integer DiveMixtureID;
    public Integer O2;
    public Integer He;
    public Float TankSize;
    public Float PpO2;
    public Integer TankFillPressure;
    public Integer StartPressure;
    public Integer EndPressure;
    public Integer State;
    public Integer TransmitterBatteryStart;
    public Integer TransmitterBatteryEnd;
    public String TransmitterID;
}
