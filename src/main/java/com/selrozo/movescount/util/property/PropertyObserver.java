/*
 * Callback that receives the changed property together with its value before and after the change.
 */
package com.selrozo.movescount.util.property;

public interface PropertyObserver<T> {
    void onPropertyChanged(Property<T> property, T oldValue, T newValue);
}
