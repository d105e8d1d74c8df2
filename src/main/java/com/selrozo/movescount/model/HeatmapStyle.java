/*
 * Pairs a heatmap style id with its style JSON text, both kept as plain public strings set in the
 * constructor.
 */
package com.selrozo.movescount.model;

public class HeatmapStyle {
    //-----------------------------------------------------------------------------------------------------------------
    // DATA MEMBERS
    //-----------------------------------------------------------------------------------------------------------------
    public String mStyleId;
    public String mStyleJson;

    public HeatmapStyle(String styleId, String jsonStyle) {
        mStyleId = styleId;
        mStyleJson = jsonStyle;
    }
}
