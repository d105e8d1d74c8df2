/*
 * Stand-in for HockeySDK's CrashManager: the crash-report service it uploads to can't be had, so
 * registering reports nothing and sends nothing.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    public static void register(Context context, String appIdentifier) {
    }
}
