/*
 * fromMetric maps true to M and false to I; isMetric holds only for M.
 */
package com.selrozo.movescount.storage.preferences;

public enum UnitSystem {
    M,
    I;

    public final boolean isMetric() {
        return this == M;
    }

    public static UnitSystem fromMetric(boolean value) {
        return value ? M : I;
    }
}
