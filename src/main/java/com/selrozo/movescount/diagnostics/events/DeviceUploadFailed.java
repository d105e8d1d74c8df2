/*
 * Analytics event for a failed upload of device data to the backend. It copies the status code,
 * response message and exception text from the given network error.
 */
package com.selrozo.movescount.diagnostics.events;

import com.selrozo.movescount.analytics.Event;
import com.selrozo.movescount.manager.NetworkError;

public final class DeviceUploadFailed extends Event {

    public DeviceUploadFailed(NetworkError error) {
        super("Device Upload To Backend Failed");
        // With no throwable, Exception is set to an empty string instead of being left out.
        final String t = (error.throwable != null) ? error.throwable.getMessage() : "";
        putInt("ResponseCode", error.statusCode);
        put("ResponseString", error.responseMessage);
        put("Exception", t);
    }
}
