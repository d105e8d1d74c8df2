/*
 * Maps a posting package to a category byte. Phone packages are checked first and match by
 * substring, so any name containing one of them matches; status bar id 1 then yields 2 and any
 * other id yields 1. Otherwise an exact match in the lists, checked in the order system -1, dialer
 * 1, telecom 2, messaging 6, gives that category, and anything else gives 0.
 */
package com.selrozo.movescount.suuntoconnectivity.ancs;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NotificationCategorizer {

    public static final List<String> phonePackages = Arrays.asList(
            "com.android.phone",
            "com.google.android.dialer",
            "com.sonymobile.android.dialer"
    );

    public static final List<String> systemPackages = Arrays.asList(
            "com.android.providers.downloads",
            "com.sec.android.providers.downloads",
            "com.android.vending",
            "com.android.systemui",
            "com.sonyericsson.updatecenter",
            "com.wssyncmldm",
            "com.samsung.android.themestore",
            "android"
    );

    public static final List<String> dialerPackages = Arrays.asList(
            "com.android.dialer",
            "com.android.incallui",
            "com.asus.asusincallui",
            "com.samsung.android.incallui"
    );

    public static final List<String> telecomPackages = Arrays.asList(
            "com.android.server.telecom"
    );

    public static final List<String> messagingPackages = Arrays.asList(
            "com.sonyericsson.conversations",
            "com.android.mms",
            "com.htc.sense.mms",
            "com.pantech.app.mms",
            "com.asus.message",
            "com.android.contacts",
            "com.samsung.android.messaging",
            "com.google.android.talk"
    );

    /**
     * Insertion order fixes the order of checks, so a package placed in two lists gets the earlier
     * list's category.
     */
    private static final Map<Byte, List<String>> packagesByCategory = new LinkedHashMap<>();

    static {
        packagesByCategory.put((byte) -1, systemPackages);
        packagesByCategory.put((byte) 1, dialerPackages);
        packagesByCategory.put((byte) 2, telecomPackages);
        packagesByCategory.put((byte) 6, messagingPackages);
    }

    /**
     * Example: (1, "com.android.phone") gives 2, (4, "com.android.phone") gives 1, and (4,
     * "com.android.mms") gives 6.
     */
    public static byte categoryOf(int statusBarNotificationId, String packageName) {
        for (String phone : phonePackages) {
            if (packageName.contains(phone)) {
                return statusBarNotificationId == 1 ? (byte) 2 : (byte) 1;
            }
        }
        for (Map.Entry<Byte, List<String>> entry : packagesByCategory.entrySet()) {
            if (entry.getValue().contains(packageName)) {
                return entry.getKey();
            }
        }
        return 0;
    }
}
