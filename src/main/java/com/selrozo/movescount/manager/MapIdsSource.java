package com.selrozo.movescount.manager;

/**
 * Source of the heatmap ids. onChangedFor carries the response text, and onChanged reports that
 * none came.
 */
public interface MapIdsSource {

    void addListener(Listener listener);

    public interface Listener {

        void onChanged();

        void onChangedFor(String response);

    }
}
