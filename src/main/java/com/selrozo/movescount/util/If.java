/*
 * Static null, blank and equality checks that treat a null argument as false, never as an
 * exception.
 */
package com.selrozo.movescount.util;

public class If {

    public static boolean isEmpty(String string) {
        // Whitespace-only text counts as empty: isEmpty("  ") is true.
        return string == null || "".equals(string.trim());
    }

    public static boolean notEmpty(String string) {
        return !isEmpty(string);
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * With no arguments, anyNull returns false and allNull returns true.
     */
    public static boolean anyNull(Object... objects) {
        boolean nullExists = false;
        for (Object o : objects) {
            if (isNull(o)) {
                nullExists = true;
                break;
            }
        }
        return nullExists;
    }

    public static boolean allNull(Object... objects) {
        boolean allNull = true;
        for (Object o : objects) {
            if (!isNull(o)) {
                allNull = false;
                break;
            }
        }
        return allNull;
    }

    public static boolean notNull(Object object) {
        return object != null;
    }

    /**
     * Two null arguments compare as not equal here.
     */
    public static boolean safeEquals(Object a , Object b) {
        return (isNull(a) || isNull(b)) ? false : a.equals(b);
    }

    /**
     * Returns false whenever a is null, even if b contains null.
     */
    public static boolean isOneOf(Object a, Object... b) {
        if (isNull(a) || isNull(b)) {
            return false;
        }

        boolean oneOf = false;

        for (Object object : b) {
            if (a.equals(object)) {
                oneOf = true;
                break;
            }
        }

        return oneOf;
    }

}
