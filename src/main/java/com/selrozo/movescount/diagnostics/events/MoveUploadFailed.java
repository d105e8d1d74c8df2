/*
 * Analytics event for a failed upload of a move to the backend, with response code, response
 * string and reason message.
 */
package com.selrozo.movescount.diagnostics.events;

import com.selrozo.movescount.analytics.Event;
import com.selrozo.movescount.manager.NetworkError;

public final class MoveUploadFailed extends Event {

    public MoveUploadFailed(int code, String message, String reason) {
        super("Move Upload To Backend Failed");
        putInt("ResponseCode", code);
        put("ResponseString", message);
        put("Message", reason);
    }

    public MoveUploadFailed(NetworkError error, String reason) {
        // Reuses the first constructor for the shared properties, then adds Exception, which only
        // this constructor sets; with no throwable it is empty.
        this(error.statusCode, error.responseMessage, reason);
        final String t = (error.throwable != null) ? error.throwable.getMessage() : "";
        put("Exception", t);
    }
}
