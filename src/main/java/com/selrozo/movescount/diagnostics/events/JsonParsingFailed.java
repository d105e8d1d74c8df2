/*
 * Analytics event for a JSON parsing failure, tagged with a caller-supplied category and message.
 */
package com.selrozo.movescount.diagnostics.events;

import com.selrozo.movescount.analytics.Event;

public final class JsonParsingFailed extends Event {

    public JsonParsingFailed(String category, String message) {
        super("Json Parsing Failed");

        put("Category", category);
        put("Message", message);
    }

}
