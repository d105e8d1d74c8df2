/*
 * Collects string parameters for one named event, starting with a fixed version parameter, and
 * sends them through Analytics.logEventWithParams, so nothing is sent while Analytics is disabled.
 */
package com.selrozo.movescount.analytics;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private final String eventName;
    private final Map<String, String> params;

    public Event(final String eventName) {
        this.eventName = eventName;

        this.params = new HashMap<>();

        put("Version info", "1.5.11(129) prdApi18");
    }

    public final void send() {
        Analytics.logEventWithParams(eventName, params);
    }

    /**
     * Overwrites an existing key, including the version parameter.
     */
    public final void put(final String key, final String value) {
        params.put(key, value);
    }

    public final void putInt(final String key, final int value) {
        put(key, Integer.toString(value));
    }
}
