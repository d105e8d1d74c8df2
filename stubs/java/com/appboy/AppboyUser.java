/*
 * Stand-in for the Appboy (Braze) Android SDK (com.appboy), which no registry serves: the current
 * user whose custom attributes are set. It records nothing and sends nothing.
 */
package com.appboy;

public class AppboyUser {

    AppboyUser() {
    }

    public boolean setCustomUserAttribute(String key, String value) {
        return true;
    }
}
