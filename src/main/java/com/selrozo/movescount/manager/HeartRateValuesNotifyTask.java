/*
 * Posted to the main looper by the GATT callback; run passes the four bpm values captured at
 * construction to onHeartRateData on every registered listener.
 */
package com.selrozo.movescount.manager;

final class HeartRateValuesNotifyTask implements Runnable
{
    final GattCallbackImpl gattCallback;

    /**
     * Raw bpm from the measurement, while the other three are converted back to bpm from stored
     * intervals.
     */
    final int heartRate;
    final  int avgHeartRate;
    final  int peakHeartRate;
    final  int minHeartRate;

    HeartRateValuesNotifyTask(GattCallbackImpl callbackImpl, int currentHeartRate, int avgHeart, int peakHeart, int minHeart)
    {
        gattCallback = callbackImpl;
        heartRate = currentHeartRate;
        avgHeartRate = avgHeart;
        peakHeartRate = peakHeart;
        minHeartRate = minHeart;
    }

    public final void run()
    {
        for(HeartRateManager.HeartRateListener setListener: gattCallback.manager.listeners)
        {
            setListener.onHeartRateData(heartRate, avgHeartRate, peakHeartRate, minHeartRate);
        }
    }
}
