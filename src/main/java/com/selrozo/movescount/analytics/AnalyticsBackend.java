package com.selrozo.movescount.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Receives calls from Analytics only after it is set up and while enabled. EventBuilder.startTimer
 * calls logEventWithDeviceDetails, and stopTimer calls endTimedEvent.
 */
public interface AnalyticsBackend {
    /**
     * Notify the analytics backend that the Activity has started.
     * @param context Context.
     */
    void onStartSession(@NonNull final Context context);

    /**
     * Notify the analytics backend that the Activity has ended.
     * @param context Context.
     */
    void onEndSession(@NonNull final Context context);

    /**
     * Log event.
     * @param eventName Event name.
     */
    void logEvent(@NonNull final String eventName);

    /**
     * Start a timed event.
     * @param eventName Event name.
     */
    void logEventWithDeviceDetails(@NonNull final String eventName);

    /**
     * Log event with params.
     * @param eventName Event name.
     * @param params Event params.
     */
    void logEventWithParams(@NonNull final String eventName,
                            @NonNull final Map<String, String> params);

    /**
     * End timed event.
     * @param eventName Event name.
     */
    void endTimedEvent(@NonNull final String eventName);
}
