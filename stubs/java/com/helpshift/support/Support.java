/*
 * Stand-in for the Helpshift support SDK (com.helpshift.support.Support), whose version with this
 * API no registry serves. It shows no help desk: the FAQ call does nothing.
 */
package com.helpshift.support;

import android.app.Activity;

import java.util.Map;

public final class Support {

    /**
     * Values of the "enableContactUs" option: when the FAQ screens offer to contact support.
     */
    public enum EnableContactUs {
        NEVER
    }

    private Support() {
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
    }
}
