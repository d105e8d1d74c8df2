/*
 * Contract for activity trend summaries: refresh, data check, totals, average and maximum energy,
 * per-day lists.
 */
package com.selrozo.movescount.activitytrend;

import java.util.List;

public interface TrendSummary {
   void refresh();

   boolean hasTrendData();

   float getTotalEnergy();

   int getTotalSteps();

   float getAverageEnergy();

   float getMaxEnergy();

   List<Float> getEnergyValues();

   List<Integer> getStepsValues();
}
