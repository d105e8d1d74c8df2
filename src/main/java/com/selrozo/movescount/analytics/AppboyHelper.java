package com.selrozo.movescount.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * The constructor fills public static fields. The static methods use appContext, so an instance
 * must be built before they are called.
 */
public final class AppboyHelper {
    public static Context appContext;
    public static SharedPreferences prefs;


    public AppboyHelper(@NonNull final Context appContext,
                        @NonNull final SharedPreferences prefs) {
        AppboyHelper.appContext = appContext;
        AppboyHelper.prefs = prefs;
    }

    /**
     * Log an event to Appboy.
     *
     * @param eventName Event name.
     */
    public static void logAppboyEvent(@NonNull final String eventName) {
        com.appboy.Appboy.getInstance(appContext).logCustomEvent(eventName);
    }

    /**
     * Add a string user attribute.
     *
     * @param attrName  Attribute name.
     * @param attrValue Attribute value.
     */
    @SuppressWarnings("WeakerAccess")
    public static void setAppboyAttribute(@NonNull final String attrName,
                                          @NonNull final String attrValue) {
        com.appboy.Appboy.getInstance(appContext).getCurrentUser()
                .setCustomUserAttribute(attrName, attrValue);
    }

}
