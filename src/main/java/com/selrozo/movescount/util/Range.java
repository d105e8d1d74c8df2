package com.selrozo.movescount.util;

/**
 * A closed interval of numbers, such as the value span or the time span of a graph.
 */
public class Range<T extends Number> {

    private final T lower;
    private final T upper;

    public Range(T lower, T upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public T getLower() {
        return lower;
    }

    public T getUpper() {
        return upper;
    }

    /**
     * The width of the interval, upper minus lower.
     */
    public double getRange() {
        return upper.doubleValue() - lower.doubleValue();
    }
}
