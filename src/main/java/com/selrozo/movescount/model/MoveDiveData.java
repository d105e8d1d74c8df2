/*
 * Holds a dive's details for a move as public fields, all boxed or reference types, so a value
 * absent from the input stays null. Both check methods pass every declared field to If.allNull in
 * the same order, and the answers they give are opposites. A field added later only affects these
 * checks if it is added to both argument lists.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.util.If;

import java.util.List;

/**
 * DTO object containing diving data associated with a move as represented in JSON.
 */
public class MoveDiveData {
    public Float MaximumDepth;
    public Float AverageDepth;
    public Integer SampleInterval;
    public Integer Conservatism;
    public Integer AltitudeMode;
    public String DiveMaster;
    public String DiveBuddy;
    public String BoatName;
    public Integer DiveNumberInSeries;
    public Integer SurfaceTime;
    public Integer Visibility;
    public String LocationName;
    public Integer DiveMode;
    public Integer Algorithm;
    public Float AlgorithmTransitionDepth;
    public Integer DaysInSeries;
    public Float PreviousDiveDepth;
    public Integer SurfacePressure;
    public Integer DesaturationTime;
    public Integer OlfStart;
    public Integer OtuStart;
    public Integer CnsStart;
    public Integer OlfEnd;
    public Integer OtuEnd;
    public Integer CnsEnd;

    public List<Integer> NitrogenStart;
    public List<Integer> HeliumStart;
    public List<Integer> NitrogenEnd;
    public List<Integer> HeliumEnd;
    /**
     * Stays null when the input carries no mixtures; it is not an empty list by default, so
     * readers must null-check it.
     */
    public List<MoveDiveMixtures> Mixtures = null;

    /**
     * Returns the negation of the same If.allNull call that isDataInvalid makes, so exactly one of
     * the two methods is true for any state of the fields.
     */
    public boolean isDataValid() {
        return !If.allNull(MaximumDepth, AverageDepth, SampleInterval, Conservatism, AltitudeMode, DiveMaster, DiveBuddy, BoatName,
                                   DiveNumberInSeries, SurfaceTime, Visibility, LocationName, DiveMode, Algorithm, AlgorithmTransitionDepth,
                                   DaysInSeries, PreviousDiveDepth, SurfacePressure, DesaturationTime, OlfStart, OtuStart, CnsStart, OlfEnd,
                                   OtuEnd, CnsEnd, NitrogenStart, HeliumStart, NitrogenEnd, HeliumEnd, Mixtures);
    }

    /**
     * True when If.allNull reports all thirty listed fields, from MaximumDepth through Mixtures,
     * as null.
     */
    public boolean isDataInvalid() {
        return If.allNull(MaximumDepth, AverageDepth, SampleInterval, Conservatism, AltitudeMode, DiveMaster, DiveBuddy, BoatName,
                                   DiveNumberInSeries, SurfaceTime, Visibility, LocationName, DiveMode, Algorithm, AlgorithmTransitionDepth,
                                   DaysInSeries, PreviousDiveDepth, SurfacePressure, DesaturationTime, OlfStart, OtuStart, CnsStart, OlfEnd,
                                   OtuEnd, CnsEnd, NitrogenStart, HeliumStart, NitrogenEnd, HeliumEnd, Mixtures);
    }
}
