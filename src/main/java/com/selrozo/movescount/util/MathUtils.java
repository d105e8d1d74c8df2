/*
 * Modulo helpers that, for a positive modulus, return a value from 0 to modulus-1 even for
 * negative input.
 */
package com.selrozo.movescount.util;

public class MathUtils {

    /**
     * Java's % keeps the dividend's sign: mod(-7, 3) computes -7 % 3 = -1, then -1 + 3 = 2. A zero
     * modulus gives 0 for negative values and the value itself otherwise.
     */
    public static int mod(int value, int modulus) {
        final int mod;
        if (modulus == 0 && value < 0) {
            mod = 0;
        } else if (modulus == 0) {
            mod = value;
        } else {
            mod = value % modulus;
            if (mod < 0) {
                return mod + modulus;
            }
        }
        return mod;
    }

    public static long mod(long value, long modulus) {
        final long mod;
        if (modulus == 0 && value < 0L) {
            mod = 0L;
        } else if (modulus == 0L) {
            mod = value;
        } else {
            mod = value % modulus;
            if (mod < 0) {
                return mod + modulus;
            }
        }
        return mod;
    }

    public static long mod(long value, int modulus) {
        final long mod;
        if (modulus == 0 && value < 0L) {
            mod = 0;
        } else if (modulus == 0) {
            mod = value;
        } else {
            // The int modulus is widened to long before %, so the result is exact for any long
            // value.
            mod = value % modulus;
            if (mod < 0) {
                return mod + modulus;
            }
        }
        return mod;
    }
}
