/*
 * Loads a JSON asset describing activities, activity groups and activity combinations into one
 * cached instance through Gson, and answers lookups over those three maps. Gson fills the private
 * maps by matching JSON keys to field names, so renaming a field changes what is read. Callers
 * reach the data through getInstance(), which returns null when reading or parsing failed. The
 * lookups dereference the maps without null checks, and the combination lookups treat the
 * AllActivities entry as a fallback rather than as a match.
 */
package com.selrozo.movescount.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.util.JSONHelper;
import com.selrozo.movescount.view.GlyphIcon;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ActivitiesSpecification {
    
    public static final String TAG = ActivitiesSpecification.class.getName();
    public static final String ACTIVITY_COMBINATION_ALL_ACTIVITIES = "AllActivities";

    /**
     * Value type of the Activities map; its Key field is what group membership lists are matched
     * against.
     */
    class Activity {
        public String Key;
        public String Name;
        public String PhraseID;
        /**
         * Read by position: index 0 is the normal icon id and index 1 the filled one.
         */
        public List<String> Icons;
    }

    class ActivityGroup {
        public String Name;
        /**
         * Color string handed to Color.parseColor after upper-casing.
         */
        public String Color;
        public String Order;
        /**
         * Holds Activity Key values, not keys of the Activities map.
         */
        public List<String> Activities;
    }

    class ActivityCombination {
        public String Name;
        public String Filter;
        public String Color;

        public List<String> Activities;
        /**
         * The list used by every membership test in this class and returned by
         * getActivitiesByCombinationId.
         */
        public List<String> ActivityIDs;
    }    

    /**
     * Cached specification; null means not loaded yet or the last load failed, so the next
     * getInstance() call tries again.
     */
    private static ActivitiesSpecification instance = null;
    
    /**
     * Keyed by activity id; the three maps are filled only by Gson from the asset.
     */
    private Map<String, Activity> Activities;
    private Map<String, ActivityCombination> ActivityCombinations;
    private Map<String, ActivityGroup> ActivityGroups;
    
    // Loads the specification lazily; invalidate() forces a reload on the next call
    public static ActivitiesSpecification getInstance()
    {
        if( instance == null) {
            String json_string = "";
            
            Context context = SelrozoApplication.getAppContext();
            try {
                // An IOException is only printed, and the method still goes on to parse.
                json_string = JSONHelper.readJsonFromFile(context.getAssets().open("raw/activities_specification.json")); 
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            Gson gson = new GsonBuilder().create();
            
            try {    
                // Both catches reset the instance to null and log, so a malformed asset makes
                // getInstance() return null instead of throwing.
                instance = gson.fromJson(json_string, ActivitiesSpecification.class);
            }
            catch (JsonParseException e)
            {
                instance = null;
                Log.e(TAG, "activities.json parsing failed: " + e.getMessage(), e);
            }
            catch (RuntimeException e) {
                instance = null;
                Log.e(TAG, "activities.json parsing failed: " + e.getMessage(), e);
            }
        }
        return instance;
    }

    /**
     * References that callers already hold are not affected; they keep the old instance.
     */
    public static void invalidate()
    {
        instance = null;
    }
    
    /**
     * Returns the combination's own ActivityIDs list, or null for an unknown combination id.
     */
    public List<String> getActivitiesByCombinationId(String combinationId) {
        if( ActivityCombinations.containsKey(combinationId) ) {
            return ActivityCombinations.get(combinationId).ActivityIDs;
        }
        return null;
    }
    
    /**
     * Returns the first non-AllActivities combination, in the map's iteration order, whose
     * ActivityIDs contain the id; if two combinations list the same id, the one met first wins,
     * and an id listed in no other combination falls back to AllActivities.
     */
    public String getCombinationByActivitId(String activityId) {
        for(String combination : ActivityCombinations.keySet()) {
            if( !ACTIVITY_COMBINATION_ALL_ACTIVITIES.equals(combination) && ActivityCombinations.get(combination).ActivityIDs.contains(activityId)) {
                return combination;
            }
        }
        return ACTIVITY_COMBINATION_ALL_ACTIVITIES;
    }

    /**
     * Uses the same test as getCombinationByActivitId, so true means that method would return
     * something other than AllActivities.
     */
    public Boolean hasCombinationByActivitId(String activityId) {
        for(String combination : ActivityCombinations.keySet()) {
            if( !ACTIVITY_COMBINATION_ALL_ACTIVITIES.equals(combination) && ActivityCombinations.get(combination).ActivityIDs.contains(activityId)) {
                return true;
            }
        }
        return false;
    }
    
    public static class ActivityIconSpecification {
        
        private final String activityIconIdNormal;
        private final String activityIconIdFilled;
        private final Float activityIconDimensionNormal;
        private final Float activityIconDimensionFilled;

        public ActivityIconSpecification(String activityIconIdNormal, String activityIconIdFilled, Float activityIconDimensionNormal, Float activityIconDimensionFilled) {
            this.activityIconIdNormal = activityIconIdNormal;
            this.activityIconIdFilled = activityIconIdFilled;
            this.activityIconDimensionNormal = activityIconDimensionNormal;
            this.activityIconDimensionFilled = activityIconDimensionFilled;
        }

        public String getActivityIconIdNormal() {
            return activityIconIdNormal;
        }

        public String getActivityIconIdFilled() {
            return activityIconIdFilled;
        }

        public Float getActivityIconDimensionNormal() {
            return activityIconDimensionNormal;
        }

        public Float getActivityIconDimensionFilled() {
            return activityIconDimensionFilled;
        }
    }

    /**
     * The loop finds the key equal to activityId; icon 0 becomes the normal icon and icon 1 the
     * filled one, paired with the small and large glyph sizes. Null or unknown ids give null, and
     * an entry with fewer than two icons throws.
     */
    public ActivityIconSpecification getIconIdsByActivityId(String activityId) {
        if (activityId != null) {
            for (String activity : Activities.keySet()) {
                if (activityId.equals(activity)) {
                    return new ActivityIconSpecification(Activities.get(activityId).Icons.get(0), Activities.get(activityId).Icons.get(1), GlyphIcon.SMALL_SIZE, GlyphIcon.LARGE_SIZE);
                }
            }
        }
        return null;
    }

    /**
     * Resolves the activity by key, then colors it by the first group in map order that lists its
     * Key and has a Color. The gray default is kept for null or unknown ids, for activities with
     * no Name, and when no group matches.
     */
    public int getActivityColor(String identifier)
    {
        int color = Color.rgb(0x9D, 0x9D, 0x9D);
        String activityKey = null;
        String activityName = null;

        if (identifier != null)
        {
            for (String activity : Activities.keySet())
            {
                if (identifier.equals(activity))
                {
                    activityName = Activities.get(activity).Name;
                    activityKey = Activities.get(activity).Key;
                }
            }

            if (activityName != null)
            {
                for (String group : ActivityGroups.keySet())
                {
                    ActivityGroup activityGroup = ActivityGroups.get(group);
                    if (activityGroup != null && activityGroup.Activities.contains(activityKey) && activityGroup.Color != null) {
                        // Set before parsing so an unparseable group color yields -1, which as an
                        // ARGB int is opaque white, rather than the gray default.
                        color = -1;
                        try {
                            color = Color.parseColor(activityGroup.Color.toUpperCase());
                        }
                        catch (IllegalArgumentException error) {
                            //ignore
                        }
                        // Stops at the first matching group even when its color failed to parse.
                        break;
                    }
                }
            }
        }

        return color;
    }

    /**
     * Unknown combination ids use the AllActivities color, so that entry must exist in the JSON or
     * this throws.
     */
    public String getActivityCombinationColor(String combinationId) {
        ActivityCombination combo = ActivityCombinations.get(combinationId);
        if(combo != null) {
            return combo.Color;
        }
        else {
            return ActivityCombinations.get(ACTIVITY_COMBINATION_ALL_ACTIVITIES).Color;
        }
    }
}
