/*
 * Keeps an enabled flag for each package through the ContentResolver. A single row is addressed by
 * appending the package name to PACKAGES_URI, and the whole table by PACKAGES_URI itself. Lookups
 * treat a null cursor or a missing row as "not stored", so notificationAllowed answers false and
 * addPackage inserts. setEnabled updates first and inserts only when no row matched, so
 * enablePackage and disablePackage work whether or not the package was added before.
 */
package com.selrozo.movescount.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.selrozo.movescount.suuntoconnectivity.notification.NotificationSettingsContract.PackagesTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-app switches for forwarding phone notifications to the watch, kept by
 * NotificationSettingsProvider. Calls and text messages are stored under the pseudo-packages
 * "call.incoming", "call.missed" and "text.message".
 */
public class NotificationSettingsStorage {

    /**
     * These names are stored as rows like any app package, so enablePackage and disablePackage
     * switch them too.
     */
    static final String PACKAGE_INCOMING_CALL = "call.incoming";
    static final String PACKAGE_MISSED_CALL = "call.missed";
    static final String PACKAGE_TEXT_MESSAGE = "text.message";

    /**
     * Nothing is cached, so each call makes a fresh query or write against the provider.
     */
    private final ContentResolver contentResolver;

    public NotificationSettingsStorage(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    /** Every stored package name, in the order they were stored. */
    public List<String> knownPackages() {
        List<String> packages = new ArrayList<>();
        // The single projected column is read back at index 0.
        Cursor cursor = contentResolver.query(PackagesTable.PACKAGES_URI,
                new String[]{PackagesTable.COLUMN_NAME}, null, null, PackagesTable._ID);
        // A null cursor yields an empty list rather than an error.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    packages.add(cursor.getString(0));
                }
            } finally {
                // Closing in finally releases the cursor even if getString throws.
                cursor.close();
            }
        }
        return packages;
    }

    /** Stores a package not seen before, switched off, so it shows up in the settings list. */
    public void addPackage(String packageName) {
        Cursor cursor = contentResolver.query(packageUri(packageName),
                new String[]{PackagesTable.COLUMN_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The finally block still closes the cursor on this early return. Calling
                    // addPackage("x") twice inserts only once.
                    return;
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(PackagesTable.COLUMN_NAME, packageName);
        // A new package starts with the value 0, which notificationAllowed reads as off.
        values.put(PackagesTable.COLUMN_ENABLED, 0);
        contentResolver.insert(PackagesTable.PACKAGES_URI, values);
    }

    /** Whether notifications of the package go to the watch; false for a package not stored. */
    public boolean notificationAllowed(String packageName) {
        Cursor cursor = contentResolver.query(packageUri(packageName),
                new String[]{PackagesTable.COLUMN_ENABLED}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Any non-zero value counts as enabled, not only 1.
                    return cursor.getInt(0) != 0;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    public void enablePackage(String packageName) {
        setEnabled(packageName, true);
    }

    public void disablePackage(String packageName) {
        setEnabled(packageName, false);
    }

    public boolean incomingCallNotificationsEnabled() {
        return notificationAllowed(PACKAGE_INCOMING_CALL);
    }

    public boolean missedCallNotificationsEnabled() {
        return notificationAllowed(PACKAGE_MISSED_CALL);
    }

    public boolean smsNotificationsEnabled() {
        return notificationAllowed(PACKAGE_TEXT_MESSAGE);
    }

    private void setEnabled(String packageName, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put(PackagesTable.COLUMN_ENABLED, enabled ? 1 : 0);
        // An update count of 0 means no row existed. The name is then added to values that already
        // hold the flag, so setEnabled("a", true) inserts the row name=a, enabled=1.
        if (contentResolver.update(packageUri(packageName), values, null, null) == 0) {
            values.put(PackagesTable.COLUMN_NAME, packageName);
            contentResolver.insert(PackagesTable.PACKAGES_URI, values);
        }
    }

    private static Uri packageUri(String packageName) {
        // The package name becomes the last path segment, which addresses that package's row for
        // query and update.
        return Uri.withAppendedPath(PackagesTable.PACKAGES_URI, packageName);
    }
}
