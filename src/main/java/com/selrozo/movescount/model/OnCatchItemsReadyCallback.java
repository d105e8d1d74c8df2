/*
 * Callback that receives the list of catch items once they are ready.
 */
package com.selrozo.movescount.model;

import java.util.List;

public interface OnCatchItemsReadyCallback {
    public void OnCatchItemsReady(List<CatchItem> catchItems);
}
