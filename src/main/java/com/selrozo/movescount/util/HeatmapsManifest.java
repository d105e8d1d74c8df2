/*
 * Parses JSON arrays of heatmap entries into ElementItem, HeatmapStyle and HeatmapSpriteSheet
 * lists, and maps activity ids to heatmap combination ids through the ActivitiesSpecification
 * singleton. Each parser wraps the array text in an object so that JSONObject can read it, loops
 * over the entries reading "id", and sets its own static ready flag once the loop finishes. Any
 * exception ends parsing early; the flag is not set, and the entries collected so far are
 * returned.
 */
package com.selrozo.movescount.util;

import com.selrozo.movescount.model.ActivitiesSpecification;
import com.selrozo.movescount.model.HeatmapSpriteSheet;
import com.selrozo.movescount.model.HeatmapStyle;
import com.selrozo.movescount.view.ElementItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper class for manage information about heatmaps
 * Retrieve associations between heatmaps ids and activities ids
 */
public class HeatmapsManifest {
    public static final String TAG = "HeatmapsManifest";

    /**
     * Each flag turns true when its parser finishes a full pass, and stays true for the rest of
     * the process.
     */
    private static boolean mHeatmapIDsReady;
    private static boolean mHeatmapStyleIDsReady;
    private static boolean mHeatmapSpriteSheetsReady;
    private static boolean mHeatmapsStyleSheetsReady;

    static {
        mHeatmapIDsReady = false;
        mHeatmapStyleIDsReady = false;
        mHeatmapSpriteSheetsReady = false;
        mHeatmapsStyleSheetsReady = false;
    }

    public HeatmapsManifest() {
    }

    public static List<ElementItem> heatmapIdsFromJson(String heatmapIDsJSON) {
        List<ElementItem> heats = new ArrayList<>();
        try {
            // JSONObject cannot parse a bare array, so the text is wrapped: [{"id":"a"}] becomes
            // {"source":[{"id":"a"}]}.
            JSONObject jsonString = new JSONObject("{\"source\":" + heatmapIDsJSON + "}");
            JSONArray jsonIDsArr = jsonString.getJSONArray("source");
            ElementItem heatSt;
            for (int i = 0; i < jsonIDsArr.length(); i++) {
                final JSONObject jsonIDsArrIntValue = jsonIDsArr.getJSONObject(i);
                String heatId = jsonIDsArrIntValue.getString("id");
                // The color stays null when the singleton is missing or the lookup throws
                // NullPointerException.
                String color = null;
                try {
                    ActivitiesSpecification specification = ActivitiesSpecification.getInstance();
                    if (specification != null) {
                        color = specification.getActivityCombinationColor(heatId);
                    }
                } catch (NullPointerException e) {
                    // No color
                }
                // A missing "userreadablestring" throws JSONException, which the outer catch
                // absorbs, leaving only the earlier items in the list.
                heatSt = new ElementItem(heatId, jsonIDsArrIntValue.getString("userreadablestring"),
                        color);
                heats.add(heatSt);
            }

            mHeatmapIDsReady = true;
        } catch (Exception e) {
        }

        return heats;
    }

    /**
     * Builds one HeatmapStyle per entry, with the entry id and a null second argument.
     */
    public static List<HeatmapStyle> heatmapStyleIdsFromJson(String heatmapIDsJSON) {
        List<HeatmapStyle> heats = new ArrayList<>();

        try {
            JSONObject jsonString = new JSONObject("{\"source\":" + heatmapIDsJSON + "}");
            JSONArray jsonIDsArr = jsonString.getJSONArray("source");
            HeatmapStyle heatSt;
            for (int i = 0; i < jsonIDsArr.length(); i++) {
                final JSONObject jsonIDsArrIntValue = jsonIDsArr.getJSONObject(i);
                String id = jsonIDsArrIntValue.getString("id");
                heatSt = new HeatmapStyle(id, null);
                heats.add(heatSt);
            }

            mHeatmapStyleIDsReady = true;
        } catch (Exception e) {
        }

        return heats;
    }

    /**
     * Adds one sheet per entry only while the singleton is available; if getInstance returns null,
     * the list comes back empty but the ready flag is still set.
     */
    public static List<HeatmapSpriteSheet> heatmapSpriteSheetsFromJson(String heatmapJSON) {
        List<HeatmapSpriteSheet> sheets = new ArrayList<>();
        String heatId;
        JSONArray jsonIDsArr;
        try {
            JSONObject jsonString = new JSONObject("{\"source\":" + heatmapJSON + "}");
            jsonIDsArr = jsonString.getJSONArray("source");
            for (int i = 0; i < jsonIDsArr.length(); i++) {
                final JSONObject jsonIDsArrIntValue = jsonIDsArr.getJSONObject(i);
                heatId = jsonIDsArrIntValue.getString("id");
                ActivitiesSpecification specification =
                        ActivitiesSpecification.getInstance();
                if (specification != null) {
                    final List<String> activities =
                            specification.getActivitiesByCombinationId(heatId);
                    if (activities == null) {
                        new ArrayList<String>().add("2");
                    }
                    // Each sheet receives the whole input text, not the single entry being looped
                    // over.
                    sheets.add(new HeatmapSpriteSheet(heatmapJSON));
                }

            }

            mHeatmapSpriteSheetsReady = true;

        } catch (Exception e) {
        }

        return sheets;
    }

    /**
     * Builds one style per entry, each carrying the given activityId and the full input text; if
     * the singleton is missing, no styles are added.
     */
    public static List<HeatmapStyle> heatmapStyleFromJson(String activityId, String heatmapJSON) {
        List<HeatmapStyle> styles = new ArrayList<>();
        String heatId;
        ActivitiesSpecification specification;
        try {
            JSONObject jsonString = new JSONObject("{\"source\":" + heatmapJSON + "}");
            JSONArray jsonIDsArr = jsonString.getJSONArray("source");
            for (int i = 0; i < jsonIDsArr.length(); i++) {
                final JSONObject jsonIDsArrIntValue = jsonIDsArr.getJSONObject(i);
                heatId = jsonIDsArrIntValue.getString("id");

                specification = ActivitiesSpecification.getInstance();
                if (specification != null) {
                    final List<String> activities =
                            specification.getActivitiesByCombinationId(heatId);
                    if (activities == null) {
                        new ArrayList<String>().add("2");
                    }
                    styles.add(new HeatmapStyle(activityId, heatmapJSON));
                }
            }
            mHeatmapsStyleSheetsReady = true;

        } catch (Exception e) {
        }

        return styles;
    }

    /**
     * Falls back to "AllActivities" when there is no singleton or the activity has no combination.
     */
    public static String getHeatmapForActivity(String activityId) {
        ActivitiesSpecification specification = null;
        String heatId;
        specification = ActivitiesSpecification.getInstance();
        if (specification != null) {
            heatId = specification.getCombinationByActivitId(activityId);
        } else {
            heatId = null;
        }
        return heatId != null ? heatId : "AllActivities";
    }

    /**
     * Returns true only when the singleton exists, reports a combination for the activity, and the
     * lookup gives a non-null id; the result is never null.
     */
    public static Boolean hasHeatmapForActivity(String activityId) {
        ActivitiesSpecification specification;
        String heatId;
        specification = ActivitiesSpecification.getInstance();
        if (specification != null) {
            if (specification.hasCombinationByActivitId(activityId)) {
                heatId = specification.getCombinationByActivitId(activityId);
            } else {
                heatId = null;
            }
        } else {
            heatId = null;
        }
        return (heatId != null);
    }
}
