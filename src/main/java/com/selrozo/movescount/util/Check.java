package com.selrozo.movescount.util;

public class Check {

    /**
     * Throws IllegalArgumentException with the message when the string is null or empty.
     */
    public static void notEmpty(String string, String message) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
