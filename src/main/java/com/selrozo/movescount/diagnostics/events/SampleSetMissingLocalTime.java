/*
 * Analytics event that captures a whole move sample set as JSON when its local time is missing, so
 * the bad record can be inspected later.
 */
package com.selrozo.movescount.diagnostics.events;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selrozo.movescount.analytics.Event;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.util.json.ISO8601DateTypeAdapter;

import org.joda.time.DateTime;

public final class SampleSetMissingLocalTime extends Event {

    public SampleSetMissingLocalTime(MoveSampleSet sampleSet) {
        super("SampleSet Missing LocalTime");
        // The ISO 8601 adapter controls how DateTime fields are written in the JSON string.
        final Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new ISO8601DateTypeAdapter()).create();
        String stringified;
        try {
            stringified = gson.toJson(sampleSet);
        } catch (Exception ex) {
            stringified = "To json conversion failed: " + ex.getMessage();
        }
        put("SampleSetString", stringified);
    }

}
