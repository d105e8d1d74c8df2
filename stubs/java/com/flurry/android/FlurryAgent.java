/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android), whose old 6.x/7.x API no registry
 * serves. It records nothing and sends nothing; every logEvent reports kFlurryEventRecorded.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Each method ignores its arguments and keeps no state, unlike the real agent, which queues events
 * per session.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setLogEvents(boolean logEvents) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }

    public static String getReleaseVersion() {
        // A fixed text, not the SDK's release version.
        return "stand-in";
    }

    public static void setUserId(String userId) {
    }

    public static FlurryEventRecordStatus logEvent(String eventName) {
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static FlurryEventRecordStatus logEvent(String eventName, boolean timed) {
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static FlurryEventRecordStatus logEvent(String eventName, Map<String, String> parameters) {
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static void endTimedEvent(String eventName) {
    }
}
