/*
 * Scans for watches, lists them strongest signal first and starts a connection when the user taps
 * an unflagged row. onResume registers the fragment as a scanner observer, either shows a one-time
 * notification-access dialog or starts scanning, subscribes to Bluetooth and pairing-state
 * changes, and starts a refresh loop that runs every two seconds; onPause undoes each of these.
 * Scan results go through onDeviceFound into ScannedWatchAdapter, which merges them by address,
 * smooths RSSI and marks itself dirty. The refresh loop redraws the list only when it is dirty,
 * and refreshStatus and updateWatchList return early when the fragment is not added to an
 * activity.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ComponentSource;
import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.bluetooth.BluetoothScanner;
import com.selrozo.movescount.manager.bluetooth.ScannedDevice;
import com.selrozo.movescount.manager.bluetooth.WhiteboardObserver;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.messages.Messenger;
import com.selrozo.movescount.messages.presets.AlreadyPairedMessage;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;
import com.selrozo.movescount.util.AnimationHelper;
import com.selrozo.movescount.util.DeviceSerialUtils;
import com.selrozo.movescount.util.filter.AlphaTrimmedMeanFilter;
import com.selrozo.movescount.view.SelrozoButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * Fragment for scanning and listing available watches.
 */
public final class WatchScanFragment extends Fragment implements WhiteboardObserver {
    private ScannedWatchAdapter scannedWatchAdapter;
    private ListView scannedWatchList;
    private TextView statusText;
    private TextView statusText2;
    private View watchButtonLayout;
    private Button buyButton;
    private Button instructionsButton;
    /**
     * The injected fields stay null until onCreateView runs the injection, so onViewCreated and
     * onResume can use them but onCreate cannot.
     */
    @Inject WatchStateStore watchStateManager;
    @Inject DeviceConnector watchConnector;
    @Inject WatchList watchList;
    @Inject BluetoothPairingManager bluetoothAdapterChecker;
    @Inject SettingsStore pairingStorage;
    @Inject BluetoothScanner watchScanner;
    @Inject Messenger messenger;
    @Inject DeviceInfoStore deviceStorage;
    /**
     * A new subscription is created on every onResume and cancelled in onPause.
     */
    private rx.Subscription stateSubscription;

    private Handler handler;
    /**
     * Reposts itself every 2000 ms until onPause removes it. If three devices arrive within one
     * interval, only one sort and redraw happens for that interval.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override public void run() {
            // Devices only refresh the list when flagged dirty, which addWatch sets and
            // updateWatchList clears.
            if (scannedWatchAdapter.dirty) {
                updateWatchList();
            }

            handler.postDelayed(refreshRunnable, 2000);
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is bound to the looper of the thread calling onCreate, which for a fragment
        // is the main thread, so refreshRunnable runs on the UI thread.
        handler = new Handler();
        scannedWatchAdapter = new ScannedWatchAdapter(getActivity());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The host activity must implement ComponentSource; otherwise an IllegalArgumentException
        // is thrown and the fragment has no dependencies.
        if (!(activity instanceof ComponentSource)) {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }
        ((ComponentSource) activity).get().inject(this);
        return inflater.inflate(R.layout.fragment_no_device, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.image_watch_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap only acts while Bluetooth is off: it asks the system to enable it and
                // calls startScanning without waiting for the result. The state subscription also
                // restarts scanning once Bluetooth turns on while no watch is paired.
                if (!bluetoothAdapterChecker.isBluetoothEnabled()) {
                    startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    startScanning();
                }
            }
        });

        scannedWatchList = (ListView) view.findViewById(R.id.listview_scanned_watches);
        statusText = (TextView) view.findViewById(R.id.text_watch_status);
        statusText2 = (TextView) view.findViewById(R.id.text_watch_status2);
        watchButtonLayout = view.findViewById(R.id.watch_view_button_layout);
        buyButton = (Button) view.findViewById(R.id.button_buy_now);
        instructionsButton = (Button) view.findViewById(R.id.button_watch_instructions);
        scannedWatchList.setAdapter(scannedWatchAdapter);
    }

    @Override public void onResume() {
        super.onResume();

        final Context context = getActivity();

        // Analytics events are logged only when the fragment is marked visible to the user.
        if (this.getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to DeviceStatusView");
            Analytics.logEventWithDeviceDetails("Device Sync Details Navigate");
            AppLogger.log("ViewWatchOnResume");
        }

        // Registration is repeated on every resume because onPause removes it.
        watchScanner.addObserver2(this);

        // The flag is set before the dialog shows, so it appears at most once. On that resume
        // startScanning is skipped in this branch, and the next resume scans normally.
        if (!isNotificationListenerEnabled(context) && !pairingStorage.getNotificationSettingsFlag()) {
            pairingStorage.setNotificationSettingsFlag();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(R.string.dialog_enable_notifications_message);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.alert_button_ok_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent listenerIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    // Without this check, startActivity would throw ActivityNotFoundException on
                    // devices that have no notification-listener settings screen, so the failure
                    // is logged instead.
                    if (listenerIntent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(listenerIntent);
                    } else {
                        Analytics.logEventWithDeviceDetails("Notification Listener Settings Intent Failed");
                    }
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            startScanning();
        }

        // Only changes in bluetoothOn or pairingState pass the filter, and the results are
        // delivered on the main thread because the handler updates views.
        stateSubscription = watchStateManager.observeState()
                .filter(new rx.functions.Func1<WatchStateStore.StateChange, Boolean>() {
                    @Override public Boolean call(WatchStateStore.StateChange stateChange) {
                        return stateChange.current.bluetoothOn != stateChange.previous.bluetoothOn
                            || stateChange.current.pairingState != stateChange.previous.pairingState;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<WatchStateStore.StateChange>() {
                    @Override public void call(WatchStateStore.StateChange stateChange) {
                        // Scanning restarts only when Bluetooth is on and no watch is paired, but
                        // the status is refreshed for every change that passes the filter.
                        if (stateChange.current.bluetoothOn) {
                            if (stateChange.current.pairingState == WatchState.PairingState.NOT_PAIRED) {
                                startScanning();
                            }
                        }
                        refreshStatus();
                    }
                });

        // The status is drawn once right away rather than waiting for the first state change.
        refreshStatus();

        // The first refresh tick comes two seconds after resume.
        handler.postDelayed(refreshRunnable, 2000);
    }

    /**
     * Reads the colon-separated list of enabled listener components from secure settings and
     * returns true if any entry belongs to this app's package. With "a.b/.X:this.app/.Y" the
     * second entry matches. A null setting is logged and returns false, an empty one returns
     * false, and entries that cannot be parsed are skipped.
     */
    private static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");

        if (flat == null) {
            Analytics.logEventWithDeviceDetails("Notification Listener Settings Query Failed");
        } else if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name1 : names) {
                final ComponentName cn = ComponentName.unflattenFromString(name1);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes each registration made in onResume, so no scan results, state changes or refresh
        // ticks reach a paused fragment.
        watchScanner.removeObserver2(this);
        stateSubscription.unsubscribe();
        watchScanner.stopScanning();
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onDeviceFound(final ScannedDevice device) {
        // Only records the device; the visible list is redrawn later by the refresh loop, or
        // immediately by addWatch when the address is new.
        scannedWatchAdapter.addWatch(device);
    }

    private void startScanning() {
        watchScanner.startScanning();
    }

    /**
     * Refresh screen status based on {@link WatchStateStore}.
     */
    private void refreshStatus() {
        // Both guards let refreshStatus be called safely when the fragment is detached or has no
        // view.
        if (!isAdded()) {
            // Fragment is not added to an activity, prevent state refresh
            return;
        }

        View view = getView();
        if (view == null) {
            return;
        }

        // Bluetooth status icon
        ImageView statusImage = ((ImageView) view.findViewById(R.id.image_watch_status));

        // Text status
        WatchState state = watchStateManager.getState();
        // Bluetooth off shows the off icon and both explanation lines and hides the progress view.
        // Bluetooth on shows the progress view, and the status text depends on whether the scanner
        // itself has found any watches yet, not on the adapter's contents.
        if (!state.bluetoothOn) {
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.status_bluetoothoff));
            statusText.setText(R.string.ambit_bluetooth_not_enabled);
            statusText2.setText(R.string.ambit_bluetooth_not_enabled_2);
            statusText2.setVisibility(View.VISIBLE);
            setProgressVisible(false);
        } else {
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.status_ambitbg));
            if (watchScanner.getScannedWatches2().isEmpty()) {
                statusText.setText(getText(R.string.watch_scanning));
                // The second line is hidden, but its text is still set so it is ready if it is
                // shown again.
                statusText2.setVisibility(View.INVISIBLE);
                statusText2.setText(R.string.watch_scanning_2);
            } else {
                statusText.setText(getText(R.string.text_watch_found));
                statusText.setVisibility(View.VISIBLE);
                statusText2.setText("");
            }
            setProgressVisible(true);
        }

        // The list and both buttons are updated on every status refresh whichever branch ran.
        updateWatchList();
        instructionsButton.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.VISIBLE);
    }

    private void setProgressVisible(final boolean visible) {
        final View view = getView();
        if (view == null) {
            return;
        }
        final View progress = view.findViewById(R.id.progress_watch);
        if (visible) {
            progress.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the progress view's space in the layout.
            progress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update scanned watch list.
     */
    private void updateWatchList() {
        if (!isAdded()) {
            // Fragment is not added to an activity, prevent state refresh
            return;
        }

        // The list is shown only when the adapter has watches and the scanner is scanning. The
        // button layout is the opposite, visible whenever the list is not.
        boolean scanning = watchScanner.isScanning();
        boolean wantShown = !scannedWatchAdapter.isEmpty() && scanning;
        boolean currentlyShown = scannedWatchList.getVisibility() == View.VISIBLE;

        // Sorting, notifying and then clearing dirty keeps the next refresh tick from redrawing
        // again unless addWatch changes something first.
        scannedWatchAdapter.sort();

        scannedWatchAdapter.notifyDataSetChanged();
        scannedWatchAdapter.dirty = false;
        watchButtonLayout.setVisibility(!wantShown ? View.VISIBLE : View.GONE);

        // Animate if changed
        if (wantShown != currentlyShown) {
            // Translates vertically from one full own height below to the normal position over 250
            // ms; when hiding, the reversed interpolator plays the same slide backwards, and
            // setFillAfter keeps the final frame.
            Animation slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slideAnimation.setDuration(250);
            slideAnimation.setFillAfter(true);
            if (wantShown) {
                slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                scannedWatchList.startAnimation(slideAnimation);
                scannedWatchList.setVisibility(View.VISIBLE);
            } else {
                slideAnimation.setInterpolator(new AnimationHelper.ReverseInterpolator(new AccelerateDecelerateInterpolator()));
                scannedWatchList.startAnimation(slideAnimation);
                scannedWatchList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps one ScannedWatch per address and is read by the ListView on the UI thread.
     */
    final class ScannedWatchAdapter extends BaseAdapter {
        final List<ScannedWatch> watches;
        private final Context context;
        /**
         * Set by every addWatch call, including updates to existing watches, and cleared only by
         * updateWatchList.
         */
        boolean dirty;

        private ScannedWatchAdapter(Context context) {
            super();
            this.context = context;
            this.watches = new ArrayList<>();
            this.dirty = false;
        }

        /**
         * Returns the ScannedDevice, not its ScannedWatch wrapper.
         */
        @Override public Object getItem(int position) {
            return getDevice(position);
        }

        /**
         * Checks if adapter is empty
         */
        public boolean isEmpty() {
            return watches.isEmpty();
        }

        @Override public int getCount() {
            return this.watches.size();
        }

        private ScannedDevice getDevice(int position) {
            return this.watches.get(position).device;
        }

        /**
         * Item ids are positions, so they change whenever sort reorders the list.
         */
        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ScannedWatchViewHolder holder;

            // Click listeners are attached only when a row is first inflated; the device a click
            // refers to comes from the view tags set on every bind below.
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.layout_scanned_watch, parent, false);
                holder = new ScannedWatchViewHolder();
                holder.name = (TextView) rowView.findViewById(R.id.scanned_watch_name);
                holder.serial = (TextView) rowView.findViewById(R.id.scanned_watch_serial);
                holder.bleMac = (TextView) rowView.findViewById(R.id.scanned_watch_ble_mac);
                holder.pairButton = (SelrozoButton) rowView.findViewById(R.id.pair_watch_button);
                rowView.setTag(holder);

                holder.name.setOnClickListener(clickListener);
                holder.serial.setOnClickListener(clickListener);
                holder.pairButton.setOnClickListener(clickListener);
            } else {
                holder = (ScannedWatchViewHolder) rowView.getTag();
            }

            ScannedDevice device = getDevice(position);

            String normalizedName = device.normalizedName;
            holder.name.setText(DeviceSerialUtils.getName(normalizedName));
            holder.serial.setText(DeviceSerialUtils.getSerial(normalizedName));
            holder.bleMac.setText(device.address);

            // Flagged devices get the secondary text colour on their pair button, and the click
            // handler answers them with AlreadyPairedMessage instead of connecting.
            if (device.hasFlag) {
                holder.pairButton.setTextColor(ContextCompat.getColor(context, R.color.selrozo_text_secondary));
            } else {
                holder.pairButton.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            }

            // Tags must be reset on every bind because a recycled row may now show a different
            // device.
            holder.name.setTag(device);
            holder.serial.setTag(device);
            holder.pairButton.setTag(device);

            return rowView;
        }

        /**
         * Shared by the name, serial and pair views of every row; the tapped view's tag identifies
         * the device.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (!((ScannedDevice) v.getTag()).hasFlag) {
                    ScannedDevice device = (ScannedDevice) v.getTag();
                    new StringBuilder("Watch selected for connection: ").append(device.name);
                    // Scanning stops before the entry is saved and the connection starts;
                    // SystemClock.sleep then blocks the calling thread for 15 ms and ignores
                    // interrupts.
                    watchScanner.stopScanning();
                    SystemClock.sleep(15);
                    deviceStorage.saveDeviceEntry(device);
                    // The emitted value is discarded and a failure is only logged, so the screen
                    // is not told about the outcome here.
                    watchConnector.connect(device.address).subscribe(
                            new rx.functions.Action1<String>() {
                                @Override
                                public void call(String aVoid) {
                                }
                            },
                            new rx.functions.Action1<Throwable>() {
                                @Override public void call(Throwable throwable) {
                                    AppLogger.log("Connecting watch failed: " + throwable.toString());
                                }
                            }
                    );
                } else {
                    messenger.show(new AlreadyPairedMessage());
                }
            }
        };

        /**
         * Add or update watch data if it has not already been added
         *
         * @param scannedDevice the watch to add
         */
        public void addWatch(ScannedDevice scannedDevice) {
            // A known address has its device replaced and its strength smoothed through that
            // watch's own filter, then returns without notifying. A new address is appended and
            // notified immediately, so only new watches show before the next refresh tick.
            this.dirty = true;
            for (ScannedWatch watch : watches) {
                if (watch.device.address.equals(scannedDevice.address)) {
                    watch.device = scannedDevice;
                    watch.signalStrength = watch.rssiFilter.filter(scannedDevice.rssi);
                    return;
                }
            }

            watches.add(new ScannedWatch(scannedDevice));
            notifyDataSetChanged();
        }

        /**
         * Sort watch list by signal strength
         */
        public void sort() {
            // Sorts by descending signalStrength: with -40 and -70, compare returns -70 - (-40) =
            // -30, so -40 comes first.
            Collections.sort(watches, new Comparator<ScannedWatch>() {
                public int compare(ScannedWatch one, ScannedWatch two) {
                    return two.signalStrength - one.signalStrength;
                }
            });
        }
    }

    /**
     * Starts with the raw RSSI of the first scan and seeds its filter with the same value; later
     * scans update signalStrength only through the filter.
     */
    static final class ScannedWatch {
        ScannedDevice device;
        int signalStrength;
        final AlphaTrimmedMeanFilter rssiFilter;

        public ScannedWatch(ScannedDevice device) {
            this.device = device;
            this.signalStrength = device.rssi;
            this.rssiFilter = new AlphaTrimmedMeanFilter(this.signalStrength);
        }
    }

    /**
     * Caches a row's views so a recycled row skips findViewById.
     */
    private static final class ScannedWatchViewHolder {
        TextView name;
        TextView serial;
        TextView bleMac;
        SelrozoButton pairButton;
    }
}
