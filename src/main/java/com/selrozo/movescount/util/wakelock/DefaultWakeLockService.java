package com.selrozo.movescount.util.wakelock;

import android.app.Activity;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The screen is kept on only while an activity is active and at least one handle is held.
 */
public class DefaultWakeLockService implements WakeLockService {

    private Activity activeActivity;
    private final Set<WakeLockHandle> locks = new HashSet<>();

    /**
     * Clears the flag on the previous activity before switching, then sets it on the new one if
     * any handles are held.
     */
    public void setActiveActivity(Activity activity) {
        releaseActivity(activeActivity);
        activeActivity = activity;
        lock();
    }

    public void removeActiveActivity(Activity activity) {
        if (activeActivity == activity) {
            releaseActivity(activity);
            activeActivity = null;
        }
    }

    public WakeLockHandle requestWakelock() {
        WakeLockHandle handle = new WakeLockHandle(this);
        locks.add(handle);
        lock();
        return handle;
    }

    public void releaseWakeLock(WakeLockHandle handle) {
        // An unknown handle changes nothing in the set, but the flag is still cleared when no
        // handles remain.
        locks.remove(handle);
        release();
    }

    public void releaseAllWakeLocks() {
        locks.clear();
        release();
    }

    private void lock() {
        if (activeActivity != null && !locks.isEmpty()) {
            // Window flags are changed on the activity's UI thread.
            activeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    private void release() {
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
