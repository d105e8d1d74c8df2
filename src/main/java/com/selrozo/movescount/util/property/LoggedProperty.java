/*
 * Wraps a single value in a mutable holder that writes a log entry through AppLogger on every
 * change, recording the property name with the old and new values.
 */
package com.selrozo.movescount.util.property;

import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.util.If;

public class LoggedProperty<T> implements Property<T> {

    private static final String TAG = "LoggedProperty";

    private String name;
    private T value;

    public LoggedProperty(String name, T initialValue) {
        this.name = name;
        this.value = initialValue;
    }


    @Override
    public T get() {
        return value;
    }

    @Override
    public void set(T value) {
        // The old value is read before the assignment so the entry shows the transition; a set to
        // an equal value is logged too.
        AppLogger.log(TAG, "Property " + name + " changed: " + this.value + " -> " + value);
        this.value = value;
    }

    @Override
    public boolean hasValue() {
        return If.notNull(value);
    }
}
