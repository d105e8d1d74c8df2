/*
 * Forwards heatmap id changes from a MapIdsSource to the handler's view. A JSON payload is parsed
 * into ids, and a change that carries no data gives the view an empty list.
 */
package com.selrozo.movescount.routes;

import com.selrozo.movescount.manager.MapIdsSource;
import com.selrozo.movescount.util.HeatmapsManifest;

import java.util.ArrayList;

public final class HeatmapChangeListener implements MapIdsSource.Listener {

    final HeatmapRouteHandler handler;

    public HeatmapChangeListener(HeatmapRouteHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onChangedFor(String data) {
        handler.view.onItemsReady(HeatmapsManifest.heatmapIdsFromJson(data));
    }

    @Override
    public void onChanged() {
        handler.view.onItemsReady(new ArrayList());
    }
}
