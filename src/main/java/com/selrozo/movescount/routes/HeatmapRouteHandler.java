/*
 * Pairs a view callback with a heatmap id source, and extracts the selected heatmap from a query
 * string.
 */
package com.selrozo.movescount.routes;

import com.selrozo.movescount.manager.MapIdsSource;
import com.selrozo.movescount.view.ElementCallback;

public final class HeatmapRouteHandler extends BaseRouteHandler {
    public final ElementCallback view;

    public final MapIdsSource heatmapsManager;

    public HeatmapRouteHandler(ElementCallback view, MapIdsSource heatmapsManager) {
        this.view = view;
        this.heatmapsManager = heatmapsManager;
    }

    /**
     * Returns the text after the first "=" of the first "&"-separated part that starts with
     * selectedheatmap, so "a=1&selectedheatmap=run" gives "run". A null query or no match gives
     * null.
     */
    public static String parseSelectedHeatmap(String query) {
        if (query != null) {
            String[] params = query.split("&");
            for (String param : params) {
                if (param.startsWith("selectedheatmap")) {
                    // A matching part without "=" yields indexOf -1, so the whole part is
                    // returned.
                    return param.substring(param.indexOf("=") + 1);
                }
            }
        }
        return null;
    }
}
