/*
 * Sends analytics to Flurry and keeps the Flurry sessions of active contexts alive. onStartSession
 * and onEndSession maintain a synchronized set of contexts that have a session open. Each plain or
 * parameterized event, and each end of a timed event, re-arms a single delayed task on the
 * handler. If no such call arrives for two minutes, that task ends and restarts the session of
 * every active context. Starting a timed event cancels the task until the timed event ends, and
 * ending the last session cancels it too.
 */
package com.selrozo.movescount.analytics;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.selrozo.movescount.storage.SettingsStore;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * FlurryBackend backend implementation for easy logging.
 * <p><br>
 * Usage in Activities should be as follows:
 * <br>  protected void onResume() {
 * <br>    Analytics.startSession(this);
 * <br>      ...
 * <br>  }
 * <br>
 * <br>  protected void onPause() {
 * <br>    Analytics.endSession(this);
 * <br>      ...
 * <br>  }
 */
public final class FlurryBackend implements AnalyticsBackend {
    /**
     * 120 * 1000 = 120000 ms, which is two minutes without events before sessions are restarted.
     */
    private final static int FLURRY_TIMEOUT_MILLISECONDS = 120 * 1000;

    /**
     * Guarded by synchronizing on the set itself; a context is added once, however many times its
     * session is started.
     */
    Set<Context> activeContexts = new HashSet<>();

    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs this
     * backend, and the timeout task runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable sessionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (activeContexts) {
                // Restart the Flurry session of every active context.
                for (Context context : activeContexts) {
                    FlurryAgent.onEndSession(context);
                    FlurryAgent.onStartSession(context);
                }
            }
        }
    };

    public FlurryBackend(@NonNull final Context context,
                         @NonNull final SettingsStore settings) {
        String appSession = settings.getAppSession();
        int flurryLogLevel = Log.WARN;

        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setLogLevel(flurryLogLevel);

        final String versionInfo = "Flurry Version = " + FlurryAgent.getReleaseVersion();

        FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");

        FlurryAgent.setUserId(appSession);
    }

    @Override
    public void onStartSession(@NonNull final Context context) {
        synchronized (activeContexts) {
            if (!activeContexts.contains(context)) {
                activeContexts.add(context);
                FlurryAgent.onStartSession(context);
            }
        }
    }

    private void scheduleSessionTimeout() {
        synchronized (activeContexts) {
            // With no active context there is no session to refresh, so nothing is scheduled.
            if (!activeContexts.isEmpty()) {
                // Removing first keeps at most one task pending, so each call moves the deadline
                // to two minutes after the latest event.
                handler.removeCallbacks(sessionTimeoutRunnable);
                handler.postDelayed(sessionTimeoutRunnable, FLURRY_TIMEOUT_MILLISECONDS);
            }
        }
    }

    @Override
    public void onEndSession(@NonNull final Context context) {
        synchronized (activeContexts) {
            // Flurry is told to end the session even when the context was not in the set.
            activeContexts.remove(context);
            FlurryAgent.onEndSession(context);

            if (activeContexts.isEmpty()) {
                handler.removeCallbacks(sessionTimeoutRunnable);
            }
        }
    }

    @Override
    public void logEvent(@NonNull final String eventName) {
        logRecordStatus(eventName, FlurryAgent.logEvent(eventName));

        scheduleSessionTimeout();
    }

    @Override
    public void logEventWithDeviceDetails(@NonNull final String eventName) {
        // The true argument marks the event as timed, and the timeout is cancelled so sessions are
        // not restarted while it runs; endTimedEvent arms the timeout again.
        logRecordStatus(eventName, FlurryAgent.logEvent(eventName, true));

        handler.removeCallbacks(sessionTimeoutRunnable);
    }

    @Override
    public void endTimedEvent(@NonNull final String eventName) {
        FlurryAgent.endTimedEvent(eventName);

        scheduleSessionTimeout();
    }

    @Override
    public void logEventWithParams(@NonNull final String eventName,
                                   @NonNull final Map<String, String> params) {
        logRecordStatus(eventName, FlurryAgent.logEvent(eventName, params));

        scheduleSessionTimeout();
    }

    /**
     * Only statuses other than kFlurryEventRecorded are examined; each is mapped to a short name
     * and combined with the event name into a message.
     */
    private static void logRecordStatus(@NonNull final String eventName, @NonNull final FlurryEventRecordStatus status) {
        if (status != FlurryEventRecordStatus.kFlurryEventRecorded) {
            String stateStr = "";
            switch (status) {
                case kFlurryEventFailed:
                    stateStr = "EventFailed";
                    break;
                case kFlurryEventRecorded:
                    stateStr = "EventRecorded";
                    break;
                case kFlurryEventUniqueCountExceeded:
                    stateStr = "EventUniqueCountExceeded";
                    break;
                case kFlurryEventParamsCountExceeded:
                    stateStr = "EventParamsCountExceeded";
                    break;
                case kFlurryEventLogCountExceeded:
                    stateStr = "EventLogCountExceeded";
                    break;
                case kFlurryEventLoggingDelayed:
                    stateStr = "EventLoggingDelayed";
                    break;
            }

            final String message = "FlurryError logEvent=" + eventName + " Return value=" + stateStr;
        }
    }

}
