/*
 * A one-method true-or-false test on a value of T.
 */
package com.selrozo.movescount.util;

public interface Predicate<T> {

    boolean test(T t);
}
