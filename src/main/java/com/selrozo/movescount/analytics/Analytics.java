/*
 * Static front end that forwards analytics events to one AnalyticsBackend once an Analytics
 * instance has been constructed to supply the backend and the device information. Construction
 * stores both in static fields and sets the shared enabled flag, so every static call made before
 * that does nothing. Most logging methods build an EventBuilderImpl through newEvent, fill its
 * parameter map and call send, which hands the map to the backend's logEventWithParams. The
 * builder also reads the shared enabled flag and deviceInfo. A timed event instead goes through
 * startTimer and stopTimer, which call the backend directly and stop send from logging anything.
 */
package com.selrozo.movescount.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selrozo.movescount.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    private static final String TAG = Analytics.class.getSimpleName();

    /**
     * Each new construction replaces this, but a builder keeps the backend it was created with.
     */
    private static AnalyticsBackend backend;
    private static DeviceInfo deviceInfo;
    /**
     * Stays false until the first constructor call, and nothing in this class sets it back to
     * false, so after that every call goes through.
     */
    private static boolean enabled = false;

    /**
     * Used only for its side effects: it installs the static backend and device info and switches
     * logging on.
     */
    public Analytics(@NonNull final AnalyticsBackend backend, @NonNull final DeviceInfo deviceInfo) {
        Analytics.backend = backend;
        Analytics.deviceInfo = deviceInfo;
        enabled = true;
    }

    public static void startSession(@NonNull final Context context) {
        if (enabled) {
            backend.onStartSession(context);
        }
    }

    public static void endSession(@NonNull final Context context) {
        if (enabled) {
            backend.onEndSession(context);
        }
    }

    /**
     * Goes straight to the backend without a builder, so no parameters are attached.
     */
    public static void logEvent(@NonNull final String eventName) {
        if (enabled) {
            backend.logEvent(eventName);
        }
    }

    /**
     * Log an event with params.
     * @param eventName Name of the event.
     * @param params Event params.
     */
    public static void logEventWithParams(@NonNull final String eventName,
                                          @NonNull final Map<String, String> params) {
        if (enabled) {
            newEvent(eventName)
                    .putAllParams(params)
                    .send();
        }
    }

    /**
     * Log an event with params and device details.
     * @param eventName Name of the event.
     * @param params Event params.
     */
    public static void logEventWithDeviceParams(@NonNull final String eventName,
                                                @NonNull final Map<String, String> params) {
        if (enabled) {
            // Caller params go in first, so the device info then overwrites any caller "DeviceID"
            // or "OS" key.
            newEvent(eventName)
                    .putAllParams(params)
                    .addDeviceInfo()
                    .send();
        }
    }

    /**
     * Log an event with extra device details.
     * @param eventName Name of the event.
     */
    public static void logEventWithDeviceDetails(@NonNull final String eventName) {
        if (enabled) {
            // Passes the device details map directly to the backend, bypassing the builder.
            backend.logEventWithParams(eventName, deviceInfo.getDeviceDetails());
        }
    }

    /**
     * Log an event with GPU details.
     * @param eventName Name of the event.
     */
    public static void logGpuEvent(@NonNull final String eventName) {
        if (enabled) {
            newEvent(eventName)
                    .addGpuInfo()
                    .send();
        }
    }

    /**
     * Log an event with params and GPU details.
     * @param eventName Name of the event.
     * @param params Event params.
     */
    public static void logGpuEventWithParams(@NonNull final String eventName,
                                             @NonNull final Map<String, String> params) {
        if (enabled) {
            // GPU info goes in first, so a caller param named "DeviceID" replaces the GPU id.
            newEvent(eventName)
                    .addGpuInfo()
                    .putAllParams(params)
                    .send();
        }
    }

    /**
     * Log information on ignored fragments
     */
    public static void logIgnoredFragment(@NonNull final String className,
                                          @NonNull final String fragmentName) {
        if (enabled) {
            newEvent("Ignore show fragment")
                    .putParam("Activity", className)
                    .putParam("Fragment", fragmentName)
                    .send();
        }
    }

    /**
     * Not guarded by enabled: it always returns a builder, but every builder method checks the
     * flag, so a builder used while logging is off adds and sends nothing.
     */
    public static EventBuilder newEvent(final String eventName) {
        return new EventBuilderImpl(backend, eventName);
    }

    public static final class EventBuilderImpl implements EventBuilder {
        private final AnalyticsBackend backend;
        private final String eventName;

        private final Map<String, String> params;

        /**
         * -1 means no timer has started; send logs only while this is negative.
         */
        private long startTime;

        private EventBuilderImpl(@NonNull final AnalyticsBackend backend,
                                 @NonNull final String eventName) {
            this.backend = backend;
            this.eventName = eventName;

            params = new HashMap<>();

            startTime = -1;
        }

        @Override
        @NonNull
        public final EventBuilder putParam(@NonNull final String key,
                                           @NonNull final String value) {
            if (enabled) {
                params.put(key, value);
            }
            return this;
        }

        @NonNull
        @Override
        public final EventBuilder putIntParam(@NonNull final String key, final int value) {
            if (enabled) {
                params.put(key, String.valueOf(value));
            }
            return this;
        }

        @NonNull
        @Override
        public final EventBuilder putLongParam(@NonNull final String key, final long value) {
            if (enabled) {
                params.put(key, String.valueOf(value));
            }
            return this;
        }

        @Override
        @NonNull
        public final EventBuilder putAllParams(@NonNull final Map<String, String> params) {
            if (enabled) {
                this.params.putAll(params);
            }
            return this;
        }

        @NonNull
        @Override
        public final EventBuilder addDeviceInfo() {
            if (enabled) {
                params.put("DeviceID", deviceInfo.getDeviceUniqueID());
                params.put("OS", deviceInfo.getDeviceOSVersion());
            }
            return this;
        }

        @NonNull
        @Override
        public final EventBuilder addGpuInfo() {
            if (enabled) {
                // Uses the same "DeviceID" key as addDeviceInfo, so whichever of the two runs last
                // wins.
                params.put("DeviceID", deviceInfo.getDeviceGPUUniqueID());
            }
            return this;
        }

        @NonNull
        @Override
        public final EventBuilder startTimer() {
            if (enabled) {
                // Once a start time is recorded, later send calls on this builder log nothing.
                startTime = System.currentTimeMillis();

                // The backend is told when the timer starts; FlurryBackend logs this as a timed
                // event and cancels its session timeout.
                backend.logEventWithDeviceDetails(eventName);
            }
            return this;
        }

        @NonNull
        @Override
        public final EventBuilder stopTimer() {
            if (enabled) {
                if (startTime >= 0) {
                    final long duration = System.currentTimeMillis() - startTime;
                    final String logMesg = String.format("%s (%d ms)", eventName, duration);
                }

                // Ends the timed event on the backend even if startTimer was never called.
                backend.endTimedEvent(eventName);
            }
            return this;
        }

        @Override
        public final void send() {
            if (enabled) {
                // Timed events are ended with stopTimer() and are not sent here.
                if (startTime < 0) {
                    backend.logEventWithParams(eventName, params);
                }
            }
        }

    }

}
