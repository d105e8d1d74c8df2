/*
 * Stand-in for the Appboy (Braze) Android SDK (com.appboy), which no registry serves. It records
 * nothing and sends nothing.
 */
package com.appboy;

import android.content.Context;

public class Appboy {

    private static Appboy instance;

    private final AppboyUser currentUser = new AppboyUser();

    private Appboy() {
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public boolean logCustomEvent(String eventName) {
        return true;
    }

    public AppboyUser changeUser(String userId) {
        return currentUser;
    }

    public void registerAppboyPushMessages(String registrationId) {
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }
}
