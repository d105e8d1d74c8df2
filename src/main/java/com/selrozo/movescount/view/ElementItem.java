package com.selrozo.movescount.view;

/**
 * Only selected can change, and it starts false; id, description and label are fixed at
 * construction.
 */
public final class ElementItem {

    public final String id;
    public final String description;
    public final String label;

    public boolean selected;

    public ElementItem(String id, String description, String label) {
        this.id = id;
        this.description = description;
        this.label = label;
        this.selected = false;
    }

}
