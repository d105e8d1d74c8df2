/*
 * Linear searches over a list with a predicate, stopping at the first element that passes test.
 */
package com.selrozo.movescount.util;

import java.util.List;

public class ListUtil {

    public static <T> boolean contains(List<T> ts, Predicate<T> predicate) {
        boolean found = false;
        // When If.anyNull reports true, the loop is skipped and false is returned.
        if (!If.anyNull(ts, predicate)) {
            for (T t : ts) {
                if (predicate.test(t)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Returns the first match, or null when none matches or the loop is skipped; a matching null
     * element looks the same as no match.
     */
    public static <T> T find(List<T> ts, Predicate<T> predicate) {
        T found = null;
        if (!If.anyNull(ts, predicate)) {
            for (T t : ts) {
                if (predicate.test(t)) {
                    found = t;
                    break;
                }
            }
        }
        return found;
    }
}
