package com.selrozo.movescount.util.filter;

import java.util.Arrays;

/**
 * Simple integer filter, that uses a circular buffer to keep track of desired number of the last values.
 * The filtered value is the mean value of the values currently in buffer, where drops alpha number of
 * maximum and minimum values (i.e. the filter calculates the sum within quantization range, divided
 * by range width; alpha tells how many steps in both directions are left outside from the sum).
 *
 * Sort: O(wlogw)
 * Sum: O(w)
 * w: window size
 * alpha: number of value to be ignored / direction
 */
public class AlphaTrimmedMeanFilter {

    private static final int DEFAULT_WINDOW_SIZE = 5;
    private static final int DEFAULT_ALPHA = 1;

    private final int windowSize;
    private final int alpha;
    private final int[] values;
    private int insert;

    public AlphaTrimmedMeanFilter(int defaultValue) {
        this(DEFAULT_WINDOW_SIZE, DEFAULT_ALPHA, defaultValue);
    }

    public AlphaTrimmedMeanFilter(int windowSize, int alpha, int defaultValue) {
        super();
        // At least one value must remain after trimming alpha values from each end.
        if (windowSize <= alpha * 2) {
            throw new IllegalArgumentException("Too large alpha value ("+alpha+") for given window size ("+windowSize+")");
        }
        this.windowSize = windowSize;
        this.alpha = alpha;
        this.values = new int[windowSize];

        // Writes fill the default slots first, then the MAX_VALUE slots, and overwrite the
        // MIN_VALUE slots last after wrapping.
        this.insert = alpha;

        // The sentinels sort to the trimmed ends, so the first output equals defaultValue. Window
        // 5 with alpha 1 gives [MIN, d, d, d, MAX], which yields d.
        for (int i=0;i<alpha;i++) {
            this.values[i] = Integer.MIN_VALUE;
            this.values[windowSize - 1 - i] = Integer.MAX_VALUE;
        }

        for (int i=alpha;i<windowSize - alpha;i++) {
            this.values[i] = defaultValue;
        }
    }

    public int filter(int value) {
        // Overwrites the oldest slot in circular order.
        this.values[insert] = value;

        insert++;

        if (insert >= windowSize) {
            insert = 0;
        }

        return getValue();
    }

    public int getValue() {
        // Sorts a copy so the circular order in values is kept.
        int[] t = values.clone();

        Arrays.sort(t);

        int value = 0;
        for (int i = alpha; i < windowSize - alpha; i++) {
            value += t[i];
        }

        System.out.println();
        // Integer division truncates: {1,2,3,4,10} with alpha 1 sums 2+3+4 = 9, and 9 / 3 gives 3.
        return value / (windowSize - (2 * alpha));
    }
}
