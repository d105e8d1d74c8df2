/*
 * Backs a profile settings footer: it shows a dialog that asks whether to send logs, and it builds
 * the app name with its version for display. A view binding fills versionTextView and
 * appNameString and routes taps on the send-logs view to showSendLogsDialog. The owner must assign
 * context before either method runs. When the user confirms, the controller reads the current
 * watch and sensor states from the SyncManager. It then either fails at once or runs a
 * SendLogsCallable on a computation thread, and it cancels the progress toast in both cases.
 */
package com.selrozo.movescount.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.manager.connect.SendLogsCallable;
import com.selrozo.movescount.manager.connect.SyncManager;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connection.SensorState;

import rx.Single;
import rx.schedulers.Schedulers;

public class EditProfileFooterController {

    /**
     * Holds the binding returned when views are bound, so the owner can release them later.
     */
    public Unbinder unbinder;
    private static final String TAG = EditProfileFooterController.class.getSimpleName();
    private final SyncManager logManager;

    @BindView(R.id.preferences_version)
    public TextView versionTextView;

    /**
     * The constructor does not set this. It must be assigned before showSendLogsDialog or
     * getVersionedAppName, because both dereference it.
     */
    public Context context;

    @BindString(R.string.app_name)
    String appNameString;

    public EditProfileFooterController(SyncManager logManager) {
        this.logManager = logManager;
    }

    /**
     * The bare annotation names no id; the view binding attaches this method to the
     * preferences_send_logs view.
     */
    @OnClick
    void showSendLogsDialog() {
        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.support_send_logs_title);
        alertDialogBuilder.setMessage(R.string.support_send_logs_text);
        alertDialogBuilder.setPositiveButton(R.string.support_send_logs_title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Declared final so both subscriber callbacks can cancel it once the send finishes
                // or fails.
                final Toast toast = Toast.makeText(context, R.string.watch_sending_logs, Toast.LENGTH_LONG);
                toast.show();

                // The states are read once, when the button is pressed, so a change after this
                // point does not alter which branch is chosen.
                WatchState watchState = logManager.watchState.getState();
                SensorState sensorState = logManager.sensorManager.getState();
                // Logs are only sent when neither the watch nor the sensor is busy.
                (watchState.isBusy()
                        ? Single.error(new IllegalStateException("Watch is busy, unable to send logs. Current task = "
                                + watchState.currentTask + ", device busy = " + watchState.deviceBusy))
                        : sensorState.isTaskActive()
                        ? Single.error(new IllegalStateException("Sensor is busy, unable to send logs. Current task = "
                                + sensorState.currentTask))
                        : Single.fromCallable(new SendLogsCallable(logManager)))
                        .subscribeOn(Schedulers.computation()).subscribe(new rx.functions.Action1() {
                    // Success callback: it only dismisses the toast and ignores the result.
                    @Override
                    public void call(Object o) {
                        toast.cancel();
                    }
                }, new rx.functions.Action1() {
                    // Error callback: it dismisses the toast; the busy IllegalStateException or
                    // any failure of the callable is not reported in any other way.
                    @Override
                    public void call(Object o) {
                        toast.cancel();
                    }
                });
            }
        });
        // Cancel only closes the dialog.
        alertDialogBuilder.setNegativeButton(R.string.alert_button_cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Example: with app_name "App", versionName "2.1" and versionCode 40, the result is "App 2.1
     * (40)".
     */
    public final String getVersionedAppName() {
        String appName = appNameString;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appName = appName + " " + packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
        }

        // If the package lookup throws NameNotFoundException, the plain appNameString is returned
        // unchanged.
        return appName;
    }
}
