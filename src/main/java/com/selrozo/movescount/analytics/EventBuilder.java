package com.selrozo.movescount.analytics;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Fluent builder made by Analytics.newEvent; every method returns the same builder. Finish a plain
 * event with send(), or a timed one with startTimer() and stopTimer(). After startTimer(), send()
 * does nothing. A later param with the same key replaces the earlier one.
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public interface EventBuilder {
    /**
     * Add string event param.
     * @param key Param name.
     * @param value Param value.
     * @return {@link com.selrozo.movescount.analytics.Analytics.EventBuilderImpl}
     */
    @NonNull
    EventBuilder putParam(@NonNull String key, @NonNull String value);

    /**
     * Add integer event param.
     * @param key Param name.
     * @param value Param value.
     * @return {@link com.selrozo.movescount.analytics.Analytics.EventBuilderImpl}
     */
    @NonNull
    EventBuilder putIntParam(@NonNull String key, int value);

    /**
     * Add long event param.
     * @param key Param name.
     * @param value Param value.
     * @return {@link com.selrozo.movescount.analytics.Analytics.EventBuilderImpl}
     */
    @NonNull
    EventBuilder putLongParam(@NonNull String key, long value);

    /**
     * Add all string params.
     * @param params Params.
     * @return {@link com.selrozo.movescount.analytics.Analytics.EventBuilderImpl}
     */
    @NonNull
    EventBuilder putAllParams(@NonNull Map<String, String> params);

    /**
     * Add automatic HW device info.
     * @return {@link com.selrozo.movescount.analytics.Analytics.EventBuilderImpl}
     */
    @NonNull
    EventBuilder addDeviceInfo();

    /**
     * Add automatic HW GPU info.
     * @return {@link com.selrozo.movescount.analytics.Analytics.EventBuilderImpl}
     */
    @NonNull
    EventBuilder addGpuInfo();

    /**
     * Start timed event.
     * @return {@link com.selrozo.movescount.analytics.Analytics.EventBuilderImpl}
     */
    @NonNull
    EventBuilder startTimer();

    /**
     * End timed event.
     * @return {@link com.selrozo.movescount.analytics.Analytics.EventBuilderImpl}
     */
    @NonNull
    EventBuilder stopTimer();

    /**
     * Send event.
     */
    void send();
}
