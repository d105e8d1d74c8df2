/*
 * Analytics event for a failed move load, carrying the caller's reason text.
 */
package com.selrozo.movescount.diagnostics.events;

import com.selrozo.movescount.analytics.Event;

public final class MoveLoadFailed extends Event {

    public MoveLoadFailed(String reason) {
        super("Move load failed");

        put("Reason", reason);
    }

}
