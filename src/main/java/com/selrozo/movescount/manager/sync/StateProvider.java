/*
 * Contract for sources of a float progress value and a boolean flag, exposed as two Observables,
 * together with the immutable event types they emit, each stamped with a time in epoch
 * milliseconds.
 */
package com.selrozo.movescount.manager.sync;

import org.joda.time.DateTime;

import rx.Observable;

public interface StateProvider {

    /**
     * State value changes.
     * @return  Observable of the value change events
     */
    Observable<ValueChangeEvent> valueChanges();

    /**
     * Flag value changes.
     * @return Observable of the flag change events
     */
    Observable<ToggleEvent> flagChanges();

    final class ValueChangeEvent {
        public final float current;
        public final float previous;
        public final long timestamp;
        /**
         * This form stamps the event with the current time; the three-argument form takes the
         * timestamp from the caller.
         */
        public ValueChangeEvent(float a, float b) {
            this.current = a;
            this.previous = b;
            this.timestamp = new DateTime().getMillis();
        }

        public ValueChangeEvent(float a, float b, long ts) {
            this.current = a;
            this.previous = b;
            this.timestamp = ts;
        }
    }

    final class ToggleEvent {
        public final boolean flag;
        final long timestamp;

        public ToggleEvent(boolean value) {
            this.flag = value;
            this.timestamp = new DateTime().getMillis();
        }
    }
}
