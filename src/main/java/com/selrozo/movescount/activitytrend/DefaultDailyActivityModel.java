/*
 * Answers daily-activity trend queries for the selected watch, reading energy and step series from
 * a TrendCache and the user's body data from UserProfile. Every query first resolves an activity
 * id through getSelectedActivity: the current watch serial if the trend cache holds it, otherwise
 * the cache's default id. Energy comes from the cache in joules and leaves in kilocalories.
 * refresh() asks the DailyActivityCache to fill the trend cache for the current serial, so it
 * should run before the queries if fresh data is wanted.
 */
package com.selrozo.movescount.activitytrend;

import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.activity.DailyActivityCache;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.If;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class DefaultDailyActivityModel implements TrendSummary {
    private final UserProfile userProfile;
    private final DailyActivityCache cacheManager;
    private final TrendCache trendCache;
    private final WatchList watchList;

    public DefaultDailyActivityModel(UserProfile userProfile, DailyActivityCache cacheManager, TrendCache trendCache, WatchList watchList) {
        this.userProfile = userProfile;
        this.cacheManager = cacheManager;
        this.trendCache = trendCache;
        this.watchList = watchList;
    }

    /**
     * Because of the fallback to the default id, this can be true even when no watch serial is
     * set.
     */
    public final boolean hasTrendData() {
        String activityId = this.getSelectedActivity();
        return !If.isEmpty(activityId);
    }

    // Harris-Benedict basal metabolic rate, with the height converted to centimetres
    public final float getAverageEnergy() {
        double weight = this.userProfile.getWeight();
        double height = this.userProfile.getHeight() * 100;
        double age = this.userProfile.getAge();
        // Example for a male of 70 kg, 1.80 m and 30 years: 66 + 959 + 900 - 204 = 1721 kcal.
        return this.userProfile.getGender().isMale() ? (float) (66 + weight * 13.7 + 5 * height - 6.8 * age) : (float) (655 + weight * 9.6 + 1.8 * height - 4.7 * age);
    }

    public final float getMaxEnergy() {
        DateTimeZone timeZone = DateTimeZone.getDefault();
        DateTime now = new DateTime(timeZone);
        int hour = now.getHourOfDay();
        // Whole hours only, in the device's default time zone: at 18:59, 18 / 24 = 0.75, so 0.75 ×
        // 1721 ≈ 1290.75; between 00:00 and 00:59 the result is 0.
        float day = hour / (float) 24;
        return day * this.getAverageEnergy();
    }

    public final float getTotalEnergy() {
        float totalEnergy = 0.0F;
        String activityId = this.getSelectedActivity();
        if (!If.isEmpty(activityId)) {
            List<Float> energy = this.trendCache.getEnergyValues(activityId);
            if (!energy.isEmpty()) {
                // Only the first entry of the series is used as the total.
                totalEnergy = energy.get(0);
            }

            // Converts joules to kilocalories; an empty series stays 0.
            totalEnergy /= 4184.0F;
        }

        return totalEnergy;
    }

    public final int getTotalSteps() {
        int totalSteps = 0;
        String activityId = this.getSelectedActivity();
        if (!If.isEmpty(activityId)) {
            List<Integer> steps = this.trendCache.getStepValues(activityId);
            if (!steps.isEmpty()) {
                // As with energy, only the first entry of the step series is taken.
                totalSteps = steps.get(0);
            }
        }

        return totalSteps;
    }

    public final List<Float> getEnergyValues() {
        String activityId = this.getSelectedActivity();
        List<Float> values = If.isEmpty(activityId) ? new ArrayList<Float>() : this.trendCache.getEnergyValues(activityId);
        // Padding works in place on the list the cache returned, then conversion copies it, so the
        // result always has exactly 30 kcal entries.
        padToThirty(values, 0.0F);
        values = toKilocalories(values);
        return values;
    }

    public final List<Integer> getStepsValues() {
        String activityId = this.getSelectedActivity();
        List<Integer> values = If.isEmpty(activityId) ? new ArrayList<Integer>() : this.trendCache.getStepValues(activityId);
        padToThirty(values, 0);
        return values;
    }

    public final void refresh() {
        String serial = this.watchList.getCurrentSerialInternal();
        // Hands the trend cache to the activity cache so it can be filled for the current serial.
        this.cacheManager.cacheDailyActivities(serial, this.trendCache);
    }

    private String getSelectedActivity() {
        String activityId = this.watchList.getCurrentSerialInternal();
        // The serial is used as the activity id only when the cache already holds it; an empty
        // serial or one the cache does not hold falls back to the default id.
        return !If.isEmpty(activityId) && this.trendCache.getCachedActivityIds().contains(activityId) ? activityId : this.trendCache.getDefaultActivityId();
    }

    // 4184 J per kcal
    private static List<Float> toKilocalories(List<Float> source) {
        List<Float> kilocalories = new ArrayList<>(source.size());
        for (Float aSource : source) {
            float value = aSource / 4184.0F;
            kilocalories.add(value);
        }

        return kilocalories;
    }

    private static <T extends Number> void padToThirty(List<T> valueList, T defaultValue) {
        // Trims from the end, then pads with the default. For example, 35 values keep the first
        // 30, and 12 values gain 18 defaults.
        while (valueList.size() > 30) {
            valueList.remove(valueList.size() - 1);
        }

        while (valueList.size() < 30) {
            valueList.add(defaultValue);
        }
    }
}
