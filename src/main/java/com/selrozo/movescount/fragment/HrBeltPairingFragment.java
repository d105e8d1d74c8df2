/*
 * Drives the heart-rate belt pairing screen. It shows Bluetooth and belt status, lets the user
 * forget the paired belt, and on each resume runs a delayed connection test that asks the sensor
 * connector to connect to the stored belt. Status follows SensorStateManager: every observed state
 * change calls updateStatusView on the main thread. Lifecycle order matters: onResume registers
 * the listener, postpones the pending disconnect and sets resumed before starting the test, and
 * onPause undoes these and stops the test on a background thread. The flags connectTestRunning and
 * connectRequested are shared by the test, its teardown and that thread, so teardown undoes only a
 * connect this screen asked for.
 */
package com.selrozo.movescount.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.activity.BaseActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableFragment;
import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.connection.SensorConnector;
import com.selrozo.movescount.manager.connection.SensorState;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.util.PendingHRSDisconnecter;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;

public final class HrBeltPairingFragment extends InjectableFragment implements HeartRateManager.HeartRateListener {

    /**
     * Records the last status layout shown: showDisconnectedState sets NotConnected and the
     * connected branch of updateStatusView sets Connected.
     */
    public enum ConnectionState {
        NotConnected, Connected;
    }

    /**
     * These collaborators are set by HrBeltPairingFragment_MembersInjector when inject runs.
     * hrPrefs supplies the stored belt name, address, battery level, serial and firmware shown on
     * screen.
     */
    HeartRateManager heartRateManager;
    SelrozoDeviceServiceWrapper deviceService;
    SensorStateManager stateProvider;
    WatchStateStore watchStateProvider;
    SensorConnector hrSensorConnector;
    BluetoothPairingManager bluetoothState;
    PendingHRSDisconnecter pendingDisconnecter;
    SettingsStore hrPrefs;

    /**
     * Set to true only when the test has actually called connect. stopConnectionTest checks it so
     * that it disconnects or cancels only a connection this screen requested.
     */
    boolean connectRequested = false;

    private Button pairButton;
    private Button buyButton;
    private Button forgetButton;

    private ImageView statusImage;
    private TextView statusTextPrimary;
    private TextView statusTextSecondary;

    private Subscription subscription;
    /**
     * Tracks onResume and onPause. The delayed test and onDeviceInfoChanged return early while it
     * is false.
     */
    private boolean resumed = false;
    /**
     * When true, onResume starts a connection test. startConnectionTest sets it back to true each
     * time it runs.
     */
    public boolean shouldRestart = true;

    /**
     * Marked volatile because the main thread writes it during the test and the background thread
     * in stopConnectionTestInBackground reads it.
     */
    volatile boolean connectTestRunning = false;
    /**
     * When true, the background stop skips stopConnectionTest. It is reset to false after each
     * background stop.
     */
    boolean connectFailed = false;

    /**
     * Copied from heartRateManager in onViewCreated. The methods below read the address into local
     * variables of the same name instead.
     */
    private String sensorAddress = "";
    private ConnectionState connectionState = ConnectionState.NotConnected;

    @Override
    protected void inject(AppComponent2 appComponent) {
        appComponent.inject(this);
    }

    public static HrBeltPairingFragment newInstance() {
        return new HrBeltPairingFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        heartRateManager.addListener(this);
        // postponeDisconnect here and resumeDisconnect in onPause bracket the time this screen is
        // in front.
        pendingDisconnecter.postponeDisconnect();
        // Must be true before the test starts, because the posted test does nothing when resumed
        // is false.
        resumed = true;
        if (shouldRestart) {
            startConnectionTest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        heartRateManager.removeListener(this);
        pendingDisconnecter.resumeDisconnect();
        resumed = false;
        // Called after resumed is cleared, so a test that is still in its one-second delay also
        // returns without acting.
        stopConnectionTestInBackground();
    }

    /**
     * Stops device-info reading and the connection test, as when the screen is left. This work
     * runs off the main thread, and any exception thrown in it is dropped, so the caller never
     * fails because of it.
     */
    public void stopConnectionTestInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (heartRateManager.deviceInfoRunning) {
                        heartRateManager.stopReadingDeviceInfo();
                    }
                    // Teardown runs only for a test in progress and is skipped after a failed
                    // connect. connectFailed is then cleared for the next pause.
                    if (connectTestRunning && !connectFailed) {
                        stopConnectionTest();
                    }
                    connectFailed = false;
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Undoes the test according to the sensor state. A KOMPOSTI-mode connect still in progress is
     * handed to pendingDisconnecter, to be disconnected once it connects. A connection this screen
     * requested is dropped unless the screen was opened from recording. Any other state that is
     * not DISCONNECTED after a requested connect has its connect request cancelled at the device
     * service. It runs on the background thread started by stopConnectionTestInBackground.
     */
    private void stopConnectionTest() {
        if (connectTestRunning) {
            SensorState hrsState = stateProvider.getState();
            if (hrsState.connectionState == SensorState.ConnectionState.CONNECTING && hrsState.connectionMode == SensorState.ConnectionMode.KOMPOSTI) {
                String sensorAddress = heartRateManager.getMacAddress();
                // A null or empty address means no belt is known, so no disconnect is scheduled.
                if (sensorAddress != null && !"".equals(sensorAddress)) {
                    pendingDisconnecter.disconnectAfterConnected(sensorAddress);
                }
                // Returns before the flags below are cleared, so on this path connectTestRunning
                // stays true.
                return;
            }
            else if (connectRequested && hrsState.isConnected()) {
                boolean callingFromRecord = false;
                try {
                    // getActivity() can be null on this background thread after the fragment
                    // detaches. The caught NullPointerException then leaves the flag false.
                    callingFromRecord = getActivity().getIntent().getBooleanExtra("callingFromRecord", false);
                } catch (NullPointerException e) {
                }
                String address = heartRateManager.getMacAddress();
                if (address != null && !"".equals(address)) {
                    // When the screen was opened from recording, the sensor is left connected.
                    if (!callingFromRecord) {
                        hrSensorConnector.disconnect(address).subscribe(Actions.empty(), new Action1<Throwable>() {
                            @Override public void call(Throwable throwable) {
                                Log.w("HrBeltPairingFragment", "Disconnecting sensor failed: " + throwable.toString(), throwable);
                            }
                        });
                    }
                }
            }
            else if (connectRequested && hrsState.connectionState != SensorState.ConnectionState.DISCONNECTED) {
                deviceService.cancelConnectRequest();
            }
        }
        connectTestRunning = false;
        connectRequested = false;
    }

    /**
     * Shows the current status at once, then sleeps one second on a new thread and posts the test
     * to the main looper. The posted test returns early in these cases: the screen is paused, the
     * sensor is already connected or connecting, or a belt is stored while the watch or sensor is
     * busy. With a stored name and address it requests a connection, and if either is missing it
     * clears the stored belt info. Of the paths past the resumed check, only the connect request
     * leaves connectTestRunning true.
     */
    public void startConnectionTest() {
        shouldRestart = true;
        updateStatusView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);    // Delay before running the connection test on the main thread.
                } catch (InterruptedException e) {
                }
                // Posting to the main looper runs the state checks and the connector call on the
                // UI thread once the delay is over.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been paused during the delay; onResume runs the test again.
                        if (!resumed) {
                            return;
                        }
                        connectTestRunning = true;
                        connectRequested = false;

                        int callingActivity = 0;
                        // A null activity falls back to 0 through the caught NullPointerException.
                        try {
                            callingActivity = getActivity().getIntent().getIntExtra("callingActivity", 0);
                        } catch (NullPointerException e) {
                        }

                        new StringBuilder("XXX startConnTest  hrbeltmode: ").append(hrPrefs.getHrBeltMode().value)
                                .append(", name: ").append(hrPrefs.getHrBeltName())
                                .append(", address: ").append(hrPrefs.getHrBeltAddress())
                                .append(", callingActivity: ").append(callingActivity);

                        SensorState hrsState = stateProvider.getState();
                        WatchState wtState = watchStateProvider.getState();
                        // A link that is already up or being set up is left alone, and the test
                        // ends without a request.
                        if (hrsState.connectionState == SensorState.ConnectionState.CONNECTED || hrsState.connectionState == SensorState.ConnectionState.CONNECTING) {
                            heartRateManager.isConnected();
                            connectTestRunning = false;
                            return;
                        }

                        String sensorAddress = heartRateManager.getMacAddress();
                        String sensorName = hrPrefs.getHrBeltName();

                        // Example: a name and address are stored but the watch reports busy. The
                        // test ends with connectRequested still false, so a later teardown does
                        // not touch the sensor.
                        if (sensorName != null && !sensorName.isEmpty() && sensorAddress != null && !sensorAddress.isEmpty() && (wtState.isBusy() || hrsState.isTaskActive())) {
                            new StringBuilder("XXX HR sensor name and address ok, name: ").append(sensorName)
                                    .append(", address: ").append(sensorAddress)
                                    .append(", but system is busy. Watch busy = ").append(wtState.isBusy())
                                    .append(", sensor busy = ").append(hrsState.isTaskActive())
                                    .append(". Falling through startConnTest.");
                            connectTestRunning = false;
                            return;
                        }

                        if (sensorName != null && !sensorName.isEmpty() && sensorAddress != null && !sensorAddress.isEmpty()) {
                            new StringBuilder("XXX invoking connectHRS name: ").append(sensorName)
                                    .append(", address: ").append(sensorAddress)
                                    .append(", prefs.getHRBeltFirmwareVersion(): ").append(hrPrefs.getHrBeltFwVersion());
                            // Set before connect is called, so stopConnectionTest treats the
                            // resulting connected or connecting state as this screen's own
                            // request. Connect errors are only logged.
                            connectRequested = true;
                            hrSensorConnector.connect(sensorName, sensorAddress).subscribe(Actions.empty(), new Action1<Throwable>() {
                                @Override public void call(Throwable throwable) {
                                    Log.w("HrBeltPairingFragment", "Connecting sensor failed. " + throwable.toString(), throwable);
                                }
                            });
                        }
                        else {
                            new StringBuilder("XXX startConnTest: Invalid belt name (").append(sensorName)
                                    .append(") or address (").append(sensorAddress)
                                    .append("), reset HR belt preferences.");

                            // A missing name or address makes the stored belt unusable, so its
                            // stored info is reset.
                            heartRateManager.clearStoredInfo();

                            connectTestRunning = false;
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hrbelt_instructions_1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buyButton = (Button) view.findViewById(R.id.button_buy_hr);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.sensorshop.example/smartsensor"));
                startActivity(goToMarket);
            }
        });

        pairButton = (Button) view.findViewById(R.id.button_pair_hr);
        forgetButton = (Button) view.findViewById(R.id.button_forget_hr);
        // Forgetting ends the link according to its state. A connected sensor, or one connecting
        // in DIRECT mode, is disconnected through the connector, and a KOMPOSTI-mode connect in
        // progress is cancelled at the device service. In every case the gatt reference and stored
        // info are cleared and the not-connected layout is shown.
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If HR belt is paired, turn it off and forget the data of the paired belt.
                SensorState sensorState = stateProvider.getState();

                if (sensorState.isConnected() || (sensorState.connectionState == SensorState.ConnectionState.CONNECTING && sensorState.connectionMode == SensorState.ConnectionMode.DIRECT)) {
                    hrSensorConnector.disconnect(heartRateManager.getMacAddress()).subscribe(Actions.empty(), new Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                            Log.w("HrBeltPairingFragment", "Disconnecting sensor failed: " + throwable.toString(), throwable);
                        }
                    });
                }
                else if (sensorState.connectionState == SensorState.ConnectionState.CONNECTING && sensorState.connectionMode == SensorState.ConnectionMode.KOMPOSTI) {
                    deviceService.cancelConnectRequest();
                }
                heartRateManager.gatt = null;
                heartRateManager.clearStoredInfo();
                showDisconnectedState(false);
            }
        });

        statusImage = (ImageView) view.findViewById(R.id.image_hrbelt_status);
        statusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap asks the system to enable Bluetooth only while it is off. Otherwise it
                // does nothing.
                if (!bluetoothState.isBluetoothEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(enableBtIntent);
                }
            }
        });
        statusImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SensorState state = stateProvider.getState();
                if (state.isConnected() && state.connectionMode == SensorState.ConnectionMode.KOMPOSTI) {
                }
                return true;
            }
        });
        statusTextPrimary = (TextView) view.findViewById(R.id.text_hrbelt_status1);
        statusTextSecondary = (TextView) view.findViewById(R.id.text_hrbelt_status2);

        sensorAddress = heartRateManager.getMacAddress();

        // Each sensor state change redraws the status on the main thread. The subscription is
        // released in onDestroyView.
        subscription = stateProvider.observeStates().
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SensorStateManager.StateChange>() {
                    @Override
                    public void call(SensorStateManager.StateChange   watchState) {
                        updateStatusView();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops redraws once the views they write to are gone.
        subscription.unsubscribe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            getActivity().onBackPressed();
            break;

        default:
            break;
        }

        // Returns true for every item, so unhandled items are also reported as consumed.
        return true;
    }

    /**
     * Shows the not-connected layout: pair and buy buttons are visible and forget is hidden, and
     * connecting only changes the primary text. It does nothing while the activity is missing or
     * paused or any status view is still null, which covers calls before onViewCreated and after
     * detach.
     */
    private void showDisconnectedState(boolean connecting) {
        BaseActivity activity = (BaseActivity)getActivity();
        if (activity == null || activity.paused || statusTextPrimary == null || statusTextSecondary == null || pairButton == null ||
            buyButton == null || forgetButton == null || statusImage == null)
        {
            return;
        }

        connectionState = ConnectionState.NotConnected;
        if (!connecting) {
            statusTextPrimary.setText(R.string.fragment_hrpairing_hr_not_connected);
        }
        else {
            statusTextPrimary.setText(R.string.watch_connecting);
        }
        statusTextSecondary.setText("");
        pairButton.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.VISIBLE);
        forgetButton.setVisibility(View.GONE);
        statusImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.status_hrnotconnected));
    }

    /**
     * Picks one of four layouts from the current sensor state, checked in this order: Bluetooth
     * off, connected, connecting, anything else. Only the final fallback also cancels a pending
     * disconnect, and it does so even when showDisconnectedState returns early. The first two
     * branches write views directly, so they repeat the activity and view guard from
     * showDisconnectedState.
     */
    public void updateStatusView() {
        SensorState sensorState = stateProvider.getState();

        if (!sensorState.bluetoothOn) {
            BaseActivity activity = (BaseActivity)getActivity();
            if (activity == null || activity.paused || statusTextPrimary == null || statusTextSecondary == null || pairButton == null ||
                buyButton == null || forgetButton == null || statusImage == null)
            {
                return;
            }

            statusTextPrimary.setText(R.string.fragment_hrpairing_bluetooth_not_enabled);
            statusTextSecondary.setText(R.string.fragment_hrpairing_bluetooth_not_enabled_2);
            pairButton.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            forgetButton.setVisibility(View.GONE);
            statusImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.status_bluetoothoff));
        } else if (sensorState.isConnected()) {
            BaseActivity activity = (BaseActivity)getActivity();
            if (activity == null || activity.paused || statusTextPrimary == null || statusTextSecondary == null || pairButton == null ||
                buyButton == null || forgetButton == null || statusImage == null)
            {
                return;
            }

            connectionState = ConnectionState.Connected;

            boolean readingDeviceInfo = heartRateManager.deviceInfoRunning;
            String text = getString(R.string.fragment_hrpairing_connected_text);

            // Example: a stored level of 80 is shown as "80%", while null, empty or "--" are shown
            // as "--".
            String batteryText = hrPrefs.getHrBeltBatteryLevel();
            if (batteryText != null && !"".equals(batteryText) && !batteryText.equals("--")) {
                batteryText = String.format("%s%%", batteryText);
            } else {
                batteryText = "--";
            }
            text +=  String.format(getString(R.string.fragment_hrpairing_battery_level_text), batteryText);

            statusTextPrimary.setText(text);

            // The serial is shown as stored here, without the "--" fallback that
            // onDeviceInfoChanged applies.
            String serialText = String.format(getString(R.string.fragment_hrpairing_serial_text), hrPrefs.getHrBeltSerialVisible());
            String firmwareVersion = getString(R.string.fragment_hrpairing_revision_text) + " " + hrPrefs.getHrBeltFwVersion();
            statusTextSecondary.setText(serialText + firmwareVersion);

            pairButton.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            forgetButton.setVisibility(View.VISIBLE);
            statusImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.status_hrconnected));

        } else if (sensorState.connectionState == SensorState.ConnectionState.CONNECTING) {
            showDisconnectedState(true);
        } else {
            showDisconnectedState(false);
            pendingDisconnecter.cancelDisconnect();
        }
    }

    /**
     * Heart-rate samples and connection changes need no action on this screen. The status follows
     * SensorStateManager instead.
     */
    @Override
    public void onHeartRateData(int heartRate, int pressure, int sensorContact, int batteryLevel) {
    }

    @Override
    public void onConnectionChanged(int oldState) {
    }

    /**
     * Rewrites the connected status texts when the belt's battery, serial or firmware info
     * changes. Each value falls back to "--" when it is null, empty or already "--". It returns
     * while the screen is paused, and once resumed it expects the status views to have been found
     * in onViewCreated.
     */
    @Override
    public void onDeviceInfoChanged() {
        if (!resumed)
            return;

        String text = getString(R.string.fragment_hrpairing_connected_text);

        String batteryText = hrPrefs.getHrBeltBatteryLevel();
        if (batteryText != null && !"".equals(batteryText) && !batteryText.equals("--")) {
            batteryText = String.format("%s%%", batteryText);
        } else {
            batteryText = "--";
        }
        text +=  String.format(getString(R.string.fragment_hrpairing_battery_level_text), batteryText);
        statusTextPrimary.setText(text);

        String serialText = hrPrefs.getHrBeltSerialVisible();
        if (serialText != null && !"".equals(serialText) && !serialText.equals("--")) {
            serialText = String.format("%s", serialText);
        } else {
            serialText = "--";
        }
        serialText = String.format(getString(R.string.fragment_hrpairing_serial_text), serialText);

        String firmwareVersion = hrPrefs.getHrBeltFwVersion();
        if (firmwareVersion != null && !"".equals(firmwareVersion) && !firmwareVersion.equals("--")) {
            firmwareVersion = String.format("%s", firmwareVersion);
        } else {
            firmwareVersion = "--";
        }
        firmwareVersion = getString(R.string.fragment_hrpairing_revision_text) + " " + firmwareVersion;

        statusTextSecondary.setText(serialText + firmwareVersion);
    }

}
