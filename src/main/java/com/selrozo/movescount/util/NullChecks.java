package com.selrozo.movescount.util;

public class NullChecks {

    public static boolean notNull(Object object) {
        return object != null;
    }

    /**
     * True for null or "", but not for whitespace.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }
}
