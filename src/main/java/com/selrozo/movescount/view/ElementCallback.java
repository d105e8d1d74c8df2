/*
 * Receives a title string and a list of ElementItem entries through separate calls.
 */
package com.selrozo.movescount.view;

import java.util.List;

public interface ElementCallback {
    void onTitleReady(String title);
    void onItemsReady(List<ElementItem> elements);
}
