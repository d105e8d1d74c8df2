/*
 * Analytics event reporting an invalid rule id, with the id stored as its RuleID property.
 */
package com.selrozo.movescount.diagnostics.events;

import com.selrozo.movescount.analytics.Event;

public final class InvalidRuleIdError extends Event {

    public InvalidRuleIdError(Integer rulesId) {
        super("Invalid rule id");
        // A null id is recorded as the text "null", so RuleID is never missing.
        if (rulesId != null) {
            put("RuleID", rulesId.toString());
        } else {
            put("RuleID", "null");
        }
    }
}
