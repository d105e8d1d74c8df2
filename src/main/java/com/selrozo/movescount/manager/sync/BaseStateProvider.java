package com.selrozo.movescount.manager.sync;

import rx.d.a.r;
import rx.e_2;

/**
 * Base state provider implementation.
 * It implements the {@code StateProvider} interface methods. Subclasses report changes through the
 * protected methods.
 */
public class BaseStateProvider implements StateProvider {

    private static final String TAG = BaseStateProvider.class.getSimpleName();
    float currentValue;
    boolean enabled;
    final rx.h.a_2<ValueChangeEvent> valueSubject;
    private final rx.h.a_2<ToggleEvent> flagSubject;

    public BaseStateProvider() {

        // The initial events match the field defaults, value 0 and flag false.
        valueSubject = rx.h.a_2.b(new ValueChangeEvent(0, 0));
        flagSubject = rx.h.a_2.b(new ToggleEvent(false));
    }

    @Override
    public final e_2<ValueChangeEvent> valueChanges() {
        return valueSubject.a(r.a_2.a);
    }

    @Override
    public final e_2<ToggleEvent> flagChanges() {
        return flagSubject.a(r.a_2.a);
    }

    /**
     * An equal value produces no event, because the comparison is exact float equality. Each event
     * carries the new and the previous value.
     */
    protected final void setValue(float value) {
        if (value != currentValue) {
            float prevValue = currentValue;
            currentValue = value;
            valueSubject.a(new ValueChangeEvent(value, prevValue));
        }
    }

    /**
     * Not final, so subclasses may override it. An unchanged flag produces no event.
     */
    protected void setFlag(boolean value) {
        if (value != enabled) {
            enabled = value;
            flagSubject.a(new ToggleEvent(value));
        }
    }

    /**
     * The flag is raised before the value resets to 0.
     */
    protected final void start() {
        setFlag(true);
        setValue(0);
    }

    /**
     * The value reaches 1.0 while the flag is still true, and only then is the flag cleared.
     */
    protected final void complete() {
        setValue(1.0F);
        setFlag(false);
    }

    protected final void stop() {
        setValue(0);
        setFlag(false);
    }
}
