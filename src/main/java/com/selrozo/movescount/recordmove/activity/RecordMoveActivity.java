/*
 * Hosts the move-recording screens and drives the bound TrackingService from fragment callbacks.
 * onCreate binds the service and places NewMoveFragment. showFragment stacks later screens on it,
 * each on the back stack under its own tag, and a back-stack listener hides the action bar
 * whenever anything is stacked. The callbacks start a move by filling the service's fields and
 * putting the service in the foreground, then switch its recording and paused flags, and finally
 * stop it and open the saved move's details. Only the service connection sets trackingService,
 * which is null before it connects and after it disconnects.
 */
package com.selrozo.movescount.recordmove.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.selrozo.movescount.activity.CustomCameraActivity;
import com.selrozo.movescount.activity.HRBeltPairingInstructionsActivity;
import com.selrozo.movescount.activity.ToolbarActivity;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.mainview.activity.MoveDetailsActivity;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.maps.PolylineData;
import com.selrozo.movescount.model.MetricTypes;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.recordmove.fragment.Ambit3MoveFragment;
import com.selrozo.movescount.recordmove.fragment.FullscreenMapFragment;
import com.selrozo.movescount.recordmove.fragment.NewMoveFragment;
import com.selrozo.movescount.recordmove.fragment.RecordMoveFragment;
import com.selrozo.movescount.recordmove.fragment.RecordMoveSelectionFragment;
import com.selrozo.movescount.service.TrackingService;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.If;

import java.util.HashMap;

import org.joda.time.DateTime;

/**
 * Hosted fragments report user actions through the OnNewMoveListener callbacks below.
 */
public class RecordMoveActivity extends ToolbarActivity implements NewMoveFragment.OnNewMoveListener {
    MoveRepository moveHeaderStorage;
    SettingsStore moveDataStorage;
    /**
     * Set when an activity is selected; cleared when the back stack empties or a finished move is
     * handled. Several callbacks read its activityId, startTime, state and metrics.
     */
    private RecordMoveFragment moveSettingsFragment;
    /**
     * Assigned in onServiceConnected and reset to null in onServiceDisconnected.
     */
    public TrackingService trackingService;
    private NewMoveFragment newMoveFragment;
    private Ambit3MoveFragment ambit3Fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills moveHeaderStorage and moveDataStorage; onRecordingResumed reads moveHeaderStorage
        // later.
        component.inject(this);

        Intent intent = new Intent(this, TrackingService.class);
        // Binding completes asynchronously, so trackingService stays null until onServiceConnected
        // runs, and callbacks arriving earlier find it null.
        bindService(intent, serviceConnection, 1);

        final FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public final void onBackStackChanged() {
                android.support.v7.app.ActionBar actionBar = RecordMoveActivity.this.getDelegate().getSupportActionBar();
                // An empty back stack leaves only NewMoveFragment on screen, so the recording
                // screen reference is dropped and the action bar comes back with its up arrow.
                if (RecordMoveActivity.this.getFragmentManager().getBackStackEntryCount() == 0) {
                    moveSettingsFragment = null;
                    if (actionBar != null) {
                        actionBar.show();
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        return;
                    }
                    return;
                }
                if (actionBar != null) {
                    actionBar.hide();
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(listener);
        // After a recreation the fragment manager restores NewMoveFragment, so it is looked up by
        // tag and reused instead of adding a second copy.
        this.newMoveFragment = (NewMoveFragment)getFragmentManager().findFragmentByTag("NewMoveFragment");
        android.app.FragmentTransaction tr = getFragmentManager().beginTransaction();
        if (newMoveFragment == null) {
            this.newMoveFragment = new NewMoveFragment();
            tr.add(R.id.content_frame, newMoveFragment, "NewMoveFragment");
        } else if (getFragmentManager().getBackStackEntryCount() == 0) {
            // With nothing stacked above it, showing it undoes any hide applied earlier by showFragment.
            tr.show(newMoveFragment);
        }
        tr.commit();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Intent intent = new Intent(this, TrackingService.class);
        // Both calls are needed: stopService ends any started state, and unbindService releases
        // this activity's binding. While the activity is only being recreated, the service is
        // started instead, so that dropping the binding does not end a recording in progress.
        if (isChangingConfigurations()) {
            startService(intent);
        } else {
            stopService(intent);
        }

        unbindService(serviceConnection);
    }

    private void showFragment(Fragment fragment, String tag) {

        FragmentManager fragmentManager = getFragmentManager();
        Fragment foundFragment = fragmentManager.findFragmentByTag(tag);

        // Does nothing when a fragment with this tag is already present, so repeated requests do
        // not stack duplicate screens.
        if (foundFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Adding to the back stack under the tag lets the back button remove this screen and
            // return to the one beneath it.
            transaction.add(R.id.content_frame, fragment, tag).addToBackStack(tag);
            // Hidden only by the first screen stacked on it, so going back from a later one does
            // not show it under the recording.
            if (newMoveFragment != null && !newMoveFragment.isHidden()) {
                transaction.hide(newMoveFragment);
            }
            transaction.commit();
        }
    }

    @Override
    public final void onActivitySelected(String activityId) {
        // The reference is kept so that later callbacks can reach this recording screen.
        moveSettingsFragment = RecordMoveFragment.newInstance(activityId);
        showFragment(moveSettingsFragment, "RecordMoveFragment");
    }

    @Override
    public final void onSecondScreenSelected() {
        ambit3Fragment = Ambit3MoveFragment.newInstance();
        showFragment(ambit3Fragment, "Ambit3MoveFragment");
    }

    @Override
    public final void onHrBeltSetupRequested() {
        Intent intent = new Intent(this, HRBeltPairingInstructionsActivity.class);
        intent.putExtra("callingFromRecord", true);
        startActivity(intent);
    }


    @Override
    public final void onMoveStarted(DateTime localStartTime, String activityID) {
        // Used below as the notification's content intent, so tapping the ongoing notification
        // opens this activity.
        Intent intent = new Intent(this, RecordMoveActivity.class);

        // Nothing starts while the service is not yet bound.
        if (trackingService != null) {
            final TrackingService service = trackingService;
            // A missing activity or start time is reported to analytics, and no tracking starts.
            if (activityID == null || localStartTime == null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Error", String.format(
                        "Invalid parameters: activityID=%s localStartTime%s",
                        activityID,
                        localStartTime == null ? "null" : localStartTime.toString()
                ));
                Analytics.logEventWithParams("Move Tracking Start Failed", params);
                return;
            }

            MoveHeader header = new MoveHeader();
            // Integer.valueOf throws NumberFormatException for a non-numeric activityID.
            header.ActivityID = Integer.valueOf(activityID);
            header.LocalStartTime = localStartTime;
            header.mIsCompleted = false;

            new StringBuilder("XXX startTracking: Storing move, LocalStartTime: ").append(header.LocalStartTime.toString()).append(", ActivityID: ").append(header.ActivityID);

            final HeartRateManager manager = service.trackingManager;
            // A directly connected belt whose link is gone is connected again. The connection
            // attempt is posted to the main looper, so it runs on the main thread after this
            // method returns.
            if (!manager.isConnected() && manager.storage.getHrBeltMode() == SettingsStore.HeartRateBeltMode.Direct
                    && If.notEmpty(manager.getMacAddress())) {
                final String deviceAddress = manager.getMacAddress();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        manager.connectGatt(deviceAddress);
                    }
                });
            }
            // The service.new form creates the inner-class instance bound to this service object.
            service.activeMove = service.new ActiveMove(header);
            service.activeMove.recording = true;
            service.mapRoute = new PolylineData();
            // activeMove, recording and mapRoute are written before start(). Java makes writes
            // made before start() visible to the started thread; setting them afterwards would
            // lose that guarantee.
            service.sampleTimer = new Thread(new TrackingService.SamplingLoop(service));
            service.sampleTimer.start();

            PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
            // Ongoing, so the user cannot swipe it away; its small icon follows the selected
            // activity.
            Notification notification = new Notification.Builder(service.getApplicationContext())
                    .setContentTitle(service.getText(R.string.notification_tracking_move_title))
                    .setContentText(service.getText(R.string.notification_tracking_move_text))
                    .setSmallIcon(service.activityHelper.getActivityIconResourceId(activityID, ActivityHelper.ActivityIconStyle.NORMAL))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .build();

            // The confirm path in onBackPressed removes this foreground state and its notification
            // with stopForeground(true).
            service.startForeground(21122112, notification);
        }
    }
        

    @Override
    public final void onRecordingStarted() {
        if (trackingService != null) {
            TrackingService service = trackingService;
            if (If.notNull(service.activeMove)) {
                service.activeMove.recording = false;
            }
            service.paused = true;
        }
    }

    @Override
    public final void onRecordingPaused() {
        if (trackingService != null) {
            TrackingService service = trackingService;
            if (If.notNull(service.activeMove)) {
                service.activeMove.recording = true;
                service.paused = false;
            }
        }

    }

    @Override
    public final void onRecordingResumed() {

        // stopTracking returns the storage id of the move. When that id is empty or has no stored
        // header, the activity stays open and unwinds to NewMoveFragment instead.
        StorageId id = trackingService.stopTracking();
        if (If.notEmpty(id.value)) {
            MoveHeader header = moveHeaderStorage.getHeader(id);
            if (header != null) {
                moveSettingsFragment = null;
                if (header != null) {
                    Intent intent = new Intent(this, MoveDetailsActivity.class);
                    // The details screen gets the stored header's id as text, with addPhotos set
                    // to true.
                    intent.putExtra("localId", header.getId().toString());
                    intent.putExtra("addPhotos", true);
                    startActivity(intent);
                    // Finishing removes this screen, so going back from the details does not
                    // return to the ended recording.
                    finish();
                }
                return;
            }
        }
        popAllBackStackEntries();
        moveSettingsFragment = null;
    }

    /**
     * Apart from the location check, both methods only maintain trackingService.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            trackingService = ((TrackingService.TrackingBinder)iBinder).getService();
            TrackingService service = trackingService;
            boolean isGPSEnabled = service.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = service.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // The prompt appears unless both GPS and network providers are enabled, so one
            // disabled provider is enough to show it.
            if (!(isGPSEnabled && isNetworkEnabled)) {
                // The dialog cannot be cancelled, so the user must choose. Yes opens the system
                // location settings; No just closes the dialog.
                new AlertDialog.Builder(RecordMoveActivity.this).setMessage(getResources().getString(R.string.dialog_location_settings)).setCancelable(false).setPositiveButton(getResources().getString(R.string.alert_button_yes_text), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 1);
                    }
                }).setNegativeButton(getResources().getString(R.string.alert_button_no_text), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // After this, the null guards in the callbacks skip the service work.
            trackingService = null;
        }
    };

    @Override
    public final void onMetricValueSelected(final int metricType, final MetricTypes.MetricType metricType1, final String activityId) {
        // The selection screen gets the activity, the slot number and the current metric, and it
        // is stacked above the recording screen.
        showFragment(RecordMoveSelectionFragment.newInstance(activityId, metricType, metricType1), "RecordMoveSelectionFragment");
    }

    @Override
    public final void onMetricSelected(int metricType, MetricTypes.MetricType metricType1) {
        // Slot 1 sets the top right metric and slot 2 the top left. Any other number sets the
        // center metric, which is also copied into metricPageState when one exists. The same
        // mapping is applied to each recording fragment that is present, so both can be updated.
        if (moveSettingsFragment != null) {
            RecordMoveFragment fragment = moveSettingsFragment;
            switch (metricType) {
                case 1:
                    fragment.topRightMetric = metricType1;
                    break;
                case 2:
                    fragment.topLeftMetric = metricType1;
                    break;
                default:
                    fragment.centerMetric = metricType1;
                    if (fragment.metricPageState != null) {
                        fragment.metricPageState.metricType = metricType1;
                        break;
                    }
                    break;
            }
        }
        if (ambit3Fragment != null) {
            Ambit3MoveFragment fragment = ambit3Fragment;
            switch (metricType) {
                case 1:
                    fragment.topRightMetric = metricType1;
                    break;
                case 2:
                    fragment.topLeftMetric = metricType1;
                    break;
                default:
                    fragment.centerMetric = metricType1;
                    if (fragment.metricPageState != null) {
                        fragment.metricPageState.metricType = metricType1;
                        break;
                    }
                    break;
            }
        }
    }

    @Override
    public final void onRecordingStopped() {
        if (moveSettingsFragment != null) {
            String activityId = moveSettingsFragment.activityId;
            // The full screen map goes on the back stack, so back returns to the recording screen
            // under it.
            showFragment(FullscreenMapFragment.newInstance(), "RecordMoveFSMapFragment");
        }
        if (ambit3Fragment != null) {
            showFragment(FullscreenMapFragment.newInstance(), "RecordMoveFSMapFragment");
        }
    }


    @Override
    public final void onCameraPreviewClicked() {

        // The classic recording screen takes precedence when both are set. The second screen
        // passes the fixed activityId "secondscreen". Either way the camera receives the
        // fragment's start time.
        if (moveSettingsFragment != null || ambit3Fragment != null) {
            if (moveSettingsFragment != null) {
                Intent intent = new Intent(this, CustomCameraActivity.class);
                intent.putExtra("activityId", moveSettingsFragment.activityId);
                intent.putExtra("localStartTime", moveSettingsFragment.startTime);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, CustomCameraActivity.class);
                intent.putExtra("activityId", "secondscreen");
                intent.putExtra("localStartTime", ambit3Fragment.startTime);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when the settings fragment is the single back-stack entry and
        // it is started or paused.
        boolean recording = (moveSettingsFragment != null && getFragmentManager().getBackStackEntryCount() == 1) && (moveSettingsFragment.state == RecordMoveFragment.STATE_STARTED || moveSettingsFragment.state == RecordMoveFragment.STATE_PAUSED);

        if (recording) {
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_cancel_move_title).setMessage(R.string.dialog_cancel_move).setPositiveButton(R.string.alert_button_yes_text, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // trackingService is read when Yes is clicked, not when the dialog was built.
                    TrackingService service = trackingService;
                    // Passing true also removes the ongoing notification posted in onMoveStarted.
                    service.stopForeground(true);
                    if (If.notNull(service.activeMove)) {
                        service.activeMove.recording = false;
                    }
                    service.reset();
                    // Calling RecordMoveActivity.super skips this override, so the dialog does not
                    // appear again and the normal back handling runs.
                    RecordMoveActivity.super.onBackPressed();
                }
            }).setNegativeButton(R.string.alert_button_no_text, null).show();
        } else {
            super.onBackPressed();
        }
    }

    private void popAllBackStackEntries() {
        try {
            FragmentManager fm = getFragmentManager();
            // popBackStack only queues a pop. The count read on each pass therefore does not fall
            // inside the loop, and one pop is queued for each entry present at the start.
            for (int i=0; i<fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
        } catch (IllegalStateException e) {
            // The back stack cannot be popped once the state has been saved
        }
    }

}
