package com.selrozo.movescount;

/**
 * Addresses of the heatmap service and of the map styles that draw a heatmap. A heatmap style URL
 * carries its id in the "selectedheatmap" parameter, which HeatmapRouteHandler.parseSelectedHeatmap
 * reads back.
 */
public final class HeatmapUrls {
    public static final String BASE_URL = "https://heatmaps.example/";

    /**
     * The map style without any heatmap.
     */
    public static final String DEFAULT_STYLE_URL = BASE_URL + "mapstyle?appkey=YOUR_APP_KEY";

    /**
     * Style to use when no heatmap is selected.
     */
    public static final String NONE = DEFAULT_STYLE_URL;

    /**
     * Activity ids left out of the activities that can be recorded with the app: the dive
     * activities (51, 52), which only a dive computer records.
     */
    public static final int[] tileLevels = {51, 52};

    private HeatmapUrls() {
    }

    /**
     * Dark map style with the heatmap of the given activity combination, e.g. "Running".
     */
    public static String getDarkStyleUrl(String heatmapId) {
        return DEFAULT_STYLE_URL + "&theme=dark&selectedheatmap=" + heatmapId;
    }

    /**
     * Style URL for a heatmap id from the heatmap list.
     */
    public static String forId(String heatmapId) {
        return getDarkStyleUrl(heatmapId);
    }
}
