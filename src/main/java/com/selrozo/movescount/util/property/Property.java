/*
 * Defines a mutable value holder with a get, a set and a check for whether a value is present.
 */
package com.selrozo.movescount.util.property;

public interface Property<T> {
    T get();
    void set(T value);
    boolean hasValue();
}
