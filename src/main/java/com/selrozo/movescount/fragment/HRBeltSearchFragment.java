/*
 * Lists heart-rate belts reported by the Bluetooth scanner and records the one the user taps as
 * the paired belt. Scanner callbacks arrive in onDeviceFound, hop to the UI thread and append an
 * HRBeltDevice to the adapter backed by deviceList, skipping addresses already listed. A tap stops
 * scanning, saves the device entry, disconnects a different directly connected sensor, writes the
 * belt's name, address and serial to settings and moves the host activity's pager back to page
 * zero. onPause stops scanning and removes the observer, so results are only shown while the
 * fragment is resumed.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.activity.HRBeltPairingInstructionsActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableFragment;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.bluetooth.BluetoothScanner;
import com.selrozo.movescount.manager.bluetooth.ScannedDevice;
import com.selrozo.movescount.manager.bluetooth.SmartSensorObserver;
import com.selrozo.movescount.manager.connection.SensorConnector;
import com.selrozo.movescount.manager.connection.SensorState;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;

import java.util.ArrayList;

import javax.inject.Inject;

public final class HRBeltSearchFragment extends InjectableFragment implements SmartSensorObserver {

    /**
     * The injected fields are filled by HRBeltSearchFragment_MembersInjector.injectMembers; note
     * that pairingStorage receives the SettingsStore provider's instance.
     */
    @Inject public SensorStateManager sensorStateManager;
    @Inject SensorConnector deviceConnector;
    @Inject public HeartRateManager heartRateManager;
    @Inject public SelrozoDeviceServiceWrapper deviceServiceWrapper;
    @Inject SettingsStore pairingStorage;
    @Inject public BluetoothScanner watchScanner;
    @Inject DeviceInfoStore deviceStorage;

    /**
     * Set to true on the first row tap and never reset in this class; it is public so other code
     * can tell whether a belt was picked.
     */
    public boolean hasSelectedDevice = false;

    public static HRBeltSearchFragment newInstance() {
        return new HRBeltSearchFragment();
    }

    @Override protected void inject(AppComponent2 component) {
        component.inject(this);
    }

    /**
     * Backed by deviceList, so adapter.add in onDeviceFound appends to that list and notifies the
     * ListView bound in onViewCreated.
     */
    public ArrayAdapter<HRBeltDevice> adapter;
    private ArrayList<HRBeltDevice> deviceList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onOptionsItemSelected for the home button.
        setHasOptionsMenu(true);
        deviceList = new ArrayList<>();
        // Built in onCreate so it already exists when onViewCreated binds it and when scan
        // callbacks call adapter.add.
        adapter = new HRBeltSearchAdapter(getActivity(), deviceList);
    }

    @Override public void onPause() {
        super.onPause();
        // Stopping the scan and unregistering here means no device callbacks reach the fragment
        // while it is paused.
        watchScanner.stopScanning();
        watchScanner.removeObserver2(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Unregisters again at destruction, covering the case where the observer is still
        // registered at this point.
        watchScanner.removeObserver2(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hrbelt_instructions_5, container, false);

    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView mListView = (ListView) view.findViewById(R.id.search_hr_belt_listview);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The adapter returns the HRBeltDevice snapshot, whose device field is what gets
                // saved below.
                HRBeltDevice item = (HRBeltDevice) parent.getItemAtPosition(position);

                hasSelectedDevice = true;

                // Stopping first keeps the list from changing while the selection is being stored.
                watchScanner.stopScanning();
                deviceStorage.saveDeviceEntry(item.device);

                SensorState sensorState = sensorStateManager.getState();

                // The old sensor is dropped only when it is connected in DIRECT mode and its MAC
                // differs from the chosen one: connected to A and tapping B disconnects A, while
                // tapping A again disconnects nothing.
                if (sensorState.isConnected() && sensorState.connectionMode == SensorState.ConnectionMode.DIRECT) {
                    if (!item.address.equals(heartRateManager.getMacAddress())) {
                        // Success is ignored via Actions.empty and a failure is only logged, so
                        // the pairing steps below run whether or not the disconnect works.
                        deviceConnector.disconnect(heartRateManager.getMacAddress()).subscribe(rx.functions.Actions.empty(), new rx.functions.Action1<Throwable>() {
                            @Override public void call(Throwable throwable) {
                                Log.w("HRBeltSearchFragment", "Disconnecting sensor failed: " + throwable.toString(), throwable);
                            }
                        });
                    }
                }

                pairingStorage.setHrBeltName(item.name);
                pairingStorage.setHrBeltAddress(item.address);
                // A missing serial is stored as empty strings in both the visible and internal
                // slots, so settings never receive null from here.
                if (item.serial != null) {
                    pairingStorage.setHrBeltSerialVisible(item.serial);
                    pairingStorage.setHrBeltSerialInternal(item.serial);
                } else {
                    pairingStorage.setHrBeltSerialVisible("");
                    pairingStorage.setHrBeltSerialInternal("");
                }
                // Firmware version and battery level are blanked because they described whatever
                // belt was stored before this selection.
                pairingStorage.setHrBeltFwVersion("");
                pairingStorage.setHrBeltBatteryLevel("");

                ((HRBeltPairingInstructionsActivity) getActivity()).pager.setCurrentItem(0);
            }
        });
    }


    /**
     * Only the home item does anything (it goes back), but true is returned for every item, so all
     * menu selections are treated as consumed here.
     */
    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDeviceFound(final ScannedDevice device) {
        // getActivity() is null once the fragment is detached; scan results arriving then are
        // dropped.
        Activity activity = getActivity();
        if (activity != null) {
            // The adapter is read and modified only inside this UI-thread runnable, whatever
            // thread the scanner reports on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Check if in list already; devices without an address are skipped
                    boolean inList = true;

                    // With an address, the loop compares it against each listed entry: if "AA" and
                    // "BB" are shown, "BB" sets inList and is skipped while "CC" leaves it false
                    // and gets added.
                    if (!TextUtils.isEmpty(device.address)) {
                        inList = false;
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (device.address.equals(adapter.getItem(i).address)) {
                                inList = true;
                                break;
                            }
                        }
                    }

                    if (!inList) {
                        // Each row wraps the ScannedDevice so a later tap can save the full scan
                        // record.
                        adapter.add(new HRBeltDevice(device));
                    }
                }
            });
        }
    }

    /**
     * Immutable snapshot of a scan result's address, name, RSSI and serial taken when the row is
     * created; later scans of the same address do not update it.
     */
    private static final class HRBeltDevice {
        final String address;
        final String name;
        private final int signalStrength;
        final String serial;
        final ScannedDevice device;

        public HRBeltDevice(ScannedDevice device) {
            this.address = device.address;
            this.name = device.name;
            this.signalStrength = device.rssi;
            this.serial = device.serial;
            this.device = device;
        }
    }

    /**
     * Inflates hr_belt_search_item rows and shows the belt name with either its serial or its
     * address beneath.
     */
    private final class HRBeltSearchAdapter extends ArrayAdapter<HRBeltDevice> {
        private final Context context;

        public HRBeltSearchAdapter(Context context, ArrayList<HRBeltDevice> values) {
            super(context, R.layout.hr_belt_search_item, values);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A recycled row is reused as is; a new one is inflated only when none is offered.
            if(rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.hr_belt_search_item, parent, false);
            }

            HRBeltDevice selectedItem = getItem(position);

            TextView title = (TextView) rowView.findViewById(R.id.hr_belt_search_item_title);
            TextView subtitle = (TextView) rowView.findViewById(R.id.hr_belt_search_item_subtitle);
            title.setText(selectedItem.name);

            // A serial that is null or empty falls back to the address: serial "" with address
            // "AA" shows "AA" as the subtitle.
            if (selectedItem.serial != null && !"".equals(selectedItem.serial)) {
                subtitle.setText(selectedItem.serial);
            } else {
                subtitle.setText(selectedItem.address);
            }

            return rowView;
        }
    }
}
