/*
 * Runs the watch-status screen shown when no watch is paired: it scans for Bluetooth watches,
 * lists them strongest signal first and starts a connection when one is tapped. onCreateView binds
 * views, injects dependencies from the host activity and builds the handler and adapter. onResume
 * registers for scan results, starts scanning or shows a notification-access dialog, follows
 * watch-state changes and starts a 2-second refresh loop; onPause undoes each of these.
 * onDeviceFound feeds the adapter's list, and updateStatusViews, the refresh loop and
 * updateWatchList turn that list and the watch state into the screen.
 */
package com.selrozo.movescount.mainview.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.analytics.AppboyHelper;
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
import com.selrozo.movescount.manager.connect.WatchStateStore.StateChange;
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

public class NoDeviceFragment extends Fragment implements WhiteboardObserver {

    @Inject WatchList watchRepository;
    @Inject BluetoothScanner watchScanner;
    @Inject DeviceInfoStore deviceStorage;
    @Inject DeviceConnector watchConnector;
    @Inject WatchStateStore watchStateStore;
    @Inject Messenger messenger;
    @Inject BluetoothPairingManager bluetoothAdapterHelper;
    @Inject SettingsStore notificationPrefs;

    @BindView(R.id.button_buy_now) Button buttonBuy;
    @BindView(R.id.button_watch_instructions) Button buttonInstruction;
    @BindView(R.id.text_watch_status) TextView textStatus;
    @BindView(R.id.text_watch_status2) TextView textStatus2;
    @BindView(R.id.listview_scanned_watches) ListView listViewScannedWatches;
    @BindView(R.id.watch_view_button_layout) View layoutButtons;

    /**
     * Holds the watch-state subscription made in onResume; onPause unsubscribes it without a null
     * check, so onPause relies on onResume having run first.
     */
    private rx.Subscription scanSubscription;
    private WatchListAdapter watchAdapter;
    private Handler handler;

    /**
     * One entry per watch address: watch is replaced by each newer scan result, and signalStrength
     * is the smoothed RSSI that decides the sort order.
     */
    static final class ScannedWatch {
        final AlphaTrimmedMeanFilter rssiFilter;
        ScannedDevice watch;
        int signalStrength;

        public ScannedWatch(ScannedDevice scannedDevice) {
            this.watch = scannedDevice;
            signalStrength = scannedDevice.rssi;
            // The filter is seeded with the first reading, so the first sorted value equals the
            // raw RSSI.
            rssiFilter = new AlphaTrimmedMeanFilter(signalStrength);
        }
    }

    /**
     * onDeviceFound changes watches directly, sets needsRefresh and notifies when it adds a watch.
     * updateWatchList sorts the list and notifies again.
     */
    final class WatchListAdapter extends BaseAdapter {
        private final Context context;
        /**
         * Changed directly by the fragment in onDeviceFound and updateWatchList rather than
         * through adapter methods; list position doubles as the item id.
         */
        final List<ScannedWatch> watches;
        /**
         * Set by onDeviceFound on every result and cleared by updateWatchList; refreshRunnable
         * only re-sorts while it is true.
         */
        boolean needsRefresh;

        /**
         * One listener shared by every row; it reads the ScannedDevice that getView stores as the
         * tag of the tapped view and takes one of three paths: log only, connect, or show the
         * already-paired message.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScannedDevice tag = (ScannedDevice) v.getTag();
                if (tag.name.contains("3 Fitness")) {
                    // These watches are not paired from this list; only the attempt is logged
                    AppboyHelper.logAppboyEvent("WatchPairingAttempt");
                } else if (!tag.hasFlag) {
                    // Same object as tag, read again from the view.
                    ScannedDevice watch = (ScannedDevice) v.getTag();
                    new StringBuilder("Watch selected for connection: ").append(watch.name);

                    // Scanning stops before the connection starts, then the click-handling thread
                    // blocks for 15 ms.
                    watchScanner.stopScanning();
                    SystemClock.sleep(15);

                    // The device entry is saved before connecting, so it stays stored even when
                    // the connection fails.
                    deviceStorage.saveDeviceEntry(watch);

                    // The subscription is not kept, so onPause does not cancel it. Success does
                    // nothing here, and failure is only logged.
                    watchConnector.
                            connect(watch.address).
                            subscribe(new rx.functions.Action1<Object>() {
                                @Override
                                public void call(Object pairedDevice) {
                                }
                            }, new rx.functions.Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    AppLogger.log("Connecting watch failed: " + e.toString());
                                }
                            });
                } else {
                    // Reached when hasFlag is set; such rows get the dimmed button color in
                    // getView.
                    messenger.show(new AlreadyPairedMessage());
                }
            }
        };

        /**
         * Built once per view creation in onCreateView, so a recreated view starts with an empty
         * list.
         */
        private WatchListAdapter(Context context) {
            this.context = context;
            watches = new ArrayList<>();
            needsRefresh = false;
        }

        @Override
        public boolean isEmpty() {
            return watches.isEmpty();
        }

        @Override
        public int getCount() {
            return watches.size();
        }

        @Override
        public Object getItem(int position) {
            return getWatch(position);
        }

        private ScannedDevice getWatch(int position) {
            return watches.get(position).watch;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever updateWatchList re-sorts the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: inflation, the holder lookup and the click listener setup happen
            // only once per row view, and later binds reuse the holder stored as the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.layout_scanned_watch, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.scanned_watch_name);
                holder.serialView = (TextView) convertView.findViewById(R.id.scanned_watch_serial);
                holder.macView = (TextView) convertView.findViewById(R.id.scanned_watch_ble_mac);
                holder.pairButton = (SelrozoButton) convertView.findViewById(R.id.pair_watch_button);
                convertView.setTag(holder);
                // macView gets no listener, so tapping the address does nothing.
                holder.nameView.setOnClickListener(clickListener);
                holder.serialView.setOnClickListener(clickListener);
                holder.pairButton.setOnClickListener(clickListener);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // normalizedName is passed to DeviceSerialUtils twice, once for the displayed name and
            // once for the serial.
            ScannedDevice sw = getWatch(position);
            String watchName = sw.normalizedName;
            holder.nameView.setText(DeviceSerialUtils.getName(watchName));
            holder.serialView.setText(DeviceSerialUtils.getSerial(watchName));
            holder.macView.setText(sw.address);
            // Flagged rows are only dimmed; their button stays clickable and leads to the
            // already-paired message.
            if (sw.hasFlag) {
                holder.pairButton.setTextColor(ContextCompat.getColor(context, R.color.selrozo_text_secondary));
            } else {
                holder.pairButton.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            }
            // Tags are reset on every bind so a recycled row points at its current device, not the
            // one it showed before.
            holder.nameView.setTag(sw);
            holder.serialView.setTag(sw);
            holder.pairButton.setTag(sw);
            return convertView;
        }
    }

    private static final class ViewHolder {
        TextView nameView;
        TextView serialView;
        TextView macView;
        SelrozoButton pairButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_device, container, false);

        ButterKnife.bind(this, view);

        // get components
        FragmentActivity activity = getActivity();
        // The host activity must implement ComponentSource; any other host fails here before
        // injection, leaving every @Inject field null.
        if (!(activity instanceof ComponentSource)) {
            throw new IllegalArgumentException("Parent Activity does not implement ActivityComponentHolder!");
        }
        ((ComponentSource) activity).get().inject(this);

        handler = new Handler();
        watchAdapter = new WatchListAdapter(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is attached after onCreateView has created it and bound the ListView.
        listViewScannedWatches.setAdapter(watchAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();

        final Context context = getActivity();

        // The analytics events fire only while the fragment is marked visible to the user.
        if (getUserVisibleHint()) {
            Analytics.logEvent("Did navigate to DeviceStatusView");
            Analytics.logEventWithDeviceDetails("Device Sync Details Navigate");
            AppLogger.log("ViewWatchOnResume");
        }

        // The fragment registers for results before any scan starts in this method, so early
        // results are not missed.
        watchScanner.addObserver2(this);

        final String thisPackageName = context.getPackageName();
        // The secure setting is a colon-separated list of flattened component names. With
        // "pkg.a/pkg.a.L:pkg.b/.S" and this app's package pkg.b, the second entry matches and
        // notificationEnabled becomes true.
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        boolean notificationEnabled = false;

        // null means the query failed; that is logged and treated as disabled, like an empty
        // string.
        if (flat == null) {
            Analytics.logEventWithDeviceDetails("Notification Listener Settings Query Failed");
        } else if (!TextUtils.isEmpty(flat)) {
            String[] names = flat.split(":");
            for (String name : names) {
                ComponentName componentNameName = ComponentName.unflattenFromString(name);
                // Entries that do not parse as a component name give null and are skipped.
                boolean validName = componentNameName != null;
                if (validName && TextUtils.equals(thisPackageName, componentNameName.getPackageName())) {
                    notificationEnabled = true;
                    break;
                }
            }
        }

        // The flag is set before the dialog opens, so a later resume goes straight to scanning. On
        // the dialog path this resume starts no scan; one can still start from a later watch-state
        // change.
        if (!notificationEnabled && !notificationPrefs.getNotificationSettingsFlag()) {
            notificationPrefs.setNotificationSettingsFlag();

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.dialog_enable_notifications_message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.alert_button_ok_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    // Without a matching activity, startActivity would throw
                    // ActivityNotFoundException, so that case is logged instead.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Analytics.logEventWithDeviceDetails("Notification Listener Settings Intent Failed");
                    }
                }
            });

            builder.create().show();
        } else {
            startScanning();
        }

        // Only changes to bluetoothOn or pairingState pass the filter, and they are handled on the
        // main thread because the handler touches views.
        scanSubscription = watchStateStore.
                observeState().
                filter(new rx.functions.Func1<StateChange, Boolean>() {
                    @Override
                    public Boolean call(StateChange stateChange) {
                        return stateChange.current.bluetoothOn != stateChange.previous.bluetoothOn ||
                                stateChange.current.pairingState != stateChange.previous.pairingState;
                    }
                }).
                observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).
                subscribe(new rx.functions.Action1<StateChange>() {
                    @Override
                    public void call(StateChange stateChange) {
                        // Scanning restarts once Bluetooth is on and no watch is paired, such as
                        // after the user turns Bluetooth back on.
                        if (stateChange.current.bluetoothOn &&
                                stateChange.current.pairingState == WatchState.PairingState.NOT_PAIRED) {
                            startScanning();
                        }
                        updateStatusViews();
                    }
                });
        // The status is drawn once now instead of waiting for the first state change.
        updateStatusViews();

        // Starts the refresh loop; refreshRunnable reposts itself until onPause removes it.
        handler.postDelayed(refreshRunnable, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every step taken in onResume is undone here: observer, state subscription, scan and
        // refresh loop.
        watchScanner.removeObserver2(this);
        scanSubscription.unsubscribe();

        watchScanner.stopScanning();

        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onDeviceFound(ScannedDevice watch) {
        // Marked dirty even when only a known watch is updated, so the next refresh re-sorts by
        // the new signal.
        watchAdapter.needsRefresh = true;

        for (ScannedWatch sw : watchAdapter.watches) {
            // Watches are matched by address. A known watch gets the newest result and a smoothed
            // RSSI but no redraw; the redraw waits for the refresh loop.
            if (sw.watch.address.equals(watch.address)) {
                sw.watch = watch;
                sw.signalStrength = sw.rssiFilter.filter(watch.rssi);
                return;
            }
        }
        // A new watch is appended and shown at once, unsorted until the next updateWatchList.
        watchAdapter.watches.add(new ScannedWatch(watch));
        watchAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.image_watch_status)
    public void onDeviceClicked() {
        // Acts only while Bluetooth is off. It asks the system to enable it and calls
        // startScanning right away, without waiting for the user's answer.
        if (!bluetoothAdapterHelper.isBluetoothEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            startScanning();
        }
    }

    private void startScanning() {
        watchScanner.startScanning();
    }

    private void updateStatusViews() {
        // No update runs before the fragment is attached or after its view is gone, which matters
        // for late state changes.
        if (!isAdded()) {
            return;
        }

        final View view = getView();
        if (view == null) {
            return;
        }

        final ImageView statusImage = (ImageView) view.findViewById(R.id.image_watch_status);

        final WatchState state = watchStateStore.getState();
        // With Bluetooth off, the off icon and both texts are shown and the progress indicator is
        // hidden.
        if (!state.bluetoothOn) {
            final Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.status_bluetoothoff);
            statusImage.setImageDrawable(drawable);
            textStatus.setText(R.string.ambit_bluetooth_not_enabled);
            textStatus2.setText(R.string.ambit_bluetooth_not_enabled_2);
            textStatus2.setVisibility(View.VISIBLE);

            setProgressVisible(false);
        } else {
            final Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.status_ambitbg);
            statusImage.setImageDrawable(drawable);

            // This check uses the scanner's own list, not the adapter's, so the text and the list
            // can briefly disagree.
            List<ScannedDevice> scannedWatches = watchScanner.getScannedWatches2();
            if (scannedWatches.isEmpty()) {
                textStatus.setText(getText(R.string.watch_scanning));
                textStatus2.setVisibility(View.INVISIBLE);
                textStatus2.setText(R.string.watch_scanning_2);
            } else {
                textStatus.setText(getText(R.string.text_watch_found));
                textStatus.setVisibility(View.VISIBLE);
                textStatus2.setText("");
            }

            setProgressVisible(true);
        }

        // Every path that draws the status also refreshes the list, and the two buttons end up
        // visible either way.
        updateWatchList();

        buttonInstruction.setVisibility(View.VISIBLE);
        buttonBuy.setVisibility(View.VISIBLE);
    }

    private void setProgressVisible(boolean visible) {
        final View view = getView();
        if (view == null) {
            return;
        }

        // A view that is INVISIBLE still takes up its layout space, unlike GONE.
        final View progressView = view.findViewById(R.id.progress_watch);
        if (visible) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs every 2000 ms while resumed and reposts itself whether or not it did any work.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (watchAdapter.needsRefresh) {
                updateWatchList();
            }
            handler.postDelayed(refreshRunnable, 2000);
        }
    };

    private void updateWatchList() {
        if (!isAdded()) {
            return;
        }
        // The list is shown only while scanning and holding at least one watch. Comparing with the
        // current visibility limits the animation to actual changes.
        final boolean scanning = watchScanner.isScanning();
        final boolean haveWatches = !watchAdapter.isEmpty();
        final boolean show = haveWatches && scanning;
        final boolean isVisible = listViewScannedWatches.getVisibility() == View.VISIBLE;

        // Strongest signal first
        Collections.sort(watchAdapter.watches, new Comparator<ScannedWatch>() {
            @Override
            public int compare(ScannedWatch lhs, ScannedWatch rhs) {
                // The sort is descending by smoothed RSSI. For A at -60 and B at -80, compare(A,
                // B) = -80 - (-60) = -20, so A comes first.
                return rhs.signalStrength - lhs.signalStrength;
            }
        });

        watchAdapter.notifyDataSetChanged();
        watchAdapter.needsRefresh = false;

        // The button row and the list take turns: the buttons are hidden whenever the list is
        // shown.
        layoutButtons.setVisibility(show ? View.GONE : View.VISIBLE);
        boolean changeVisibility = show != isVisible;
        if (changeVisibility) {
            // Slides the list by one view height on the Y axis, from below up to its place, over
            // 250 ms. Hiding uses the same animation with its interpolator wrapped in
            // AnimationHelper.ReverseInterpolator.
            final Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(250);
            animation.setFillAfter(true);

            if (show) {
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                listViewScannedWatches.startAnimation(animation);
                listViewScannedWatches.setVisibility(View.VISIBLE);
            } else {
                animation.setInterpolator(new AnimationHelper.ReverseInterpolator(new AccelerateDecelerateInterpolator()));
                listViewScannedWatches.startAnimation(animation);
                listViewScannedWatches.setVisibility(View.GONE);
            }
        }
    }

}
