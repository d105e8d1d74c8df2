/*
 * Checks whether this app is enabled to read notifications and, if not, sends the user to the
 * system notification listener settings. onResume runs the check each time the screen comes to the
 * front. On the first pass it shows a non-cancelable dialog whose OK button opens the settings and
 * sets a static flag. When the user returns still not enabled, the flag makes the activity reset
 * it and finish. isNotificationListener parses the secure setting that lists the enabled
 * listeners.
 */
package com.selrozo.movescount.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.mainview.activity.WatchActivity;
import com.selrozo.movescount.util.NotificationSettingsStorage;

public class NotificationSettingsActivity extends BaseActivity {
    NotificationSettingsStorage notificationSettingsStorage;

    @Override
    protected final void inject(AppComponent2 appComponent2) {
        appComponent2.inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        showProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleResource(R.string.notification_settings);

        String packageName = this.getPackageName();
        if (!isNotificationListener(packageName)) {
            // The flag is set only after the settings screen was launched, so this branch means
            // the user came back without enabling access. Resetting it lets a later visit show the
            // dialog again.
            if (returnedFromSettings) {
                returnedFromSettings = false;
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.dialog_enable_notifications_message);
                // Not cancelable, so only the OK button closes the dialog.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.alert_button_ok_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                final Intent intent = new Intent(
                                        Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                // Starts the settings screen only when some activity can handle
                                // the intent. Otherwise the failure is logged, the flag stays
                                // false, and the dialog just closes while the activity stays open.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                    NotificationSettingsActivity.returnedFromSettings = true;
                                } else {
                                    // TODO: what to do here? How do we know if we have notifications enabled if
                                    // Android settings can not be displayed anywhere?
                                    Analytics.logEventWithDeviceDetails("" +
                                            "Notification Listener Settings Intent Failed");
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        // Runs on every resume, whatever the result of the check above.
        WatchActivity.requestOpenSettings();
    }


    /**
     * @return true if this app is a notification listener
     */
    private boolean isNotificationListener(String pkgName) {
        // The setting holds flattened component names joined by colons, for example
        // "pkg.one/pkg.one.Listener:pkg.two/.Svc". Each name is unflattened and its package
        // compared with pkgName.
        String enabledPackages = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");

        // check to see if the enabledNotificationListeners String contains our package name
        if (enabledPackages == null) {
            // A null value means the setting could not be read, and that is logged. An empty value
            // means no listeners are enabled.
            Analytics.logEventWithDeviceDetails("Notification Listener Settings Query Failed");
            return false;
        }
        if (TextUtils.isEmpty(enabledPackages)) {
            return false;
        }

        final String[] componentNames = enabledPackages.split(":");
        for (String componentName : componentNames) {
            final ComponentName cn = ComponentName.unflattenFromString(componentName);
            // Entries that do not parse as a component name are skipped.
            if (cn != null) {
                if (TextUtils.equals(pkgName, cn.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    // Set once the notification listener settings have been opened from the dialog
    static boolean returnedFromSettings = false;
}
