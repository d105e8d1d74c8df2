/*
 * Keeps the active Activity's screen on while at least one wake lock handle is held. Handles are
 * kept in a set; the keep-screen-on window flag is added only when both an active Activity and a
 * handle exist, and cleared once the set is empty or the Activity is replaced. Every public method
 * is synchronized, and window changes are posted to the UI thread.
 */
package com.selrozo.movescount.util.wakelock;

import android.app.Activity;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;

public class DefaultWakeLockService implements WakeLockService {

    private Activity activeActivity;
    private final Set<WakeLockHandle> locks = new HashSet<>();

    public synchronized void setActiveActivity(Activity activity) {
        // The old Activity's flag is cleared before switching, and the new one is locked only if
        // handles are still held.
        releaseActivity(activeActivity);
        activeActivity = activity;
        lock();
    }

    public synchronized void removeActiveActivity(Activity activity) {
        // Only the current Activity can remove itself; a stale Activity finishing after a newer
        // one became active leaves the newer one's flag untouched.
        if (activeActivity == activity) {
            releaseActivity(activity);
            activeActivity = null;
        }
    }

    public synchronized WakeLockHandle requestWakelock() {
        WakeLockHandle handle = new WakeLockHandle(this);
        // Each request adds a distinct handle, so two requests need two releases; releasing one of
        // two keeps the screen on.
        locks.add(handle);
        lock();
        return handle;
    }

    public synchronized void releaseWakeLock(WakeLockHandle handle) {
        locks.remove(handle);
        // Removing an unknown or already released handle is harmless; the flag clears only when no
        // handles remain.
        release();
    }

    public synchronized void releaseAllWakeLocks() {
        locks.clear();
        release();
    }

    private void lock() {
        final Activity activity = activeActivity;
        // With no active Activity, the request is remembered and applied by the next
        // setActiveActivity.
        if (activity != null && !locks.isEmpty()) {
            // Window flags must be changed on the UI thread, while these methods may be called
            // from any thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    private void release() {
        // For example, when two handles are held and one is released, the set still has one entry,
        // so the flag stays.
        if (locks.isEmpty()) {
            releaseActivity(activeActivity);
        }
    }

    private void releaseActivity(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }
}
