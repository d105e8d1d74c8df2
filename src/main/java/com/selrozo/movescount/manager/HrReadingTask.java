/*
 * Polls the device service for heart rate once per second and feeds the result into the manager's
 * shared interval statistics, posting bpm values to listeners on the main thread. Before the loop
 * it sends a settings document and takes one reading to seed minHeartRate. The loop runs while
 * manager.sensorRunning is true, which run sets at start and stopReadingSmlHr clears; the first
 * three rounds only warm up and post nothing.
 */
package com.selrozo.movescount.manager;

import android.os.Handler;
import android.os.Looper;

public final class HrReadingTask implements Runnable
{
    final HeartRateManager manager;
    final String macAddress;

    public HrReadingTask(HeartRateManager heartRateManager, String deviceMacAddress)
    {
        manager = heartRateManager;
        macAddress = deviceMacAddress;
    }

    public final void run()
    {
        manager.sensorRunning = true;
        // Sent before anything is read; its reply is ignored.
        manager.deviceService.setSmlData("<?xml version=\"1.0\" encoding=\"UTF-8\"?><sml><DeviceCurrentState><ConnectedDevices><Device><PreferredConnectionInterval>0.100</PreferredConnectionInterval></Device></ConnectedDevices></DeviceCurrentState></sml>", macAddress);

        HeartRateManager.SessionInfo sessionInfo = manager.new SessionInfo();

        HeartRateManager.SmlStatus ssStateBuf = manager.new SmlStatus();


        try {
            String response = manager.deviceService.getSmlData("<sml><DeviceCurrentState></DeviceCurrentState></sml>", macAddress);

            // Any failure, such as an empty time or hr making parseDouble throw, skips the seeding
            // and leaves minHeartRate as it was.
            HeartRateManager.SmlStatus status = ssStateBuf.parse2(response);

            Double mDuration = Double.parseDouble(status.time);
            double mCurrentHeartRateHz = Double.parseDouble(status.hr);

            if (mCurrentHeartRateHz == 0) {
                // Preserved old value
                Integer s = manager.minHeartRate;
                manager.minHeartRate = s;
            } else {
                // The reciprocal of the reading times 1000: 1.25 gives 800.
                manager.minHeartRate = (int)Math.round(1000 * 1/mCurrentHeartRateHz);
            }
        }
        catch (Exception e) {

        }

        try {
            // Reading HR values and storing them internally
            while(manager.sensorRunning)
            {
                String response = manager.deviceService.getSmlData("<sml><DeviceCurrentState><Sample></Sample></DeviceCurrentState></sml>", macAddress);

                ssStateBuf = ssStateBuf.parse2(response);

                new StringBuilder("XXX startReadingSMLHR: ssStateBuf: ").append(ssStateBuf.toString());

                // Starts at 0, so a missing, empty or unparsable hr, or a zero reading, sets
                // currentHeartRate to 0 and skips the statistics.
                Integer s = 0;

                if (ssStateBuf.hr != null && !"".equals(ssStateBuf.hr))  {
                    double v;
                    try {
                        v = Double.parseDouble(ssStateBuf.hr);
                    } catch (NumberFormatException e) {
                        v = 0;
                    }
                    if (v != 0) {
                        // e.g. 1.25 gives 800 and 1.5 gives 667.
                        s = (int)Math.round(1/v*1000);
                    } else {
                        s = 0;
                    }
                }
                manager.currentHeartRate = s == null ? manager.currentHeartRate: s;

                // HR "Warm up" 3 seconds and then start representing it here

                if (s != null && s > 0 && manager.warmupCount > 2) {
                    // Intervals 800 then 750 give sum 1550, count 2 and average 775, with peak 750
                    // and min 800.
                    manager.hrSum += manager.currentHeartRate;
                    manager.hrCount += 1;

                    manager.avgHeartRate = manager.hrCount == 0 ? manager.avgHeartRate : Math.round(manager.hrSum / manager.hrCount);
                    manager.peakHeartRate = manager.currentHeartRate < manager.peakHeartRate ? manager.currentHeartRate : manager.peakHeartRate;
                    manager.minHeartRate = manager.currentHeartRate > manager.minHeartRate ? manager.currentHeartRate : manager.minHeartRate;
                }

                new StringBuilder("startReadingSMLHR: mHeartRate[mHz]: ").append(manager.currentHeartRate).append(", mAvgHR[mHz]: ").append(manager.avgHeartRate).append(", mPeakHR[mHz]: ").append(manager.peakHeartRate).append(", mMinHR[mHz]: ").append(manager.minHeartRate);

                if (manager.warmupCount > 2) {

                    // Zero or negative intervals post 0 instead of dividing; 800 gives 75 bpm.
                    // Unlike the GATT path, the current bpm is derived from the stored interval.
                    final int currentBpm = manager.currentHeartRate <= 0 ? 0 : Math.round(60*1000/manager.currentHeartRate);
                    final int avgBpm = manager.avgHeartRate <= 0 ? 0 : Math.round(60*1000/manager.avgHeartRate);
                    final int peakBpm = manager.peakHeartRate <= 0 ? 0 : Math.round(60*1000/manager.peakHeartRate);
                    final int minBpm = manager.minHeartRate <= 0 ? 0 : Math.round(60*1000/manager.minHeartRate);

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // The values are finals captured per round, so the posted task reports this
                    // round even after the loop has moved on.
                    mainHandler.post(new Runnable() {
                   @Override
                   public void run() {
                        for(HeartRateManager.HeartRateListener setListener: manager.listeners)
                        {
                            setListener.onHeartRateData(currentBpm, avgBpm, peakBpm, minBpm);
                        }
                    }
                    });
                }

                // Stops counting at 3; once the count passes 2, every later round with a nonzero
                // HR updates statistics.
                if (manager.warmupCount < 3) {
                    manager.warmupCount++;
                }
                // sensorRunning is checked only after this sleep, so stopping can take up to a
                // second; an interrupt during the sleep ends the task.
                Thread.sleep(1000);
            }
        } catch(InterruptedException e) {
            new StringBuilder("XXX mTSmartSensor Interrupted. e: ").append(e);
        }
    }
}
