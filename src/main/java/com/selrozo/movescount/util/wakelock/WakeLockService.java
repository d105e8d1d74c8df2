package com.selrozo.movescount.util.wakelock;

import android.app.Activity;

/**
 * Keeps the active activity's screen on while any handle is held.
 */
public interface WakeLockService {

    /**
     * Informs the service of the current active Activity.
     * Only one Activity can be active.
     * This method will automatically attempt to (re)lock any previously requested locks.
     *
     * @param activity The new active activity.
     */
    void setActiveActivity(Activity activity);

    /**
     * Removes the active activity, if any, and releases its screen lock.
     * If active activity doesn't match the current one, does nothing.
     *
     * @param activity The activity that is to be removed. If not active then ignored.
     */
    void removeActiveActivity(Activity activity);

    /**
     * Requests the active activity to be locked against going to a sleep state (screen turning off).
     * The applicable wake lock handles are returned.
     * Doesn't matter for the functionality if handle gets garbage collected or not,
     * and their release() method acts as a convenience method to releaseWakeLock().
     *
     * @return A handle to the locked lock.
     */
    WakeLockHandle requestWakelock();

    /**
     * Waives the requirement for the specified handle.
     * If no wake locks exist, releases the screen lock of the active activity (if any).
     *
     * @param wakelock The wakelock handle to waive.
     */
    void releaseWakeLock(WakeLockHandle wakelock);

    /**
     * Waives all wake locks required by this service.
     * Releases the screen lock of the active activity (if any).
     */
    void releaseAllWakeLocks();

    /**
     * Handles are compared by identity, so each requestWakelock() call adds a separate entry that
     * must be released on its own.
     */
    static class WakeLockHandle {

        private final WakeLockService service;

        WakeLockHandle(WakeLockService service) {
            this.service = service;
        }

        /**
         * Same as calling releaseWakeLock(this) on the service that created this handle.
         */
        public void release() {
            service.releaseWakeLock(this);
        }
    }
}
