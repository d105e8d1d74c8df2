/*
 * Keeps per-activity daily energy and step histories, and per-device hourly energy and step
 * values. Both are loaded from a JsonCache under two keys, and the put methods write the daily
 * model back. Hourly values form a tree: devices by serial, then days by DateTime, then hours by
 * integer, with each leaf holding one energy and one step count. Before a read returns a 30-day
 * series, it merges every device's hours into the aggregate "dummyserial" device whenever
 * hasUpdate says a merge is due. It then sums that device's 24 hours for each local day and takes
 * the per-day maximum against the stored daily history.
 */
package com.selrozo.movescount.activitytrend;

import com.google.gson.annotations.SerializedName;
import com.selrozo.movescount.storage.cache.JsonCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class CachedDailyActivityModel implements TrendCache {
   /**
    * This is the serial of the aggregate device. Reads and merges in this class pass the same
    * literal directly.
    */
   static final String DeviceSerialBestCaseScore = "dummyserial";
   public final ActivitytrendCacheModel hourlyModel;
   public final CachedDailyActivityModel.Model dailyModel;
   public final JsonCache storage;

   public CachedDailyActivityModel(JsonCache storage) {
      this.storage = storage;
      // When readObject returns null, an empty Model takes its place, and its getTrends then
      // yields an empty map.
      Object model = storage.readObject("dailyActivityModel", CachedDailyActivityModel.Model.class);
      if (model == null) {
         model = new CachedDailyActivityModel.Model();
      }

      this.dailyModel = (CachedDailyActivityModel.Model)model;
      // The hourly tree uses the same fallback. A fresh ActivitytrendCacheModel has lastMerged one
      // year back, so the first read triggers a merge.
      CachedDailyActivityModel.ActivitytrendCacheModel cacheModel = this.storage.readObject("hourlyDailyActivityModel", CachedDailyActivityModel.ActivitytrendCacheModel.class);
      if (cacheModel == null) {
         cacheModel = new CachedDailyActivityModel.ActivitytrendCacheModel();
      }

      this.hourlyModel = cacheModel;
   }

   /**
    * Returns midnight UTC of the day daysAgo days before today in UTC. Negative values reach
    * forward, so -1 is the start of tomorrow. carbageCollect uses this for its bounds.
    */
   public static DateTime utcDayStart(int daysAgo) {
      DateTime utcToday = new DateTime(DateTimeZone.UTC);
      return utcToday.minusDays(daysAgo).withTimeAtStartOfDay();
   }

   /**
    * Works like utcDayStart but in the JVM default zone. In every 30-entry series, index i stands
    * for localDayStart(i): index 0 is today and 29 is 29 days back. Its toString form is also the
    * date key of stored daily entries.
    */
   private static DateTime localDayStart(int daysAgo) {
      DateTimeZone localTimeZone = DateTimeZone.getDefault();
      DateTime localToday = new DateTime(localTimeZone);
      return localToday.minusDays(daysAgo).withTimeAtStartOfDay();
   }

   @Override
   public final List<Float> getEnergyValues(String activityId) {
      DateTime lastMerge = this.hourlyModel.getLastMerged();
      // The constant equals the literal, so only hasUpdate decides. Because the stored lastMerged
      // is passed in, the lastMerged-after-dt test cannot fire. A merge runs when lastMerged is
      // over 24 hours old or some device's lastUpdated is after it.
      if (DeviceSerialBestCaseScore.equals("dummyserial") && this.hourlyModel.hasUpdate(lastMerge)) {
         this.updateCurrentModel2();
      }

      List sumEnergyByDay = new ArrayList(30);

      int i;
      int y;
      float energySum;
      // Sums hours 0..23 of the aggregate device for each of the last 30 local days, and missing
      // hours add 0. The lookup key localDayStart(i) is a default-zone day start, the same kind of
      // key updateCurrentModel2 writes, so DateTime equality can match.
      for(i = 0; i < 30; ++i) {
         energySum = 0.0F;

         for(y = 0; y < 24; ++y) {
            energySum += this.hourlyModel.getEnergy("dummyserial", localDayStart(i), Integer.valueOf(y));
         }

         sumEnergyByDay.add(Float.valueOf(energySum));
      }

      List dailyEnergy = new ArrayList();
      // An unknown activity id leaves the list empty, and padding then gives 30 zeros.
      CachedDailyActivityModel.Trend dailyTrend = this.dailyModel.getTrends().get(activityId);
      if (dailyTrend != null) {
         dailyEnergy = dailyTrend.getEnergyHistory();
      }

      // Aligns stored entries to the same 30 local days by date string and fills gaps with 0.0.
      dailyEnergy = padEnergyHistory(dailyEnergy);
      List resultModel = new ArrayList(30);

      // Each day takes the larger of the two sources. For example, an hourly sum of 120.5 against
      // a stored daily 100.0 gives 120.5, and a day absent from both gives 0.0.
      for(y = 0; y < 30; ++y) {
         resultModel.add(Math.max((Float)sumEnergyByDay.get(y), (Float)dailyEnergy.get(y)));
      }

      return resultModel;
   }

   @Override
   public final List<Integer> getStepValues(String activityId) {
      DateTime lastMerge = this.hourlyModel.getLastMerged();
      // The merge trigger is the same as in getEnergyValues.
      if (DeviceSerialBestCaseScore.equals("dummyserial") && this.hourlyModel.hasUpdate(lastMerge)) {
         new StringBuilder("getHourlyHistoryEnergyData: running updateCurrentModel(). lastMerge: ").append(lastMerge.toString());
         this.updateCurrentModel2();
      }

      List sumStepsByDay = new ArrayList(30);

      int i;
      int y;
      int stepsSum;
      // Steps are summed per local day from the aggregate device's hourly Integer values, with
      // missing hours counting as 0.
      for(i = 0; i < 30; ++i) {
         stepsSum = 0;

         for(y = 0; y < 24; ++y) {
            stepsSum += this.hourlyModel.getSteps("dummyserial", localDayStart(i), Integer.valueOf(y));
         }

         sumStepsByDay.add(stepsSum);
      }

      List dailySteps = new ArrayList();
      CachedDailyActivityModel.Trend dailyTrend = this.dailyModel.getTrends().get(activityId);
      if (dailyTrend != null) {
         dailySteps = dailyTrend.getStepsHistory();
      }

      // Stored step entries are aligned to the 30 local days by date string, and missing days
      // become 0.
      dailySteps = padStepsHistory(dailySteps);
      List resultModel = new ArrayList(30);

      // Per-day maximum again: 4200 hourly steps against 5000 stored gives 5000.
      for(y = 0; y < 30; ++y) {
         resultModel.add(Math.max((Integer)sumStepsByDay.get(y), (Integer)dailySteps.get(y)));
      }

      return resultModel;
   }

   // Merges the hourly values of all real devices into the "dummyserial" entry, keyed by local day and hour.
   private void updateCurrentModel2() {
      // Iterates a copied serial list and skips the aggregate entry, so it never merges into
      // itself while mergeEnergy may be adding it to the devices map.
      Iterator serialIterator = this.hourlyModel.getSerials().iterator();

      while(true) {
         String serial;
         do {
            // After the last serial, it stamps the aggregate's lastUpdated, prunes out-of-range
            // days, then sets lastMerged. lastMerged is taken after the stamp, so the aggregate's
            // own stamp cannot make hasUpdate true on the next read. If no aggregate exists yet,
            // for example because no source hour fell in range, the stamp is silently skipped.
            if (!serialIterator.hasNext()) {
               this.hourlyModel.setLastupdated("dummyserial");
               this.hourlyModel.carbageCollect();
               this.hourlyModel.setLastMerged();
               return;
            }

            serial = (String)serialIterator.next();
         } while(serial.equals("dummyserial"));

         // The day and hour lists are copies, so writing into the aggregate device during these
         // loops leaves them undisturbed.
         Iterator dayIterator = this.hourlyModel.getDevices().get(serial).getDayTimestamps().iterator();

         while(dayIterator.hasNext()) {
            DateTime dt = (DateTime)dayIterator.next();
            Iterator hourIterator = this.hourlyModel.getDevices().get(serial).getDays().get(dt).getHoursOfDay().iterator();

            while(hourIterator.hasNext()) {
               Integer hour = (Integer)hourIterator.next();
               // Keeps only source days from the start of the local day 31 days back through the
               // start of local tomorrow, with both ends inclusive. Hours outside 0..23 are
               // skipped.
               if (!dt.isBefore(localDayStart(31)) && !dt.isAfter(localDayStart(-1))) {
                  if (hour < 24 && hour >= 0) {
                     // The source day plus its hour is re-expressed in the default zone, so an
                     // hour can land on another local day. For example, if dt is a UTC midnight
                     // and the default zone is UTC+2, hour 23 becomes local hour 1 of the next
                     // local day.
                     DateTime localDt = dt.plusHours(hour).toDateTime(DateTimeZone.getDefault());
                     DateTime localDayStart = localDt.withTimeAtStartOfDay();
                     Integer localHourOfDay = localDt.getHourOfDay();
                     Float energy = this.hourlyModel.getEnergy(serial, dt, hour);
                     // The merge keeps the larger value, so rerunning a merge changes nothing, and
                     // two devices reporting the same local hour yield their maximum, not their
                     // sum.
                     this.hourlyModel.mergeEnergy("dummyserial", localDayStart, localHourOfDay, energy);
                     Integer steps = this.hourlyModel.getSteps(serial, dt, hour);
                     this.hourlyModel.mergeSteps("dummyserial", localDayStart, localHourOfDay, steps);
                  } else {
                     new StringBuilder("updateCurrentModel: Not a reasonable value for hour: ").append(hour);
                  }
               }
            }
         }
      }
   }

   @Override
   public final void putEnergyValues(String activityId, List<Float> energies) {
      List updatedEnergies = new ArrayList();

      // energies.get(i) is dated localDayStart(i), so a 7-value list rewrites today and the six
      // days before it.
      for(int i = 0; i < energies.size(); ++i) {
         updatedEnergies.add(new CachedDailyActivityModel.EnergyData(energies.get(i), localDayStart(i).toString()));
      }

      boolean trendExists = false;
      List dailyEnergy = new ArrayList();
      CachedDailyActivityModel.Trend dailyTrend = this.dailyModel.getTrends().get(activityId);
      if (dailyTrend != null) {
         dailyEnergy = dailyTrend.getEnergyHistory();
         trendExists = true;
      }

      // For days from energies.size() up to 29, every stored entry with exactly that date string
      // is kept, including duplicates. Entries older than 29 days are dropped. With 30 or more
      // inputs, no old entry survives and every input is stored.
      for(int i = energies.size(); i < 30; ++i) {
         Iterator energyIterator = dailyEnergy.iterator();

         while(energyIterator.hasNext()) {
            CachedDailyActivityModel.EnergyData ed = (CachedDailyActivityModel.EnergyData)energyIterator.next();
            if (ed.getDate().equals(localDayStart(i).toString())) {
               updatedEnergies.add(ed);
            }
         }
      }

      // getTrends returns a detached map when trends is null, so the field must be created before
      // the put below.
      if (this.dailyModel.trends == null) {
         this.dailyModel.trends = new HashMap();
      }

      if (!trendExists) {
         // A new Trend starts with both lists empty, and its steps stay empty until putStepValues
         // fills them.
         this.dailyModel.trends.put(activityId, new CachedDailyActivityModel.Trend(new ArrayList(), new ArrayList()));
      }

      // Replaces the list wholesale and stamps updated, which getDefaultActivityId compares. It
      // then persists the whole daily model under the key the constructor reads.
      this.dailyModel.getTrends().get(activityId).energyHistory = new ArrayList(updatedEnergies);
      this.dailyModel.getTrends().get(activityId).wasUpdated();
      this.storage.writeObject("dailyActivityModel", this.dailyModel);
   }

   @Override
   public final void putStepValues(String activityId, List<Integer> stepValues) {
      List updatedSteps = new ArrayList();

      // Mirrors putEnergyValues: index i is dated localDayStart(i), and older stored days are kept
      // by exact date match.
      for(int i = 0; i < stepValues.size(); ++i) {
         updatedSteps.add(new CachedDailyActivityModel.StepsCountData(stepValues.get(i), localDayStart(i).toString()));
      }

      boolean trendExists = false;
      List dailySteps = new ArrayList();
      CachedDailyActivityModel.Trend dailyTrend = this.dailyModel.getTrends().get(activityId);
      if (dailyTrend != null) {
         trendExists = true;
         dailySteps = dailyTrend.getStepsHistory();
      }

      for(int i = stepValues.size(); i < 30; ++i) {
         Iterator stepsIterator = dailySteps.iterator();

         while(stepsIterator.hasNext()) {
            CachedDailyActivityModel.StepsCountData sd = (CachedDailyActivityModel.StepsCountData)stepsIterator.next();
            if (sd.getDate().equals(localDayStart(i).toString())) {
               updatedSteps.add(sd);
            }
         }
      }

      // The trends field must exist before the put, since getTrends would hand back a detached
      // map.
      if (this.dailyModel.trends == null) {
         this.dailyModel.trends = new HashMap();
      }

      if (!trendExists) {
         this.dailyModel.trends.put(activityId, new CachedDailyActivityModel.Trend(new ArrayList(), new ArrayList()));
      }

      // Only the steps list is replaced, and an existing energy history is left as it was.
      this.dailyModel.getTrends().get(activityId).stepsHistory = new ArrayList(updatedSteps);
      this.dailyModel.getTrends().get(activityId).wasUpdated();
      this.storage.writeObject("dailyActivityModel", this.dailyModel);
   }

   @Override
   public final List<String> getCachedActivityIds() {
      // Copies the trend keys in HashMap order, so the order is unspecified and changes to the
      // list don't affect the model.
      List keys = new ArrayList();
      Iterator keyIterator = this.dailyModel.getTrends().keySet().iterator();

      while(keyIterator.hasNext()) {
         String key = (String)keyIterator.next();
         keys.add(key);
      }

      return keys;
   }

   @Override
   public final String getDefaultActivityId() {
      List keys = this.getCachedActivityIds();
      // With no trends it returns null.
      if (keys.isEmpty()) {
         return null;
      } else {
         String defActivityId = (String)keys.get(0);

         // Keeps the id with the latest updated time, and on equal times the earlier key stays. A
         // trend never stamped reports the current time from getUpdated, so it compares as newer
         // than any earlier stamp.
         for(int i = 1; i < keys.size(); ++i) {
            DateTime defUpdated = this.dailyModel.getTrends().get(defActivityId).getUpdated();
            DateTime currUpdated = this.dailyModel.getTrends().get(keys.get(i)).getUpdated();
            if (defUpdated.isBefore(currUpdated)) {
               defActivityId = (String)keys.get(i);
            }
         }

         return defActivityId;
      }
   }

   private static List<Float> padEnergyHistory(List<CachedDailyActivityModel.EnergyData> dailyEnergy) {
      List result = new ArrayList();
      int i;
      Iterator energyIterator;
      // A null list gives 30 zeros.
      if (dailyEnergy == null) {
         for(i = 0; i < 30; ++i) {
            result.add(0.0F);
         }
      } else {
         // For each of the 30 local days, the first entry whose date string equals
         // localDayStart(i).toString() supplies the value, and no match leaves 0.0. The list is
         // scanned once per day.
         for(i = 0; i < 30; ++i) {
            Float value = 0.0F;
            energyIterator = dailyEnergy.iterator();

            while(energyIterator.hasNext()) {
               CachedDailyActivityModel.EnergyData energy = (CachedDailyActivityModel.EnergyData)energyIterator.next();
               if (energy.getDate().equals(localDayStart(i).toString())) {
                  value = energy.getValue();
                  break;
               }
            }

            result.add(value);
         }
      }

      return result;
   }

   private static List<Integer> padStepsHistory(List<CachedDailyActivityModel.StepsCountData> dailyCount) {
      List result = new ArrayList();
      int i;
      Iterator countIterator;
      // A null list gives 30 zeros.
      if (dailyCount == null) {
         for(i = 0; i < 30; ++i) {
            result.add(0);
         }
      } else {
         // Matching works as in padEnergyHistory: the first entry with that day's date string
         // wins, otherwise 0.
         for(i = 0; i < 30; ++i) {
            Integer value = 0;
            countIterator = dailyCount.iterator();

            while(countIterator.hasNext()) {
               CachedDailyActivityModel.StepsCountData count = (CachedDailyActivityModel.StepsCountData)countIterator.next();
               if (count.getDate().equals(localDayStart(i).toString())) {
                  value = count.getValue();
                  break;
               }
            }

            result.add(value);
         }
      }

      return result;
   }

   /**
    * Root object of the daily JSON: a map from activity id to Trend under the name Trends.
    */
   public static class Model {
      @SerializedName("Trends")
      HashMap<String, CachedDailyActivityModel.Trend> trends;

      public HashMap<String, CachedDailyActivityModel.Trend> getTrends() {
         // A null map yields a new empty map that is not stored, so anything put into the result
         // is lost. That is why writers set trends first.
         return this.trends != null?this.trends:new HashMap();
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("[");
         sb.append(this.trends != null?this.trends.toString():"");
         sb.append("]");
         return sb.toString();
      }

      /**
       * Drops all trends, after which getTrends returns detached empty maps again.
       */
      public void clear() {
         this.trends = null;
      }
   }

   /**
    * Holds one activity's energy and steps histories as dated entries, plus the time of its last
    * write.
    */
   static class Trend {
      @SerializedName("EnergyHistory")
      ArrayList<CachedDailyActivityModel.EnergyData> energyHistory;
      @SerializedName("StepsHistory")
      ArrayList<CachedDailyActivityModel.StepsCountData> stepsHistory;
      @SerializedName("Updated")
      DateTime updated;

      public Trend(ArrayList<CachedDailyActivityModel.EnergyData> energies, ArrayList<CachedDailyActivityModel.StepsCountData> stepsCounts) {
         this.energyHistory = energies;
         this.stepsHistory = stepsCounts;
      }

      public List<CachedDailyActivityModel.EnergyData> getEnergyHistory() {
         // The history getters return a new empty list when the field is null, so callers never
         // see null.
         return this.energyHistory != null?this.energyHistory:new ArrayList();
      }

      public List<CachedDailyActivityModel.StepsCountData> getStepsHistory() {
         return this.stepsHistory != null?this.stepsHistory:new ArrayList();
      }

      public DateTime getUpdated() {
         // Falls back to the current default-zone time when the trend was never stamped.
         return this.updated != null?this.updated:new DateTime(DateTimeZone.getDefault());
      }

      public void wasUpdated() {
         // Called after each put, so getDefaultActivityId picks the most recently written
         // activity.
         this.updated = new DateTime(DateTimeZone.getDefault());
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("{");
         sb.append("EnergyHistory: ");
         sb.append(this.getEnergyHistory().toString());
         sb.append(", ");
         sb.append("StepsHistory: ");
         sb.append(this.getStepsHistory().toString());
         sb.append("}");
         return sb.toString();
      }
   }

   /**
    * One day's step count with its date string, which is localDayStart(i).toString() when written
    * by putStepValues.
    */
   static class StepsCountData {
      @SerializedName("Date")
      String date;
      @SerializedName("Value")
      Integer value;

      StepsCountData(Integer steps, String date) {
         this.value = steps;
         this.date = date;
      }

      public Integer getValue() {
         // Missing JSON fields read as 0 and an empty date, and an empty date matches no
         // localDayStart string.
         return this.value != null?this.value:0;
      }

      public String getDate() {
         return this.date != null?this.date:"";
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("{");
         sb.append("Value: ");
         sb.append(Integer.toString(this.getValue()));
         sb.append(", ");
         sb.append("Date: ");
         sb.append(this.getDate());
         sb.append("}");
         return sb.toString();
      }
   }

   /**
    * One day's energy with its date string, which is localDayStart(i).toString() when written by
    * putEnergyValues.
    */
   static class EnergyData {
      @SerializedName("Date")
      String date;
      @SerializedName("Value")
      Float value;

      EnergyData(Float value, String date) {
         this.value = value;
         this.date = date;
      }

      public Float getValue() {
         // Missing JSON fields read as 0.0 and an empty date, like StepsCountData.
         return this.value != null?this.value:0.0F;
      }

      public String getDate() {
         return this.date != null?this.date:"";
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("{");
         sb.append("Value: ");
         sb.append(Float.toString(this.getValue()));
         sb.append(", ");
         sb.append("Date: ");
         sb.append(this.getDate());
         sb.append("}");
         return sb.toString();
      }
   }

   /**
    * Top of the hourly tree: devices keyed by serial, plus the time the last merge into the
    * aggregate finished.
    */
   public static class ActivitytrendCacheModel {
      @SerializedName("Devices")
      private HashMap<String, CachedDailyActivityModel.DeviceCacheModel> devices;
      @SerializedName("LastMerged")
      private DateTime lastMerged;

      public ActivitytrendCacheModel() {
         this.devices = new HashMap();
         // lastMerged starts one year back in UTC, so hasUpdate's 24-hour check is true and the
         // first read merges.
         this.lastMerged = (new DateTime(DateTimeZone.UTC)).minusYears(1);
      }

      public void clear() {
         // Resets to the same state as a new instance.
         this.devices = new HashMap();
         this.lastMerged = (new DateTime(DateTimeZone.UTC)).minusYears(1);
      }

      public DateTime getLastMerged() {
         return this.lastMerged;
      }

      public void setLastMerged() {
         // Stamped at the end of updateCurrentModel2, and hasUpdate compares against this value.
         this.setLastMerged(new DateTime(DateTimeZone.UTC));
      }

      private void setLastMerged(DateTime lastMerged) {
         this.lastMerged = lastMerged;
      }

      public HashMap<String, CachedDailyActivityModel.DeviceCacheModel> getDevices() {
         return this.devices;
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("{");
         sb.append("\"Lastmerged\": ");
         sb.append(this.lastMerged.toString());
         sb.append(", ");
         sb.append("\"Devices\": ");
         sb.append(this.devices.toString());
         sb.append("}");
         return sb.toString();
      }

      public List<String> getSerials() {
         // Returns a copy of the serial keys, so callers may add devices, as merges do for the
         // aggregate, while iterating it.
         List serials = new ArrayList();
         Iterator serialIterator = this.getDevices().keySet().iterator();

         while(serialIterator.hasNext()) {
            String serial = (String)serialIterator.next();
            serials.add(serial);
         }

         return serials;
      }

      // Removes days outside the 31-days-ago .. tomorrow range (UTC).
      public void carbageCollect() {
         // Works on copied serial and day lists, so removing from a device's days map inside the
         // loop doesn't disturb iteration. The bounds here are UTC day starts, whereas the merge
         // filter uses local ones.
         Iterator serialIterator = this.getSerials().iterator();

         while(serialIterator.hasNext()) {
            String serial = (String)serialIterator.next();
            Iterator dayIterator = this.getDevices().get(serial).getDayTimestamps().iterator();

            while(dayIterator.hasNext()) {
               DateTime dt = (DateTime)dayIterator.next();
               // Both comparisons are strict, so a day exactly at either bound is kept.
               if (dt.isBefore(CachedDailyActivityModel.utcDayStart(31))) {
                  new StringBuilder("carbageCollect: too old: remove: ").append(dt.toString());
                  this.getDevices().get(serial).getDays().remove(dt);
               } else if (dt.isAfter(CachedDailyActivityModel.utcDayStart(-1))) {
                  new StringBuilder("carbageCollect: too new: remove: ").append(dt.toString());
                  this.getDevices().get(serial).getDays().remove(dt);
               }
            }
         }
      }

      public DateTime getLastupdated(String serial) {
         CachedDailyActivityModel.DeviceCacheModel device = this.devices.get(serial);
         // Returns null when the serial has no device.
         return device == null?null:device.getLastupdated();
      }

      public void setLastupdated(String serial) {
         this.setLastupdated(serial, new DateTime(DateTimeZone.UTC));
      }

      private void setLastupdated(String serial, DateTime lastupdated) {
         CachedDailyActivityModel.DeviceCacheModel device = this.devices.get(serial);
         // An unknown serial is ignored and no device is created, unlike the energy and step
         // setters.
         if (device == null) {
            new StringBuilder("setLastupdated: device == null but tried to set serial: ").append(String.valueOf(serial));
         } else {
            device.setLastupdated(lastupdated);
         }

      }

      public boolean hasUpdate(DateTime dt) {
         // Decides whether updateCurrentModel2 must run. It checks in order: a null dt, lastMerged
         // older than 24 hours before now, lastMerged later than dt, then any device whose
         // lastUpdated is strictly after dt. For example, with a merge 2 hours ago, one device
         // updated 1 hour ago and dt equal to lastMerged, the device check returns true.
         if (dt == null) {
            return true;
         } else if (this.lastMerged.isBefore((new DateTime()).minusHours(24))) {
            return true;
         } else if (this.lastMerged.isAfter(dt)) {
            return true;
         } else {
            Iterator deviceIterator = this.getDevices().values().iterator();

            CachedDailyActivityModel.DeviceCacheModel device;
            do {
               if (!deviceIterator.hasNext()) {
                  return false;
               }

               device = (CachedDailyActivityModel.DeviceCacheModel)deviceIterator.next();
            } while(!device.hasUpdate(dt));

            return true;
         }
      }

      public Float getEnergy(String serial, DateTime dt, Integer hour) {
         CachedDailyActivityModel.DeviceCacheModel device = this.devices.get(serial);
         // A missing device reads as 0.0 and nothing is created, so reads never grow the tree.
         return device == null?Float.valueOf(0.0F):device.getEnergy(dt, hour);
      }

      public void setEnergy(String serial, DateTime dt, Integer hour, Float value) {
         // The setters and mergers create the device on demand. set overwrites the hour, and merge
         // keeps the larger value.
         CachedDailyActivityModel.DeviceCacheModel device = this.devices.get(serial);
         if (device == null) {
            device = new CachedDailyActivityModel.DeviceCacheModel();
            this.devices.put(serial, device);
         }

         device.setEnergy(dt, hour, value);
      }

      public void mergeEnergy(String serial, DateTime dt, Integer hour, Float value) {
         CachedDailyActivityModel.DeviceCacheModel device = this.devices.get(serial);
         if (device == null) {
            device = new CachedDailyActivityModel.DeviceCacheModel();
            this.devices.put(serial, device);
         }

         device.mergeEnergy(dt, hour, value);
      }

      public Integer getSteps(String serial, DateTime dt, Integer hour) {
         CachedDailyActivityModel.DeviceCacheModel device = this.devices.get(serial);
         return device == null?Integer.valueOf(0):device.getSteps(dt, hour);
      }

      public void setSteps(String serial, DateTime dt, Integer hour, Integer value) {
         CachedDailyActivityModel.DeviceCacheModel device = this.devices.get(serial);
         if (device == null) {
            device = new CachedDailyActivityModel.DeviceCacheModel();
            this.devices.put(serial, device);
         }

         device.setSteps(dt, hour, value);
      }

      public void mergeSteps(String serial, DateTime dt, Integer hour, Integer value) {
         CachedDailyActivityModel.DeviceCacheModel device = this.devices.get(serial);
         if (device == null) {
            device = new CachedDailyActivityModel.DeviceCacheModel();
            this.devices.put(serial, device);
         }

         device.mergeSteps(dt, hour, value);
      }
   }

   static class DeviceCacheModel {
      /**
       * Days are keyed by DateTime, and Joda equality compares instant and chronology, zone
       * included. A lookup hits only when its key was built in the same zone as the stored one.
       */
      @SerializedName("Days")
      private HashMap<DateTime, CachedDailyActivityModel.DayCacheModel> days = new HashMap(32);
      /**
       * Starts one year back in UTC, older than a recent lastMerged, so a new device alone does
       * not trigger a merge.
       */
      @SerializedName("LastUpdated")
      private DateTime lastUpdated = (new DateTime(DateTimeZone.UTC)).minusYears(1);

      public DeviceCacheModel() {
      }

      protected DateTime getLastupdated() {
         return this.lastUpdated;
      }

      protected void setLastupdated(DateTime lastupdated) {
         this.lastUpdated = lastupdated;
      }

      protected HashMap<DateTime, CachedDailyActivityModel.DayCacheModel> getDays() {
         return this.days;
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("{");
         sb.append("\"Lastupdated\": ");
         sb.append(this.lastUpdated);
         sb.append(", ");
         sb.append("\"Days:\" ");
         sb.append(this.days.toString());
         sb.append("}");
         return sb.toString();
      }

      protected boolean hasUpdate(DateTime dt) {
         // Strictly after, so a device stamped exactly at dt does not count as updated.
         return this.lastUpdated.isAfter(dt);
      }

      protected List<DateTime> getDayTimestamps() {
         // Returns a copy of the day keys, so callers may remove days while iterating.
         List dayTimestamps = new ArrayList();
         Iterator dayIterator = this.days.keySet().iterator();

         while(dayIterator.hasNext()) {
            DateTime dt = (DateTime)dayIterator.next();
            dayTimestamps.add(dt);
         }

         return dayTimestamps;
      }

      protected Float getEnergy(DateTime dt, Integer hour) {
         CachedDailyActivityModel.DayCacheModel day = this.days.get(dt);
         // A missing day reads as 0.0, and the step getter likewise reads 0.
         return day == null?Float.valueOf(0.0F):day.getEnergy(hour);
      }

      protected void setEnergy(DateTime dt, Integer hour, Float value) {
         // set and merge create the day on demand, then delegate the hour-level rule to
         // DayCacheModel.
         CachedDailyActivityModel.DayCacheModel day = this.days.get(dt);
         if (day == null) {
            day = new CachedDailyActivityModel.DayCacheModel();
            this.days.put(dt, day);
         }

         day.setEnergy(hour, value);
      }

      protected void mergeEnergy(DateTime dt, Integer hour, Float value) {
         CachedDailyActivityModel.DayCacheModel day = this.days.get(dt);
         if (day == null) {
            day = new CachedDailyActivityModel.DayCacheModel();
            this.days.put(dt, day);
         }

         day.mergeEnergy(hour, value);
      }

      protected Integer getSteps(DateTime dt, Integer hour) {
         CachedDailyActivityModel.DayCacheModel day = this.days.get(dt);
         return day == null?Integer.valueOf(0):day.getSteps(hour);
      }

      protected void setSteps(DateTime dt, Integer hour, Integer value) {
         CachedDailyActivityModel.DayCacheModel day = this.days.get(dt);
         if (day == null) {
            day = new CachedDailyActivityModel.DayCacheModel();
            this.days.put(dt, day);
         }

         day.setSteps(hour, value);
      }

      protected void mergeSteps(DateTime dt, Integer hour, Integer value) {
         CachedDailyActivityModel.DayCacheModel day = this.days.get(dt);
         if (day == null) {
            day = new CachedDailyActivityModel.DayCacheModel();
            this.days.put(dt, day);
         }

         day.mergeSteps(hour, value);
      }
   }

   static class DayCacheModel {
      @SerializedName("Hours")
      private HashMap<Integer, CachedDailyActivityModel.TrendValueCacheModel> hours = new HashMap(24);

      public DayCacheModel() {
      }

      private HashMap<Integer, CachedDailyActivityModel.TrendValueCacheModel> getHours() {
         return this.hours;
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("{");
         sb.append("\"Hours\": ");
         sb.append(this.hours.toString());
         sb.append("}");
         return sb.toString();
      }

      protected List<Integer> getHoursOfDay() {
         // Returns a copy of the hour keys in HashMap order.
         List hoursOfDay = new ArrayList(24);
         Iterator hourIterator = this.hours.keySet().iterator();

         while(hourIterator.hasNext()) {
            Integer h = (Integer)hourIterator.next();
            hoursOfDay.add(h);
         }

         return hoursOfDay;
      }

      protected CachedDailyActivityModel.TrendValueCacheModel getHour(Integer hour) {
         // A missing hour yields a new zero entry that is not put into the map, so reading never
         // adds hours.
         CachedDailyActivityModel.TrendValueCacheModel value = this.hours.get(hour);
         if (value == null) {
            value = new CachedDailyActivityModel.TrendValueCacheModel(0.0F, 0);
         }

         return value;
      }

      protected Float getEnergy(Integer hour) {
         return this.getHour(hour).getEnergy();
      }

      protected void setEnergy(Integer hour, Float value) {
         // A new hour stores the energy with steps 0. An existing hour has only its energy
         // replaced and keeps its steps.
         CachedDailyActivityModel.TrendValueCacheModel model = this.hours.get(hour);
         if (model == null) {
            model = new CachedDailyActivityModel.TrendValueCacheModel(value, 0);
            this.hours.put(hour, model);
         } else {
            model.setEnergy(value);
         }

      }

      protected void mergeEnergy(Integer hour, Float value) {
         // A new hour takes the value as it is. An existing hour keeps the larger energy.
         CachedDailyActivityModel.TrendValueCacheModel model = this.hours.get(hour);
         if (model == null) {
            model = new CachedDailyActivityModel.TrendValueCacheModel(value, 0);
            this.hours.put(hour, model);
         } else {
            model.mergeEnergy(value);
         }

      }

      protected Integer getSteps(Integer hour) {
         return this.getHour(hour).getSteps();
      }

      protected void setSteps(Integer hour, Integer value) {
         // Steps counterpart of setEnergy: a new hour gets energy 0.0, and an existing hour keeps
         // its energy.
         CachedDailyActivityModel.TrendValueCacheModel model = this.hours.get(hour);
         if (model == null) {
            model = new CachedDailyActivityModel.TrendValueCacheModel(0.0F, value);
            this.hours.put(hour, model);
         } else {
            model.setSteps(value);
         }

      }

      protected void mergeSteps(Integer hour, Integer value) {
         // A new hour takes the step value as it is. An existing hour keeps the larger count.
         CachedDailyActivityModel.TrendValueCacheModel model = this.hours.get(hour);
         if (model == null) {
            model = new CachedDailyActivityModel.TrendValueCacheModel(0.0F, value);
            this.hours.put(hour, model);
         } else {
            model.mergeSteps(value);
         }

      }
   }

   /**
    * Leaf of the hourly tree, holding one hour's energy and step count.
    */
   static class TrendValueCacheModel {
      @SerializedName("Energy")
      private Float energy;
      @SerializedName("Steps")
      private Integer steps;

      public TrendValueCacheModel(Float energy, Integer steps) {
         this.energy = energy;
         this.steps = steps;
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("{");
         sb.append("\"Energy\": ");
         sb.append(this.energy);
         sb.append(", ");
         sb.append("\"Steps\": ");
         sb.append(this.steps);
         sb.append("}");
         return sb.toString();
      }

      protected Float getEnergy() {
         return this.energy;
      }

      protected void setEnergy(Float energy) {
         this.energy = energy;
      }

      protected Integer getSteps() {
         return this.steps;
      }

      protected void setSteps(Integer steps) {
         this.steps = steps;
      }

      protected void mergeEnergy(Float energy) {
         // Keeps the maximum: stored 40.0 with incoming 55.0 gives 55.0, while incoming 30.0
         // leaves 40.0.
         if (this.energy < energy) {
            this.energy = energy;
         }

      }

      protected void mergeSteps(Integer steps) {
         // Same maximum rule for steps: stored 300 with incoming 250 stays 300.
         if (this.steps < steps) {
            this.steps = steps;
         }

      }
   }
}
