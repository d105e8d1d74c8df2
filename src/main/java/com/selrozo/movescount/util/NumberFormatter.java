package com.selrozo.movescount.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberFormatter {

    /**
     * Halves round up: 2.5 gives 3 and -2.5 gives -2.
     */
    public static int round(double value) {
        return (int) Math.round(value);
    }

    /**
     * Rounds half up to the given number of decimals, e.g. round(1.755, 2) gives 1.76.
     */
    public static double round(double value, int decimals) {
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Nearest multiple of five: 122 gives 120, 123 gives 125 and 127.5 gives 130.
     */
    public static int roundToNearestFive(double value) {
        return (int) Math.round(value / 5.0) * 5;
    }
}
