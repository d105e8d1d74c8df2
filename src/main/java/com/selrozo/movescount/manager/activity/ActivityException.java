/*
 * Unchecked exception carrying a message for failed watch activity reads.
 */
package com.selrozo.movescount.manager.activity;

public final class ActivityException extends RuntimeException {
    public ActivityException(String message) {
        super(message);
    }
}
