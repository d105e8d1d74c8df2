/*
 * Shows the state of the current watch (busy, disconnected, connecting or pairing, syncing,
 * sending logs, a failed sync, or connected) and the buttons that fit each state. onCreateView
 * injects dependencies from the host activity and subscribes to WatchStateStore. Relevant changes
 * arrive on the main thread at updateStatus, which rebuilds the whole view from the new state.
 * refreshStatus replays the current state so the view can be redrawn on demand: after layout, on
 * resume and on button clicks. onResume either prompts once for notification access or reconnects
 * a paired but disconnected watch. The firstSync flag switches a details mode on top of the normal
 * display that shows the watch name, serial number and firmware.
 */
package com.selrozo.movescount.mainview.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.ProgressController;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.mainview.activity.TrainerWatchSettingsActivity;
import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;
import com.selrozo.movescount.util.If;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;

public class TrainerWatchStatusFragment extends Fragment {

    public static final String TAG = TrainerWatchStatusFragment.class.getSimpleName();
    private ImageView statusImage;
    private ImageView statusInnerImage;
    private TextView statusText;
    private TextView statusSubText;
    private Button detailsButton;
    private Button doneButton;
    private Button watchSettingsButton;
    private Button watchInstructionsButton;
    /**
     * The injected fields below are filled during onCreateView. TrainerWatchStatusFragmentInjector
     * assigns them directly, so they must stay package-visible. updateStatus later overwrites
     * context with the hosting activity.
     */
    @Inject
    Context context;
    @Inject
    WatchStateStore watchStateStore;
    @Inject
    DeviceConnector watchConnector;
    @Inject
    SelrozoDeviceServiceWrapper deviceService;
    @Inject
    WatchList watchList;
    @Inject
    BluetoothPairingManager pairingManager;
    @Inject
    SettingsStore settingsStore;

    @Inject
    DeviceCapabilityFactory capabilityFactory;

    /**
     * When true, updateStatus shows details mode: a Done button plus serial and firmware text. The
     * Details button sets it. Done, onCreateView, and a missing current watch clear it.
     */
    private boolean firstSync;


    private ProgressBar syncProgressBar;
    private ProgressController syncProgressController;

    /**
     * This is the watch used for Details visibility and the details text. setCurrentWatch sets it,
     * and it is refreshed from watchList whenever the connected view is drawn. Null hides the
     * Details button.
     */
    private WatchDevice currentWatch;
    /**
     * Created in onCreateView and released in onDestroy.
     */
    private Subscription subscription;

    /**
     * Stores the watch without redrawing; it takes effect on the next updateStatus.
     */
    public final void setCurrentWatch(WatchDevice currentWatch) {
        new StringBuilder("current watch set to ").append(currentWatch);
        this.currentWatch = currentWatch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FragmentActivity parentActivity = getActivity();
        // Injection must happen before any injected field is used below. A host activity that
        // exposes no component cannot supply them, so creation fails immediately.
        if (parentActivity instanceof ComponentSource) {
            ComponentSource componentSource = (ComponentSource) parentActivity;
            componentSource.get().inject(this);
        } else {
            throw new IllegalArgumentException(
                    "Parent Activity does not implement ActivityComponentHolder!");
        }

        // onCreateView can run again for the same fragment instance when its view is recreated.
        // Dropping the old subscription keeps a single listener feeding updateStatus.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Only react when connection, busy state or current task actually changed
        subscription = watchStateStore.observeState()
                .filter(new Func1<WatchStateStore.StateChange, Boolean>() {
                    @Override
                    public Boolean call(WatchStateStore.StateChange stateChange) {
                        // These are reference comparisons of three fields only. A change in
                        // pairingState or firstSyncDone alone does not trigger a redraw.
                        return stateChange.current.connectionState !=
                                stateChange.previous.connectionState
                                || stateChange.current.deviceBusy !=
                                stateChange.previous.deviceBusy
                                || stateChange.current.currentTask !=
                                stateChange.previous.currentTask;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WatchStateStore.StateChange>() {
                    @Override
                    public void call(WatchStateStore.StateChange s) {
                        // This runs on the main thread because of observeOn, so updateStatus may
                        // touch views.
                        updateStatus(s);
                    }
                });

        // A freshly created view starts outside details mode.
        firstSync = false;

        return inflater.inflate(R.layout.fragment_trainer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusImage = (ImageView) view.findViewById(R.id.image_watch_status);
        statusInnerImage = (ImageView) view.findViewById(R.id.image_watch_status_inner);
        statusText = (TextView) view.findViewById(R.id.text_watch_status);
        statusSubText = (TextView) view.findViewById(R.id.text_watch_status2);
        doneButton = (Button) view.findViewById(R.id.button_done);
        detailsButton = (Button) view.findViewById(R.id.button_details);
        watchSettingsButton = (Button) view.findViewById(R.id.button_watch_settings);
        watchInstructionsButton = (Button) view.findViewById(R.id.button_watch_instructions);
        // This is the default background. updateStatus replaces it for the two Spartan models.
        statusImage.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.status_trainerbg));
        // Details is offered only when a watch has already been set through setCurrentWatch.
        detailsButton.setVisibility(currentWatch == null ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(View.GONE);

        watchSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),
                        TrainerWatchSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Enters details mode and redraws at once from the stored state, since clicking causes no
        // state change that the subscription would see.
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstSync = true;

                refreshStatus();
            }
        });

        // Leaves details mode and redraws, which brings back the normal buttons for the current
        // state.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstSync = false;


                refreshStatus();
            }
        });

        syncProgressBar = (ProgressBar) view.findViewById(R.id.sync_progress_bar);

        // Created here because onResume and onPause start and stop it, and in the fragment
        // lifecycle they run after the view exists.
        syncProgressController = new ProgressController(syncProgressBar);

        // First draw of the freshly bound views.
        refreshStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This relies on onCreateView having run, since it is the only place subscription is
        // assigned.
        subscription.unsubscribe();
    }

    @Override
    public void onResume() {

        super.onResume();

        syncProgressController.start();

        // Navigation analytics are logged only while the fragment is the page the user can see.
        if (getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to DeviceStatusView");
            Analytics.logEventWithDeviceDetails(
                    "Device Sync Details Navigate");
            AppLogger.logEntry("ViewWatchOnResume", "", "", "");
        }

        String packageName = context.getPackageName();
        // This secure setting holds the flattened component names of enabled notification
        // listeners, separated by colons. A null result means the query failed; it is logged and
        // treated as not enabled.
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        boolean notificationServiceEnabled = false;
        if (flat == null) {
            Analytics.logEventWithDeviceDetails(
                    "Notification Listener Settings Query Failed");
        } else if (!TextUtils.isEmpty(flat)) {
            // For example, "pkg.one/.ServiceA:pkg.two/.ServiceB" splits into two entries. Access
            // counts as enabled as soon as any entry's package equals this app's package.
            final String[] names = flat.split(":");
            for (String name : names) {
                final ComponentName cn = ComponentName.unflattenFromString(name);
                // unflattenFromString returns null for malformed entries, and those entries are
                // skipped.
                if (cn != null) {
                    if (TextUtils.equals(packageName, cn.getPackageName())) {
                        notificationServiceEnabled = true;
                        break;
                    }
                }
            }
        }

        // The stored flag is set before the dialog shows, so later resumes skip the prompt even if
        // access is never granted. On a resume that shows the prompt, no reconnect is attempted.
        if (!notificationServiceEnabled &&
                !settingsStore.getNotificationSettingsFlag()) {
            settingsStore.setNotificationSettingsFlag();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.dialog_enable_notifications_message);
            // The dialog cannot be dismissed by back or outside taps. OK, handled by
            // NotificationSettingsListener, is the only way out.
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.alert_button_ok_text,
                    new NotificationSettingsListener(this));

            builder.create().show();

        } else if (watchStateStore.getState().connectionState ==
                WatchState.ConnectionState.DISCONNECTED &&
                watchStateStore.getState().pairingState ==
                        WatchState.PairingState.PAIRED) {

            // Reconnect path, reached only for a watch that is paired and disconnected. A missing
            // stored address becomes "" so the equals checks below cannot hit null.
            String savedAddress = settingsStore.getPersistentConnection();
            if (savedAddress == null) {
                savedAddress = "";
            }
            String currentAddress = "";
            // currentAddress stays "" when watchList has no current watch.
            WatchDevice ww = watchList.getCurrentWatch();
            if(ww != null)
            {
                currentAddress = ww.getBleMac();
            }

            // The capability info is used here only to build the device-type tag for the log
            // message.
            ISelrozoDeviceCapabilityInfo capabilityInfo
                    = DeviceCapabilityFactory.createCapabilityInfo(watchList.getCurrentName());

            String tag;

            if (capabilityInfo.getSelrozoDeviceType() != null) {
                tag = capabilityInfo.getSelrozoDeviceType().toString();
            } else {
                tag = "Unknown device";
            }

            // A direct connect is made when there is no current address, when it differs from the
            // saved one, or when first sync is not done. For example, with saved "A" and current
            // "B", the store is cleared to "" and connect("B") runs.
            if (currentAddress.equals("")
                    || !currentAddress.equals(savedAddress)
                    || !watchStateStore.getState().firstSyncDone) {

                // The write is skipped when the stored address is already empty.
                if (!savedAddress.equals("")) {
                    settingsStore.setPersistentConnection("");
                }

                new StringBuilder("reconnectToCurrentWatch: ").append(tag)
                        .append(" paired but disconnected. Connecting to address: ")
                        .append(currentAddress);


                // Success is ignored, and errors go to ConnectFailureLogger.
                watchConnector.connect(currentAddress)
                        .subscribe(Actions.empty(), new ConnectFailureLogger(this));


            } else if(currentAddress.equals(savedAddress)) {

                new StringBuilder("reconnectToCurrentWatch: ").append(tag)
                        .append(": No current device found and not firstSync. No connect, address: ")
                        .append(currentAddress);

                // Reached when the current address equals the saved one and first sync is done. In
                // that case the device service is asked to restore the connection instead of a
                // direct connect.
                deviceService.ensureConnection();
            }
        }
        // Draws the state as it is now. Transitions caused by the connect attempt arrive later
        // through the subscription.
        refreshStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with start in onResume, so the progress controller runs only while the fragment is
        // resumed.
        syncProgressController.stop();
    }

    /**
     * Changes visibility only. Callers set the enabled state separately.
     */
    private void setWatchSettingsVisible(boolean b) {
        watchSettingsButton.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a change whose previous and current states are equal. In that change the sync-failure
     * branch of updateStatus cannot match: a current task of SYNCING is caught earlier by the
     * syncing branch. So a refresh after a failure shows the connected view.
     */
    private void refreshStatus() {
        WatchState state = watchStateStore.getState();
        updateStatus(new WatchStateStore.StateChange(state, state));
    }

    /**
     * Picks one display by priority: busy, disconnected, connecting, syncing, sending logs, a sync
     * that has just failed, and otherwise connected. Outside the busy case, details mode is then
     * applied on top.
     */
    private void updateStatus(WatchStateStore.StateChange stateChange) {
        View v = getView();
        // Takes context from the hosting activity on each call. A fragment with no view or no
        // activity draws nothing.
        context = getActivity();
        if (v == null || context == null) {
            return;
        }

        WatchState state = stateChange.current;
        String deviceId = watchList.getCurrentName();
        ISelrozoDeviceCapabilityInfo capabilityInfo
                = DeviceCapabilityFactory.createCapabilityInfo(deviceId);

        WatchDevice device = watchList.getCurrentWatch();
        // Only the two Spartan models change the background. Any other model keeps the background
        // set last.
        if (device != null) {
            if (DeviceModel.fromName(device.name) == DeviceModel.SpartanUltra) {
                statusImage.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.status_spartanbg));
            } else if (DeviceModel.fromName(device.name) == DeviceModel.SpartanSport) {
                statusImage.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.status_spartansportbg));
            }
        }

        // Done is hidden by default; only the details-mode block below shows it again.
        doneButton.setVisibility(View.GONE);

        if (state.deviceBusy) {
            setProgressVisible(false);
            statusInnerImage.setImageDrawable(ContextCompat.getDrawable(
                    context, R.drawable.statuswatchnotconnected));
            statusText.setText(getText(R.string.watch_busy_settings_cannot_be_modified));
            statusSubText.setVisibility(View.INVISIBLE);
            setWatchSettingsVisible(true);
            watchInstructionsButton.setVisibility(View.GONE);
            // While busy, the settings button stays visible but disabled.
            watchSettingsButton.setEnabled(false);
        } else {
            if (state.connectionState == WatchState.ConnectionState.DISCONNECTED) {
                setProgressVisible(false);
                statusInnerImage.setImageDrawable(ContextCompat.getDrawable(
                        context, R.drawable.statuswatchnotconnected));
                statusInnerImage.setVisibility(View.VISIBLE);

                statusText.setText(getText(R.string.watch_disconnected));
                statusSubText.setVisibility(View.INVISIBLE);

                // When disconnected, whiteboard devices hide the settings button and other devices
                // show it disabled.
                if (!capabilityInfo.isWhiteboard()) {
                    setWatchSettingsVisible(true);
                } else {
                    setWatchSettingsVisible(false);
                }

                watchInstructionsButton.setVisibility(View.GONE);

                if(currentWatch != null) {
                    detailsButton.setVisibility(View.VISIBLE);
                }
                else {
                    detailsButton.setVisibility(View.GONE);
                }
                watchSettingsButton.setEnabled(false);
            } else if (state.connectionState == WatchState.ConnectionState.CONNECTING) {
                // A paired watch is being prepared for sync; an unpaired one is still pairing.
                if (state.pairingState == WatchState.PairingState.PAIRED) {
                    statusText.setText(getText(R.string.watch_preparing_to_sync));
                } else {
                    statusText.setText(getText(R.string.watch_pairing));
                }
                statusSubText.setVisibility(View.GONE);
                setWatchSettingsVisible(false);
                watchInstructionsButton.setVisibility(View.GONE);
                detailsButton.setVisibility(View.GONE);
                statusInnerImage.setVisibility(View.GONE);
                // Showing progress also hides the inner image set to GONE just above.
                setProgressVisible(true);
            } else if (state.currentTask == WatchState.CurrentTask.SYNCING) {
                // Syncing shows its own image, hides Details and disables settings. The progress
                // bar keeps whatever visibility it had.
                statusText.setText(R.string.watch_synchronizing);
                statusSubText.setVisibility(View.INVISIBLE);
                statusInnerImage.setImageDrawable(ContextCompat.getDrawable(
                        context, R.drawable.status_ngsynchronization));
                statusInnerImage.setVisibility(View.VISIBLE);
                detailsButton.setVisibility(View.GONE);
                watchSettingsButton.setEnabled(false);
            } else if (state.currentTask == WatchState.CurrentTask.SENDING_LOGS) {
                statusText.setText(getText(R.string.watch_sending_logs));
                statusSubText.setVisibility(View.GONE);
                watchSettingsButton.setEnabled(false);
                statusInnerImage.setImageDrawable(ContextCompat.getDrawable(
                        context, R.drawable.statuswatchnotconnected));
                statusInnerImage.setVisibility(View.GONE);
                // While logs are being sent, progress replaces the inner image and the settings
                // button is disabled.
                setProgressVisible(true);
            } else if (stateChange.previous.currentTask == WatchState.CurrentTask.SYNCING
                    && device != null
                    && device.lastSyncResultCode != SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK) {

                // Reached only on the first update after a sync ends, when the previous task was
                // SYNCING and the current one is not, and the stored result is not OK.
                SelrozoDeviceServiceWrapper.SyncResultCode syncResultCode =
                        device.lastSyncResultCode;

                if (getView() != null) {
                    setProgressVisible(false);

                    statusInnerImage.setImageDrawable(ContextCompat.getDrawable(
                            context, R.drawable.status_ngsynchronizationfailed));
                    statusInnerImage.setVisibility(View.VISIBLE);

                    // A missing result code is treated as a generic error, so the switch never
                    // receives null.
                    if (syncResultCode == null) {
                        syncResultCode =
                                SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_ERROR;
                    }
                    // Only unauthorized and service-unavailable get their own messages. Every
                    // other code falls to the generic retry message.
                    switch (syncResultCode) {
                        case SYNC_RESULT_NOT_AUTHORIZED:
                            statusText.setText(getText(
                                    R.string.watch_synchronization_failed_unauthorized));
                            break;
                        case SYNC_RESULT_SERVICE_NOT_AVAILABLE:
                            statusText.setText(getText(
                                    R.string.watch_synchronization_failed_movescount_unavailable));
                            break;
                        default:
                            statusText.setText(getText(
                                    R.string.watch_synchronization_failed_please_try_again));
                            break;
                    }

                    statusText.setVisibility(View.VISIBLE);

                    setWatchSettingsVisible(true);
                    watchInstructionsButton.setVisibility(View.GONE);
                    watchSettingsButton.setEnabled(true);
                }
                // After a failed sync, Details stays available only if a watch has been set.
                if(currentWatch != null) {
                    detailsButton.setVisibility(View.VISIBLE);
                }
                else {
                    detailsButton.setVisibility(View.GONE);
                }


            } else {
                // Connected and idle, including after a sync that ended OK. currentWatch is
                // refreshed from watchList so that Details and the details text refer to the
                // current watch.
                if (getView() != null) {

                    currentWatch = watchList.getCurrentWatch();
                    setProgressVisible(false);

                    statusInnerImage.setImageDrawable(ContextCompat.getDrawable(
                            context, R.drawable.status_ngconnected));
                    statusInnerImage.setVisibility(View.VISIBLE);

                    statusText.setText(getText(R.string.watch_connected));
                    statusSubText.setText("");
                    setWatchSettingsVisible(true);
                    watchInstructionsButton.setVisibility(View.GONE);
                    watchSettingsButton.setEnabled(true);
                    detailsButton.setVisibility(View.VISIBLE);
                }
            }

            // Without a current watch, details mode is abandoned and the Details button is shown.
            // Otherwise Done replaces the other buttons and the sub text shows the details.
            if (firstSync) {

                if (firstSync
                        && If.isNull(currentWatch)) {
                    detailsButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                    firstSync = false;
                } else {
                    setWatchSettingsVisible(false);
                    watchInstructionsButton.setVisibility(View.GONE);
                    detailsButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                    String serialName = watchList.getCurrentName();
                    // The sub text becomes the watch name, a newline, and then this formatted
                    // serial and software line.
                    String serialSwVersion = String.format(
                            getString(R.string.watch_fragment_serial_number_software_version_text),
                            currentWatch.getSerialVisible(),
                            currentWatch.getFirmwareVersion());
                    statusSubText.setVisibility(View.VISIBLE);
                    statusSubText.setText(String.format("%s\n%s", serialName, serialSwVersion));

                }
            }
        }
    }

    /**
     * Showing progress hides the inner image but keeps its space with INVISIBLE. Hiding progress
     * does not bring the image back, so callers set it again themselves.
     */
    private void setProgressVisible(boolean visible) {
        View view = getView();
        if (view != null) {
            View watchProgress = view.findViewById(R.id.progress_watch);
            if (visible) {
                watchProgress.setVisibility(View.VISIBLE);
                statusInnerImage.setVisibility(View.INVISIBLE);
            } else {
                watchProgress.setVisibility(View.INVISIBLE);
            }
        }
    }
}
