/*
 * Handles the OK button of the dialog asking for notification access: opens the system
 * notification listener settings through the owning fragment, or records an analytics event when
 * no activity resolves that intent.
 */
package com.selrozo.movescount.mainview.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.selrozo.movescount.analytics.Analytics;

final class NotificationSettingsClickListener implements DialogInterface.OnClickListener {
    final DeviceStatusFragment fragment;

    NotificationSettingsClickListener(DeviceStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        if (intent.resolveActivity(fragment.context.getPackageManager()) != null) {
            fragment.startActivity(intent);
        } else {
            Analytics.logEventWithDeviceDetails("Notification Listener Settings Intent Failed");
        }
    }
}
