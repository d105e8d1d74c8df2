/*
 * Abstract listener with four methods, each handed one string named json; subclasses must
 * implement all four.
 */
package com.selrozo.movescount.view;

public abstract class GraphCallbacks {
    public abstract void onElementNameReady(String json);
    public abstract void onInitComplete(String json);
    public abstract void onUpdateReady(String json);
    public abstract void onGraphReady(String json);
}
