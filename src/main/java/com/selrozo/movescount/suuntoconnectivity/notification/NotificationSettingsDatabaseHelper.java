/*
 * Creates and seeds the SQLite database behind the notification settings provider. On first
 * creation it builds the packages table and reads a JSON list of package names from an asset. It
 * keeps only names of installed apps that have a launcher activity, adds three fixed event names,
 * and inserts each one as enabled. An upgrade drops the table and runs the same creation, so
 * stored enabled flags are lost and the list is rebuilt from the apps installed at that moment.
 */
package com.selrozo.movescount.suuntoconnectivity.notification;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrozo.movescount.util.FileUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* package */ class NotificationSettingsDatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    static private final String TAG = NotificationSettingsDatabaseHelper.class.getSimpleName();


    public NotificationSettingsDatabaseHelper(Context context) {
        // Database version 1; raising this number makes onUpgrade run, which wipes and reseeds the
        // table.
        super(context, "notifsettings.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // packages table
        final String packagesTableSql = "CREATE TABLE " + NotificationSettingsContract.PackagesTable.PACKAGES_URI.getLastPathSegment() + " ("
                + NotificationSettingsContract.PackagesTable._ID + "          INTEGER  PRIMARY KEY AUTOINCREMENT, \n"
                + NotificationSettingsContract.PackagesTable.COLUMN_NAME + "         TEXT UNIQUE, \n"
                + NotificationSettingsContract.PackagesTable.COLUMN_ENABLED + "      INTEGER DEFAULT 0 \n"
                + ")";
        // The name column is UNIQUE, so a second insert with the same name is rejected, and
        // enabled is 0 when a row is inserted without it.
        db.execSQL(packagesTableSql);

        // populate packages
        String json;
        // If the asset loader throws UnsupportedOperationException, creation ends here with an
        // empty table, and even the three fixed event names are not inserted.
        try {
            json = FileUtils.loadJSONFromAsset(context, "raw/notification_categories.json");
        } catch (UnsupportedOperationException e) {
            return;
        }

        Set<String> installedPackages = new HashSet<>();
        final PackageManager pm = context.getPackageManager();
        long t = System.currentTimeMillis();
        // Collects the package of every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER;
        // only these names are kept from the JSON list.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(mainIntent, 0)) {
            installedPackages.add(resolveInfo.activityInfo.packageName);
        }
        t = System.currentTimeMillis() - t;
        String.format("getInstalledPackages %d ms", t);

        Set<String> packages = new HashSet<>();

        // The JSON must be an object with a PACKAGES array of strings. A parse error keeps the
        // names collected before it, and the fixed names are still added below.
        if (json != null) {
            try {
                JSONObject javascript = new JSONObject(json);
                JSONArray packagesJson = javascript.getJSONArray("PACKAGES");
                for (int i = 0; i < packagesJson.length(); i++) {
                    String pack = packagesJson.getString(i);
                    if (installedPackages.contains(pack)) {
                        packages.add(pack);
                    }
                }
            } catch (JSONException e) {
                //noop
            }
        }

        // add hard coded values
        packages.add("call.missed");
        // These names are event keys rather than app packages; they go in whenever the asset
        // loaded, and the set drops any duplicate from the JSON.
        packages.add("call.incoming");
        packages.add("text.message");

        // Every seeded row starts enabled, with enabled set to 1.
        for (String pack : packages) {
            ContentValues values = new ContentValues();
            values.put(NotificationSettingsContract.PackagesTable.COLUMN_NAME, pack);
            values.put(NotificationSettingsContract.PackagesTable.COLUMN_ENABLED, 1);
            db.insert(NotificationSettingsContract.PackagesTable.PACKAGES_URI.getLastPathSegment(), null, values);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // upgrade just drops the table and recreates it
        db.execSQL("DROP TABLE IF EXISTS " + NotificationSettingsContract.PackagesTable.PACKAGES_URI.getLastPathSegment());

        // Reseeding through onCreate means a version bump discards every enabled flag the user
        // changed.
        onCreate(db);
    }
}
