/*
 * Renders the connection and sync state of the current watch and starts reconnects and syncs from
 * it. Dependencies are injected in onCreateView, which also subscribes to watch state changes;
 * each relevant change reaches updateStatus on the main thread, which rewrites status texts,
 * images, the spinner and button visibility. refreshStatus reruns that rendering from the current
 * state after view creation, on resume and on the details toggles. onResume starts a keep-alive
 * loop and, depending on login, Bluetooth, pairing and connection state, may start a sync or a
 * reconnect; onPause stops the loop.
 */
package com.selrozo.movescount.mainview.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.controller.ProgressController;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.SyncManager;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.deviceid.DeviceGeneration;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;
import com.selrozo.movescount.util.Assert;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.WorkoutSyncer;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static com.selrozo.movescount.manager.connect.WatchState.ConnectionState.CONNECTED;
import static com.selrozo.movescount.manager.connect.WatchState.ConnectionState.CONNECTING;
import static com.selrozo.movescount.manager.connect.WatchState.ConnectionState.DISCONNECTED;

/**
 * Fragment showing the watch status, its details and the watch action buttons.
 */
public final class DeviceStatusFragment extends Fragment {
    /**
     * Apart from context and currentDevice, this class never assigns these fields; they are
     * expected to come from the inject(this) call in onCreateView.
     */
    CredentialStore credentialStore;
    WatchStateStore watchManager;
    SelrozoDeviceServiceWrapper deviceService;
    /**
     * updateStatus refreshes this from getActivity() on every call, so the refreshStatus at the
     * end of onViewCreated sets it before onResume and the notification dialog listener read it.
     */
    Context context;
    WatchList knownDevices;
    DeviceConnector watchConnector;
    BluetoothPairingManager pairingManager;
    WorkoutSyncer workoutSyncer;
    DeviceCapabilityFactory capabilityResolver;
    /**
     * Within this class it is assigned only when updateStatus renders the idle connected view, so
     * the details button, the forget action and the serial panel depend on the watch last shown
     * connected and see null until then.
     */
    public WatchDevice currentDevice;
    SettingsStore settingsStorage;

    SyncManager syncController;

    DeviceServiceCallbacks watchStatusSource;

    /**
     * True while the serial number and firmware panel is shown; set by the details button and
     * cleared by the done button, by onCreate, and by updateStatus when currentDevice is null.
     */
    private boolean showSerialInfo;
    private SelrozoDeviceServiceWrapper.SyncResultCode syncResultCode = SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK;
    private TextView statusText;
    private TextView statusText2;
    private Button doneButton;
    private Button detailsButton;
    private Button modesButton;
    private Button workoutsButton;
    private Button forgetButton;
    private Button instructionsButton;
    private Button settingsButton;
    private ImageView statusImage;
    private ImageView statusImageInner;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Reposts itself every 20000 ms after its first run, which onResume schedules 5000 ms out;
     * resuming at 0 s calls ensureConnection at 5 s, 25 s, 45 s and so on, until onPause removes
     * all handler callbacks.
     */
    private final Runnable connectionKeepAlive = new Runnable() {
        @Override
        public void run() {
            deviceService.ensureConnection();
            handler.postDelayed(connectionKeepAlive, 20000);
        }
    };

    /**
     * Holds the watch state subscription; onCreateView replaces it and onDestroy releases it.
     */
    private rx.Subscription subscription;
    private ProgressBar syncProgressBar;
    /**
     * Built in onViewCreated around the sync progress bar; onResume starts it and onPause stops
     * it.
     */
    private ProgressController syncProgressController;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusImage = (ImageView) view.findViewById(R.id.image_watch_status);
        // Tapping the watch image acts only for a current watch whose generation is not
        // WHITEBOARD: a connected watch is synced, a disconnected one is reconnected, and a
        // connecting one is left alone.
        statusImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WatchDevice currentDevice = knownDevices.getCurrentWatch();
                if (!If.isNull(currentDevice)) {
                    if (capabilityResolver.createCapabilityInfo(currentDevice.getName()).getGeneration() != DeviceGeneration.WHITEBOARD) {
                        WatchState state = watchManager.getState();
                        if (state.connectionState == CONNECTED) {
                            // Success needs no action; the error action logs failures and also
                            // keeps RxJava 1 from raising OnErrorNotImplementedException when the
                            // sync fails.
                            syncController.startSync("onAmbitClicked").subscribe(rx.functions.Actions.empty(), new AmbitSyncFailureLogger(DeviceStatusFragment.this));
                        } else if (state.connectionState == DISCONNECTED) {
                            reconnectToCurrentWatch();
                        }
                    }
                }
            }
        });
        statusText = (TextView) view.findViewById(R.id.text_watch_status);
        statusText2 = (TextView) view.findViewById(R.id.text_watch_status2);
        statusImageInner = (ImageView) view.findViewById(R.id.image_watch_status_inner);
        doneButton = (Button) view.findViewById(R.id.button_done);
        detailsButton = (Button) view.findViewById(R.id.button_details);
        forgetButton = (Button) view.findViewById(R.id.button_watch_forget);
        settingsButton = (Button) view.findViewById(R.id.button_watch_settings);
        modesButton = (Button) view.findViewById(R.id.button_watch_modes);
        workoutsButton = (Button) view.findViewById(R.id.button_watch_workouts);
        instructionsButton = (Button) view.findViewById(R.id.button_watch_instructions);

        // Initial state only; the refreshStatus call at the end of this method recomputes the
        // details and done buttons.
        detailsButton.setVisibility(currentDevice == null ? GONE : VISIBLE);
        doneButton.setVisibility(GONE);

        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag and re-rendering the current state lets updateStatus swap the
                // action buttons for the serial panel; the done button reverses it the same way.
                showSerialInfo = true;
                refreshStatus();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSerialInfo = false;
                refreshStatus();
            }
        });
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentDevice is null if the watch was never shown connected, in which case
                // nothing is removed; the screen is closed through back navigation either way.
                if (currentDevice != null) {
                    knownDevices.removeWatch(currentDevice);
                }

                getActivity().onBackPressed();
            }
        });

        syncProgressBar = (ProgressBar)view.findViewById(R.id.sync_progress_bar);
        syncProgressController = new ProgressController(syncProgressBar);

        // Renders at once from the current state instead of waiting for a change to pass the
        // subscription filter.
        refreshStatus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new fragment instance starts with the action buttons, not the serial panel.
        showSerialInfo = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends delivery of state changes to updateStatus; the subscription is set in onCreateView.
        subscription.unsubscribe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Injection needs the hosting activity to supply the dependency component, so any other
        // host is rejected before the injected fields are used.
        if (!(activity instanceof ComponentSource)) {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }

        ((ComponentSource) activity).get().inject(this);

        // onCreateView can run again for the same instance when the view is recreated; dropping
        // the earlier subscription keeps a single listener calling updateStatus.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Only changes in connectionState, deviceBusy or currentTask pass; changes to other fields
        // such as bluetoothOn do not re-render. Delivery moves to the main thread because
        // updateStatus touches views.
        subscription = watchManager.observeState().filter(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                WatchStateStore.StateChange stateChange = (WatchStateStore.StateChange) o;
                return stateChange.current.connectionState != stateChange.previous.connectionState ||
                        stateChange.current.deviceBusy != stateChange.previous.deviceBusy ||
                        stateChange.current.currentTask != stateChange.previous.currentTask;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                WatchStateStore.StateChange stateChange = (WatchStateStore.StateChange) o;
                updateStatus(stateChange);
            }
        });
        return inflater.inflate(R.layout.fragment_ambit, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes progress display and schedules the first keep-alive run 5000 ms out; onPause
        // undoes both.
        syncProgressController.start();

        handler.postDelayed(connectionKeepAlive, 5000);
        // Analytics events are recorded only while the fragment's user-visible hint is set.
        if (getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to DeviceStatusView");
            Analytics.logEventWithDeviceDetails("Device Sync Details Navigate");
            AppLogger.logEntry("ViewWatchOnResume", "", "", "");
        }

        String packageName = context.getPackageName();
        // The secure setting lists enabled notification listeners as colon-separated flattened
        // component names; a null value is recorded as a failed query and leaves enabled false,
        // and an empty value also leaves it false.
        String flat = Settings
                .Secure
                .getString(context.getContentResolver(), "enabled_notification_listeners");
        boolean enabled = false;
        if (flat == null) {
            Analytics.logEventWithDeviceDetails("Notification Listener Settings Query Failed");
        } else if (!TextUtils.isEmpty(flat)) {
            // A name matches when its package equals this app's; for
            // "pkg.a/.Listener:pkg.b/.Listener" access counts as enabled only if this app's
            // package is pkg.a or pkg.b. Entries that cannot be parsed give null and are skipped.
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(packageName, cn.getPackageName())) {
                        enabled = true;
                        break;
                    }
                }
            }
        }

        // The prompt appears at most once, because the stored flag is set before the dialog is
        // shown; later resumes without access go straight to the connect logic, while the resume
        // that shows the prompt attempts no sync or reconnect.
        if (!enabled && !settingsStorage.getNotificationSettingsFlag()) {
            settingsStorage.setNotificationSettingsFlag();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage(R.string.dialog_enable_notifications_message);
            // Not cancelable, so the OK button, which opens the notification settings, is the only
            // way to close the dialog.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.alert_button_ok_text,
                    new NotificationSettingsClickListener(this));
            AlertDialog dialog = alertDialog.create();
            dialog.show();
        } else {
            // A sync or reconnect below requires a logged-in user, Bluetooth on, and the watch
            // counted as paired both by WatchState and by the pairing manager.
            boolean loggedIn = credentialStore.loggedIn;

            // is the current watch paired?
            WatchDevice watch = knownDevices.getCurrentWatch();
            // A current watch without a BLE MAC counts as not paired without asking the pairing
            // manager.
            String address = watch != null && watch.getBleMac() != null ? watch.getBleMac() : "";
            boolean paired = false;
            if (!address.isEmpty()) {
                WatchList wd = knownDevices;
                WatchDevice w = wd.getCurrentWatch();
                Assert.debug(w != null && !w.getBleMac().isEmpty(), "KnownDevices", "getCurrentWatchPairingStatus: current == null");
                // Only PAIRED sets paired; a null watch maps to UNKNOWN before the pairing manager
                // is asked.
                WatchState.PairingState status = w == null ? WatchState.PairingState.UNKNOWN : wd.pairingManager.getDevicePairingState(w);
                paired =  status == WatchState.PairingState.PAIRED;
            }

            WatchDevice device = knownDevices.getCurrentWatch();
            String ma = device != null ? device.getBleMac() : "";
            ISelrozoDeviceCapabilityInfo cInfo = DeviceCapabilityFactory.createCapabilityInfo(knownDevices.getCurrentName());
            String model = cInfo.getSelrozoDeviceType() != null ? cInfo.getSelrozoDeviceType().toString() : "Unknown device";

            WatchState state = watchManager.getState();

            if (loggedIn && state.bluetoothOn) {
                if (state.pairingState != WatchState.PairingState.NOT_PAIRED && paired) {
                    // A connection already in progress is left to finish.
                    if (state.connectionState == CONNECTING) {
                        new StringBuilder().append("XXX onResume: startConnecting: ").append(model).append(" already connecting").toString();
                    } else if (state.connectionState == CONNECTED) {
                        // Only a watch that is not isWhiteboard is synced here, and only while
                        // firstSyncDone is false; after the first sync, resuming a connected watch
                        // starts nothing.
                        if (!cInfo.isWhiteboard()) {
                            if (!state.firstSyncDone) {
                                new StringBuilder().append("startConnecting: FirstSync: ").append(model).append(" paired and connected. syncDevice(\"onResume\"). address: ").append(ma).toString();
                                syncController.startSync("onResume").subscribe(rx.functions.Actions.empty(), new SyncFailureLogger(this));
                            } else {
                                new StringBuilder().append("startConnecting: Not FirstSync: ").append(model).append(" paired and connected. No syncDevice(). address: ").append(ma).toString();
                            }
                        }
                    } else if (state.connectionState == DISCONNECTED) {
                        // On resume only isWhiteboard or isLegacy devices are reconnected; other
                        // disconnected devices wait for another trigger, such as tapping the watch
                        // image.
                        if (cInfo.isWhiteboard()) {
                            new StringBuilder().append("startConnecting: Reconnect for a Whiteboard device ").append(model).append(". address: ").append(ma).toString();
                            reconnectToCurrentWatch();
                        } else if (cInfo.isLegacy()) {
                            new StringBuilder().append("XstartConnecting: Reconnect for a Komposti device ").append(model).append(". address: ").append(ma).toString();
                            reconnectToCurrentWatch();
                        } else {
                            new StringBuilder().append("startConnecting: No reconnect for: ").append(model).append(". isFirstSync: ").append(!state.firstSyncDone).append(", address: ").append(ma).toString();
                        }
                    }
                } else {
                    new StringBuilder().append("startConnecting: ").append(model).append(" not paired, connecting = ").append(state.connectionState == CONNECTING).toString();
                }
            }
        }
        // Re-renders after the decisions above; state changes they cause arrive later through the
        // subscription.
        refreshStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        syncProgressController.stop();
        // Passing null removes every pending callback, which stops the keep-alive loop from
        // reposting itself.
        handler.removeCallbacksAndMessages(null);
        AppLogger.logEntry("ViewWatchOnPause", "", "", "");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLogger.logEntry("ViewWatchOnStop", "", "", "");
    }

    /**
     * Connects to the current watch, or only ensures the existing connection when the current
     * watch is the persistent one and its first sync is done.
     */
    void reconnectToCurrentWatch() {
        // A missing persistent address is treated as empty, so the equals checks below never
        // receive null.
        String persistent = settingsStorage.getPersistentConnection();
        persistent = persistent == null ? "" : persistent;

        WatchDevice device = knownDevices.getCurrentWatch();
        String ma = device == null ? "" : device.getBleMac();
        ISelrozoDeviceCapabilityInfo cInfo = DeviceCapabilityFactory
                .createCapabilityInfo(knownDevices.getCurrentName());
        String model = cInfo.getSelrozoDeviceType() != null ? cInfo.getSelrozoDeviceType()
                .toString() : "Unknown device";

        // The existing link is only kept alive when the current MAC is non-empty, equals the
        // remembered persistent address and the first sync is done; persistent "M1", current "M1",
        // firstSyncDone true keeps the link, while current "M2" falls through to a full connect.
        boolean deviceFound = !ma.equals("");
        boolean samePersistentDevice = ma.equals(persistent);

        if (deviceFound && samePersistentDevice && watchManager.getState().firstSyncDone) {
            new StringBuilder()
                    .append("reconnectToCurrentWatch: ")
                    .append(model).append(": No current device found and not firstSync. No connect, address: ")
                    .append(ma).toString();

            if (samePersistentDevice) {
                deviceService.ensureConnection();
            }
        } else {
            // Clear the remembered persistent connection before connecting
            if (!persistent.equals("")) {
                settingsStorage.setPersistentConnection("");
            }

            new StringBuilder()
                    .append("reconnectToCurrentWatch: ")
                    .append(model).append(" paired but disconnected. Connecting to address: ")
                    .append(ma).toString();
            // Success needs no action here; connect errors are only written to AppLogger, and the
            // error action keeps RxJava 1 from raising OnErrorNotImplementedException.
            watchConnector.connect(ma).subscribe(rx.functions.Actions.empty(), new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    Throwable throwable = (Throwable) o;
                    AppLogger.log("Connecting watch failed: " + throwable.toString());
                }
            });
        }
    }

    /**
     * Passes the current state as both previous and current, so nothing counts as a transition;
     * the sync-failed view, which needs a previous task of SYNCING and a current task that is not,
     * is reachable only through a real state change.
     */
    private void refreshStatus() {
        WatchState state = watchManager.getState();
        updateStatus(new WatchStateStore.StateChange(state, state));
    }

    private void updateStatus(WatchStateStore.StateChange stateChange) {
        // context is refreshed from the activity on each call; a missing view or a detached
        // fragment, for example for a late state event, ends the call before any widget is
        // touched.
        View view = getView();
        context = getActivity();

        if (view == null || context == null) {
            return;
        }

        WatchState state = stateChange.current;
        ISelrozoDeviceCapabilityInfo capabilityInfo
                = DeviceCapabilityFactory.createCapabilityInfo(knownDevices.getCurrentName());

        // Starts from a visible workouts button; the branches below may hide or disable it again.
        setWorkoutsButtonVisible(true);

        WatchDevice w = knownDevices.getCurrentWatch();
        // The background image changes only for the three listed models; for other models it stays
        // as the layout or an earlier call left it.
        if (w != null) {
            if(DeviceModel.fromName(w.name) == DeviceModel.SpartanUltra) {
                statusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.status_spartanbg));
            } else if(DeviceModel.fromName(w.name) == DeviceModel.SpartanSport) {
                statusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.status_spartansportbg));
            } else if(DeviceModel.fromName(w.name) == DeviceModel.SpartanSportWHRB) {
                statusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.status_spartanwhrbarobg));
            }
        }

        // Forget and done start hidden on every render; only the serial panel below shows done
        // again.
        forgetButton.setVisibility(GONE);
        doneButton.setVisibility(GONE);

        // Branch order matters: for an idle device, disconnected and connecting come before the
        // current task, a running sync before sending logs, and a sync that just ended with an
        // error before the plain connected view. A busy device shows either the disconnected view
        // or a busy message.
        if (!state.deviceBusy) {
            if (state.connectionState == DISCONNECTED) {
                // Disconnected
                setProgressVisible(false);
                statusImageInner.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.statuswatchnotconnected));
                statusImageInner.setVisibility(VISIBLE);
                statusText.setText(getText(R.string.watch_disconnected));
                statusText2.setVisibility(View.INVISIBLE);
                if (!capabilityInfo.isWhiteboard()) {
                    settingsButton.setVisibility(VISIBLE);
                } else {
                    settingsButton.setVisibility(GONE);
                }
                instructionsButton.setVisibility(GONE);
                if(currentDevice != null) {
                    detailsButton.setVisibility(VISIBLE);
                } else {
                    detailsButton.setVisibility(GONE);
                }
                settingsButton.setEnabled(false);
                setModesButtonVisible(true);
                setModesButtonEnabled(false);
                setWorkoutsButtonVisible(true);
                setWorkoutsButtonEnabled(false);
            } else if(state.connectionState == CONNECTING) {
                // Connecting
                if (state.pairingState == WatchState.PairingState.PAIRED) {
                    statusText.setText(getText(R.string.watch_preparing_to_sync));
                } else {
                    statusText.setText(getText(R.string.watch_pairing));
                }
                statusText2.setVisibility(GONE);
                settingsButton.setVisibility(GONE);
                instructionsButton.setVisibility(GONE);
                detailsButton.setVisibility(GONE);
                statusImageInner.setVisibility(GONE);
                setModesButtonVisible(false);
                setWorkoutsButtonVisible(false);
                setProgressVisible(true);
            } else if (state.currentTask == WatchState.CurrentTask.SYNCING) {
                statusText.setText(R.string.watch_synchronizing);
                statusText2.setVisibility(View.INVISIBLE);
                // isWhiteboard devices show a sync image; others get the spinner, and
                // setProgressVisible(true) is called last, so their inner image ends up hidden.
                if (capabilityInfo.isWhiteboard()) {
                    statusImageInner.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.status_ngsynchronization));
                    statusImageInner.setVisibility(VISIBLE);
                } else {
                    statusImageInner.setVisibility(View.INVISIBLE);
                }
                detailsButton.setVisibility(GONE);
                settingsButton.setEnabled(false);
                setModesButtonVisible(true);
                setModesButtonEnabled(false);
                setWorkoutsButtonVisible(true);
                setWorkoutsButtonEnabled(false);
                if (!capabilityInfo.isWhiteboard()) {
                    setProgressVisible(true);
                }
            } else if (state.currentTask == WatchState.CurrentTask.SENDING_LOGS) {
                statusText.setText(getText(R.string.watch_sending_logs));
                statusText2.setVisibility(GONE);
                settingsButton.setEnabled(false);
                statusImageInner.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.statuswatchnotconnected));
                statusImageInner.setVisibility(GONE);
                setModesButtonEnabled(false);
                setProgressVisible(true);
            } else if (stateChange.previous.currentTask == WatchState.CurrentTask.SYNCING && w != null &&  w.lastSyncResultCode != SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK) {
                SelrozoDeviceServiceWrapper.SyncResultCode resultCode = w.lastSyncResultCode;
                if (getView() != null) {
                    setProgressVisible(false);
                    statusImageInner.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.status_ngsynchronizationfailed));
                    statusImageInner.setVisibility(VISIBLE);
                    // A missing result code is shown as the generic failure; the not-authorized
                    // and service-not-available codes get their own messages.
                    if (resultCode == null) {
                        resultCode = SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_ERROR;
                    }
                    CharSequence text;
                    switch (resultCode) {
                        case SYNC_RESULT_NOT_AUTHORIZED:
                            text = getText(R.string.watch_synchronization_failed_unauthorized);
                            break;
                        case SYNC_RESULT_SERVICE_NOT_AVAILABLE:
                            text = getText(R.string.watch_synchronization_failed_movescount_unavailable);
                            break;
                        default:
                            text = getText(R.string.watch_synchronization_failed_please_try_again);
                            break;
                    }
                    statusText.setText(text);
                    statusText.setVisibility(VISIBLE);

                    setModesButtonVisible(true);
                    setModesButtonEnabled(true);
                    setWorkoutsButtonVisible(true);
                    setWorkoutsButtonEnabled(true);
                    settingsButton.setVisibility(VISIBLE);
                    instructionsButton.setVisibility(GONE);
                    settingsButton.setEnabled(true);
                }
                if (currentDevice != null) {
                    detailsButton.setVisibility(VISIBLE);
                } else {
                    detailsButton.setVisibility(GONE);
                }
            } else {
                if (getView() != null) {
                    // The only place currentDevice is set, so details, forget and the serial panel
                    // follow the watch last shown connected.
                    currentDevice = knownDevices.getCurrentWatch();

                    setProgressVisible(false);
                    statusImageInner.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.status_ngconnected));
                    statusImageInner.setVisibility(VISIBLE);
                    statusText.setText(getText(R.string.watch_connected));
                    statusText2.setText("");
                    settingsButton.setVisibility(VISIBLE);

                    setModesButtonVisible(true);
                    setModesButtonEnabled(true);
                    setWorkoutsButtonVisible(true);
                    setWorkoutsButtonEnabled(true);
                    instructionsButton.setVisibility(GONE);
                    settingsButton.setEnabled(true);
                    detailsButton.setVisibility(VISIBLE);
                }
            }

            if (showSerialInfo) {
                // With no currentDevice the panel cannot be filled, so the request is dropped and
                // the details button restored; otherwise all action buttons give way to the done
                // button.
                if (showSerialInfo && If.isNull(currentDevice)) {
                    detailsButton.setVisibility(VISIBLE);
                    doneButton.setVisibility(GONE);
                    showSerialInfo = false;
                } else {
                    setModesButtonVisible(false);
                    setWorkoutsButtonVisible(false);
                    settingsButton.setVisibility(GONE);
                    instructionsButton.setVisibility(GONE);
                    detailsButton.setVisibility(GONE);
                    doneButton.setVisibility(VISIBLE);

                    String deviceName = knownDevices.getCurrentName();
                    String serialNumber = currentDevice.getSerialVisible();

                    // The format string receives the serial number and the firmware version; the
                    // device name goes on the line above it.
                    String appVersion = String.format(getString(R.string.watch_fragment_serial_number_software_version_text),
                            serialNumber,
                            currentDevice.getFirmwareVersion());
                    statusText2.setVisibility(VISIBLE);
                    statusText2.setText(String.format("%s\n%s", deviceName, appVersion));
                }
            }
        } else if (!state.isConnected()) {
            setProgressVisible(false);
            statusImageInner.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.statuswatchnotconnected));
            statusImageInner.setVisibility(View.VISIBLE);
            statusText.setText(getText(R.string.watch_disconnected));
            statusText2.setVisibility(View.INVISIBLE);
            if (!capabilityInfo.isWhiteboard()) {
                settingsButton.setVisibility(VISIBLE);
            } else {
                settingsButton.setVisibility(GONE);
            }
            instructionsButton.setVisibility(GONE);
            if(currentDevice != null) {
                detailsButton.setVisibility(VISIBLE);
            } else {
                detailsButton.setVisibility(GONE);
            }
            settingsButton.setEnabled(false);

            setModesButtonVisible(true);
            setModesButtonEnabled(false);
            setWorkoutsButtonVisible(true);
            setWorkoutsButtonEnabled(false);
        } else {
            // Busy and connected: settings stays visible but disabled, and modes and workouts are
            // disabled until the device is free.
            setProgressVisible(false);
            // Busy
            statusImageInner.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.statuswatchnotconnected));
            statusText.setText(getText(R.string.watch_busy_settings_cannot_be_modified));
            statusText2.setVisibility(View.INVISIBLE);
            settingsButton.setVisibility(VISIBLE);

            setModesButtonVisible(true);
            setModesButtonEnabled(false);
            setWorkoutsButtonVisible(true);
            setWorkoutsButtonEnabled(false);
            instructionsButton.setVisibility(GONE);
            settingsButton.setEnabled(false);
        }

        // Runs after every branch and may override their spinner and workouts button: if the
        // firmware supports workouts, an idle workout syncer on a connected, non-busy watch hides
        // the spinner and enables the button, a running workout sync shows the spinner and
        // disables it, and any other sync state leaves both as set above.
        if (knownDevices.getCurrentWatch() != null && capabilityInfo.supportsWorkouts(knownDevices.getCurrentWatch().getFirmwareVersion())) {
            WorkoutSyncer.SyncState workoutSyncState = workoutSyncer.getSyncState();
            if (workoutSyncState == WorkoutSyncer.SyncState.IDLE && state.isConnected() && !state.isBusy()) {
                setProgressVisible(false);
                setWorkoutsButtonEnabled(true);
            } else if (workoutSyncState == WorkoutSyncer.SyncState.SYNCING) {
                setProgressVisible(true);
                setWorkoutsButtonEnabled(false);
            }
        }
    }

    private void setModesButtonVisible(boolean visible) {
        ISelrozoDeviceCapabilityInfo cInfo
                = DeviceCapabilityFactory.createCapabilityInfo(knownDevices.getCurrentName());
        // The modes button never appears for isWhiteboard devices, whatever the caller asks.
        if (!visible || cInfo.isWhiteboard()) {
            modesButton.setVisibility(GONE);
        } else {
            modesButton.setVisibility(VISIBLE);
        }
    }

    private void setModesButtonEnabled(boolean visible) {
        // Enabled only when the argument is true and the user is logged in.
        modesButton.setEnabled(visible && credentialStore.loggedIn);
    }

    private void setWorkoutsButtonVisible(boolean visible) {
        ISelrozoDeviceCapabilityInfo cInfo
                = DeviceCapabilityFactory.createCapabilityInfo(knownDevices.getCurrentName());
        // Shown only when requested, a current watch exists and its capability info supports
        // workouts at its firmware version; the null check comes first, so getFirmwareVersion is
        // never called on a null watch.
        if (!visible || knownDevices.getCurrentWatch() == null || !cInfo.supportsWorkouts(knownDevices.getCurrentWatch().getFirmwareVersion())) {
            workoutsButton.setVisibility(GONE);
        } else {
            workoutsButton.setVisibility(VISIBLE);
        }
    }

    private void setWorkoutsButtonEnabled(boolean visible) {
        workoutsButton.setEnabled(visible);
    }

    private void setProgressVisible(boolean visible) {
        View view = getView();
        if (view != null) {
            View progressLayout = view.findViewById(R.id.progress_watch);
            // Showing the spinner hides the inner status image, but hiding it restores nothing, so
            // callers set the inner image's visibility after calling with false.
            if(visible) {
                progressLayout.setVisibility(VISIBLE);
                statusImageInner.setVisibility(INVISIBLE);
            }
            else
                progressLayout.setVisibility(INVISIBLE);
        }
    }
}
