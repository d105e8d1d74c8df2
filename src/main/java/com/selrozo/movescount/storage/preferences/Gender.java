/*
 * Two-value enum mapping a boolean to Male when true and Female otherwise.
 */
package com.selrozo.movescount.storage.preferences;

public enum Gender {
    Male,
    Female;

    public final boolean isMale() {
        return this == Male;
    }

    public static Gender fromBoolean(boolean value) {
        return value ? Male : Female;
    }
}
