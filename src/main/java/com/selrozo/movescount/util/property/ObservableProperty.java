/*
 * Decorates another Property so that every set notifies registered observers with the value before
 * and after the change, while reads and hasValue pass straight through. The wrapped property holds
 * the value and this class only holds the observer list, which is shared across threads through a
 * synchronized list.
 */
package com.selrozo.movescount.util.property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;

public class ObservableProperty<T> implements Property<T> {

    private final Property<T> property;
    private final List<PropertyObserver<T>> observers;

    public ObservableProperty(@NonNull Property<T> property) {
        this.property = property;

        // The synchronized list lets observers be added or removed from other threads while set is
        // notifying.
        observers = Collections.synchronizedList(new ArrayList<PropertyObserver<T>>());
    }

    /**
     * @param observer Observer to add to the observers list. Multiple re-adds to the same instance
     *                 will result in just one observer registration.
     */
    public void addObserver(@NonNull PropertyObserver<T> observer) {
        // Registration is keyed on equals, so the same observer added twice is still notified once
        // per set.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(@NonNull PropertyObserver<T> observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    @Override
    public T get() {
        return property.get();
    }

    @Override
    public void set(T value) {
        // The previous value is captured before delegating, since the wrapped property no longer
        // has it afterwards.
        T lastValue = property.get();
        property.set(value);

        synchronized (observers) {
            // Observers are notified from a copy, so one that adds or removes observers inside its
            // callback does not disturb the loop; every set notifies, even when the value is
            // unchanged.
            for (PropertyObserver<T> observer : new ArrayList<PropertyObserver<T>>(observers)) {
                // Observers receive the wrapped property, not this wrapper.
                observer.onPropertyChanged(property, lastValue, value);
            }
        }
    }

    @Override
    public boolean hasValue() {
        return property.hasValue();
    }
}
