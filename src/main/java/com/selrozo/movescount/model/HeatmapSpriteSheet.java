/*
 * Holds one sprite sheet as a single public string, set once through the constructor.
 */
package com.selrozo.movescount.model;

public class HeatmapSpriteSheet {
    //-----------------------------------------------------------------------------------------------------------------
    // DATA MEMBERS
    //-----------------------------------------------------------------------------------------------------------------
    public String mSpriteSheet;

    public HeatmapSpriteSheet(String spriteSheet) {
        mSpriteSheet = spriteSheet;
    }
}
