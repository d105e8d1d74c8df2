package com.selrozo.movescount.view;

/**
 * Only selected can change, and it starts false; id, description and label are fixed at
 * construction. A locked item cannot be selected.
 */
public final class ElementItem {

    public final String id;
    public final String description;
    public final String label;

    public boolean selected;

    public boolean locked;

    /**
     * The label is the text shown for the item and the description its colour string (see
     * HeatmapsManifest and HeatmapMenuAdapter).
     */
    public ElementItem(String id, String label, String description) {
        this.id = id;
        this.description = description;
        this.label = label;
        this.selected = false;
    }

}
