/*
 * Publishes a float progress value and a boolean active flag through two RxJava BehaviorSubjects,
 * so every new subscriber at once receives the latest event, starting from value 0 and flag false.
 * Subclasses drive it with setValue and setFlag, or with the start, complete and stop sequences,
 * and an event fires only when the new value differs from the stored one.
 */
package com.selrozo.movescount.manager.sync;

import rx.Observable;

/**
 * Base state provider implementation.
 * It implements the {@code StateProvider} interface methods. Subclasses report changes through the
 * protected methods.
 */
public class BaseStateProvider implements StateProvider {

    private static final String TAG = BaseStateProvider.class.getSimpleName();
    float currentValue;
    boolean enabled;
    final rx.subjects.BehaviorSubject<ValueChangeEvent> valueSubject;
    private final rx.subjects.BehaviorSubject<ToggleEvent> flagSubject;

    public BaseStateProvider() {

        valueSubject = rx.subjects.BehaviorSubject.create(new ValueChangeEvent(0, 0));
        flagSubject = rx.subjects.BehaviorSubject.create(new ToggleEvent(false));
    }

    @Override
    public final Observable<ValueChangeEvent> valueChanges() {
        return valueSubject.asObservable();
    }

    @Override
    public final Observable<ToggleEvent> flagChanges() {
        return flagSubject.asObservable();
    }

    protected final void setValue(float value) {
        if (value != currentValue) {
            float prevValue = currentValue;
            currentValue = value;
            valueSubject.onNext(new ValueChangeEvent(value, prevValue));
        }
    }

    protected void setFlag(boolean value) {
        if (value != enabled) {
            enabled = value;
            flagSubject.onNext(new ToggleEvent(value));
        }
    }

    /**
     * On a fresh provider, setFlag(true) emits a ToggleEvent, but setValue(0) emits nothing
     * because currentValue is already 0, so listeners see only the flag change.
     */
    protected final void start() {
        setFlag(true);
        setValue(0);
    }

    protected final void complete() {
        setValue(1.0F);
        setFlag(false);
    }

    protected final void stop() {
        setValue(0);
        setFlag(false);
    }
}
