/*
 * Maps each arrow alignment to a fixed integer code and back; fromValue scans every constant and
 * throws IllegalArgumentException for any code other than 0 to 3.
 */
package com.jalvelio.view;

public enum ArrowAlignment {
    START(0),
    CENTER(1),
    END(2),
    ANCHORED_VIEW(3);
    
    private final int value;

    private ArrowAlignment(int value) {
        this.value = value;
    }

    public static ArrowAlignment fromValue(int value) {
        for (ArrowAlignment aa : ArrowAlignment.values()) {
            if (value == aa.value) {
                return aa;
            }
        }
        throw new IllegalArgumentException("No matching ArrowAlignment with value: " + value);
    }
}
