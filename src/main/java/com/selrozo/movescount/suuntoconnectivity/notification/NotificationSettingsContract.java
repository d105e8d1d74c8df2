/*
 * Holds the content URI, table path and column names shared by the notification settings provider
 * and its database helper. The last segment of PACKAGES_URI, "packages", is also used as the SQL
 * table name.
 */
package com.selrozo.movescount.suuntoconnectivity.notification;

import android.net.Uri;
import android.provider.BaseColumns;

public final class NotificationSettingsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.selrozo.movescount.suuntoconnectivity.notification.notificationsettings");

    public static final class PackagesTable implements BaseColumns {

        public static final Uri PACKAGES_URI = Uri.withAppendedPath(CONTENT_URI, "packages");

        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_ENABLED = "enabled";

        /**
         * Columns for callers that want every column: the row id, the package or event name, and
         * its enabled flag.
         */
        public static final String[] DEFAULT_PROJECTION = new String[] {
                _ID,
                COLUMN_NAME,
                COLUMN_ENABLED,
        };
    }


}
