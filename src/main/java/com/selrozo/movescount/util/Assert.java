/*
 * Provides a static debug hook taking a condition and failure messages.
 */
package com.selrozo.movescount.util;

public class Assert {
    public static void debug(boolean testCase, String failMsg, String failPrefixMsg) throws RuntimeException {
    }
}
