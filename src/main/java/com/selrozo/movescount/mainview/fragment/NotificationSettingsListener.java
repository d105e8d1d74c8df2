/*
 * Handles the OK button of the notification-access dialog shown by
 * TrainerWatchStatusFragment.onResume by opening the system notification listener settings through
 * the fragment.
 */
package com.selrozo.movescount.mainview.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.selrozo.movescount.analytics.Analytics;

final class NotificationSettingsListener implements DialogInterface.OnClickListener {

    final TrainerWatchStatusFragment outer;

    NotificationSettingsListener(TrainerWatchStatusFragment trainerWatchStatusFragment) {
        outer = trainerWatchStatusFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // resolveActivity returns null when no installed activity handles the action, and starting
        // such an intent would throw, so that case is recorded as an analytics event instead.
        if(intent.resolveActivity(outer.context.getPackageManager()) != null) {
            outer.startActivity(intent);
        } else {
            Analytics.logEventWithDeviceDetails("Notification Listener Settings Intent Failed");
        }
    }
}
