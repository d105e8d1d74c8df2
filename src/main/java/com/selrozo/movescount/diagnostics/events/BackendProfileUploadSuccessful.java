/*
 * Analytics event for a successful upload of the user profile to the backend. It carries only its
 * event name and no properties.
 */
package com.selrozo.movescount.diagnostics.events;

import com.selrozo.movescount.analytics.Event;

public final class BackendProfileUploadSuccessful extends Event {

    public BackendProfileUploadSuccessful() {
        super("Backend User Profile Upload Successful");
    }

}
