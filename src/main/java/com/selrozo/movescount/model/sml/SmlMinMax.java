/*
 * Holds min, max and average Floats with the time of each extreme, all nullable, set only from
 * outside.
 */
package com.selrozo.movescount.model.sml;

/**
 * There are no setters or constructor, so fields stay null unless filled by reflection.
 */
public class SmlMinMax {
    private Float Avg;
    private Float Max;
    private Float MaxTime;
    private Float Min;
    private Float MinTime;

    public Float getMin() {
        return Min;
    }

    public Float getMinTime() {
        return MinTime;
    }

    public Float getMax() {
        return Max;
    }

    public Float getMaxTime() {
        return MaxTime;
    }

    public Float getAvg() {
        return Avg;
    }
}
