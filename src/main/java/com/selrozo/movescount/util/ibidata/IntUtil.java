package com.selrozo.movescount.util.ibidata;

/**
 * Unsigned integer operations utils
 *
 */
public class IntUtil {

    public static class FractionPart {
        private int value;

        public FractionPart(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Adds unsigned int value to an "mixed fraction" type represented by two unsigned integers, a
     * whole part and a fractional part.
     *
     * @param value		value to be adds  to the fraction (for example "milliseconds")
     * @param whole		number of whole parts in "mixed part" (for example "full seconds")
     * @param fraction	added fraction part that is smaller than one part (for example "milliseconds")
     * @param one_part	number of fraction units in one whole part (for example 1000)
     */
    public static void uintMixedFractionAdd(int value, FractionPart whole, FractionPart fraction, int one_part) {
        // Whole 3 and fraction 800, plus 450, give whole 4 and fraction 250. The fraction stays in
        // 0..one_part-1 only for non-negative input, since % keeps the dividend's sign.
        fraction.value += value;

        whole.value += fraction.value / one_part;
        fraction.value = fraction.value % one_part;
    }

    /**
     * Divides two signed integers and rounds the results to nearest integer
     * @param dividend Dividend
     * @param divisor Divisor
     * @return Rounded result of the division
     */
    public static int intDivRound(int dividend, int divisor) {
        // Rounds halves away from zero: -7 / 2 gives -4, and 7 / 2 gives 4.
        boolean negative = dividend < 0;

        /* negate dividend to positive */
        if (negative) {
            dividend = -dividend;
        }

        /* negate divisor to positive */
        if (divisor < 0) {
            negative = !negative;
            divisor = -divisor;
        }

        int result = uintDivRound(dividend, divisor);

        /* negate result back to negative */
        if (negative) {
            result = -result;
        }

        return result;
    }

    /**
     * Divide two unsigned integers and round the result to nearest integer
     * @param dividend Dividend
     * @param divisor Divisor
     * @return Rounded result of the division
     */
    public static int uintDivRound(int dividend, int divisor) {
        // Adds half the divisor before truncating, so halves round up: 60000 / 771 becomes 60385 /
        // 771 = 78. A divisor of 1 or less returns the dividend unchanged, so 0 does not throw.
        if (divisor > 1) {
            dividend += divisor >> 1;
            dividend = dividend / divisor;
        }

        return dividend;
    }

    /**
     * Adjusts unsigned integer "i" forward, with step amount of "delta". If integer would end up
     * higher than maximum value "max", a folding to value "min" is used instead.
     *
     * Effectively, if delta > 1, this is maybe not what you want..
     *
     * @param i			starting integer
     * @param delta		amount of steps
     * @param min		min value of integer range
     * @param max		max value of integer range
     * @return			integer value with steps adjusted
     */
    public static int uintAdjustFolded(int i, int delta, int min, int max) {
        // For i and delta inside the range, a positive delta gives min + (i - min + delta) mod
        // width: i 14 with delta 3 over 0..14 gives 2. A negative delta steps backward and folds
        // to max: i 1 with delta -3 gives 13. A delta of 0 returns i.
        int retval = 0;
        int direction = 1;
        int foldBase;

        if (delta > 0) {
            retval = max - i;
            foldBase = min;
        } else {
            direction = -1;
            retval = i - min;
            foldBase = max;
            delta = -delta;
        }

        int zero_elem = delta % (1 + max - min);

        if (retval < zero_elem) {
            retval = foldBase + (direction * (zero_elem - retval - 1));
        } else {
            retval = i + (direction * zero_elem);
        }

        return retval;
    }

    /**
     * Filterig method that uses a simplified Kalman filter.
     *
     * @param prevValue
     *            Previous value
     * @param newValue
     *            New "measured" value
     * @param responseFactor
     *            Represents amount of information the new value provides in
     *            in relation to previous value (default 30)
     * @param unity
     *            Defines one unity for responseFactor (10 if n * 0.1 in range
     *            0*0.1 .. 1*0.1, 100 if n * 0.01 in range 0*0.01 .. 1*0.01)
     * @return Updated value
     */
    public static int intKalmanUpdate(int prevValue, int newValue,
                                      int responseFactor, int unity) {
        // Moves prevValue toward newValue by responseFactor / unity of the gap, rounded: 700
        // toward 800 at 30/100 gives 730.
        int retval = newValue - prevValue;

        retval = intDivRound(retval * responseFactor, unity);

        retval = prevValue + retval;

        return retval;
    }
}
