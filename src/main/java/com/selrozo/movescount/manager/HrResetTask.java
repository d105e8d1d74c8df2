/*
 * Reads the device's current state once and resets minHeartRate from its HR value, also setting
 * peak and average to it when the reading lies strictly between 0.4 and 2.
 */
package com.selrozo.movescount.manager;

public final class HrResetTask implements Runnable
{
    final HeartRateManager manager;

    Double heartRate;
    HeartRateManager.SmlStatus status;
    String response;
    final String macAddress;

    public HrResetTask(HeartRateManager heartRateManager, String deviceMacAddress)
    {
        manager = heartRateManager;
        macAddress = deviceMacAddress;

        status = heartRateManager.new SmlStatus();
    }

    public final void run()
    {
        try
        {
            response = manager.deviceService.getSmlData("<sml><DeviceCurrentState></DeviceCurrentState></sml>", macAddress);

            status = status.parse2(response);

            // A missing HR element yields "", which makes parseDouble throw; the catch then leaves
            // all statistics unchanged.
            heartRate = Double.parseDouble(status.hr);

            // Scaled by 1000, not inverted: 1.2 gives 1200, which then also becomes peak and
            // average.
            manager.minHeartRate = (int)Math.round(1000 * heartRate);

            if ((heartRate < 2) && (heartRate > 0.4)) {
                manager.peakHeartRate = manager.minHeartRate;
                manager.avgHeartRate = manager.minHeartRate;
            }

            new StringBuilder("XXX resetHrValuesToCurrent: mMinHR: ").append(manager.minHeartRate).append(", mPeakHR: ").append(manager.peakHeartRate).append(", mAvgHR: ").append(manager.avgHeartRate);
        }
        catch (Exception e)
        {

        }
    }
}
