/*
 * Tells each listener the manager's connectionState through onConnectionChanged; the field is read
 * when run executes on the main thread, not when posted.
 */
package com.selrozo.movescount.manager;

final class HrListenerNotifyTask implements Runnable
{
    final HeartRateManager manager;

    HrListenerNotifyTask(HeartRateManager heartManager)
    {
        manager = heartManager;
    }

    public final void run()
    {
        for(HeartRateManager.HeartRateListener setListener: manager.listeners)
        {
            setListener.onConnectionChanged(manager.connectionState);
        }
    }
}
