/*
 * Connects and disconnects a heart-rate sensor by one of two paths and keeps the shared
 * SensorStateManager's Bluetooth flag, connection mode and connection state in step. The
 * constructor registers this object with the Bluetooth monitor, the device-service callbacks and
 * the heart-rate manager, so the callbacks below feed two subjects: connectedDeviceNames carries
 * type names from onDeviceConnected, and stateChanges carries raw integer states from
 * onConnectionChanged. connect picks the komposti or the direct path from the sensor name, starts
 * the connection, then waits on the matching subject for confirmation. disconnect stops heart-rate
 * streaming first and then tears down the link the way that fits the current mode.
 */
package com.selrozo.movescount.manager.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.deviceid.DeviceGeneration;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.DeviceInfo;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;
import com.selrozo.movescount.util.ArrayUtils;
import com.selrozo.movescount.util.FirmwareVersion;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;
import rx.Single;
import rx.schedulers.Schedulers;

public class SensorConnector implements DeviceServiceCallbacks.ConnectionListener, HeartRateManager.HeartRateListener, BluetoothStateMonitor.StateListener {
    final SensorStateManager connectionState;
    final HeartRateManager sensorManager;
    /**
     * toSerialized lets onDeviceConnected emit from any callback thread without deliveries
     * overlapping.
     */
    final rx.subjects.SerializedSubject<String, String> connectedDeviceNames;
    final SelrozoDeviceServiceWrapper deviceService;
    /**
     * A PublishSubject, so states emitted before connect's wait subscribes are not seen by it.
     */
    final rx.subjects.PublishSubject<Integer> stateChanges;
    private final SettingsStore sensorSettings;
    private final DeviceInfoStore deviceStorage;
    private final DeviceCapabilityFactory deviceIdentifier;
    private final BluetoothAdapter bluetoothAdapter;
    private final WatchStateStore deviceBusyState;
    static final String logTag = SensorConnector.class.getSimpleName();

    public SensorConnector(final BluetoothManager bluetoothManager, final BluetoothStateMonitor bluetoothStateMonitor, final SensorStateManager connectionState, final WatchStateStore deviceBusyState, final DeviceServiceCallbacks deviceServiceCallbacks, final HeartRateManager sensorManager, final DeviceInfoStore deviceStorage, final DeviceCapabilityFactory deviceIdentifier, final SelrozoDeviceServiceWrapper deviceService, final SettingsStore sensorSettings) {
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.connectionState = connectionState;
        this.deviceBusyState = deviceBusyState;
        this.sensorManager = sensorManager;
        this.deviceStorage = deviceStorage;
        this.deviceIdentifier = deviceIdentifier;
        this.deviceService = deviceService;
        this.sensorSettings = sensorSettings;
        this.connectedDeviceNames = rx.subjects.PublishSubject.<String>create().toSerialized();
        this.stateChanges = rx.subjects.PublishSubject.create();
        bluetoothStateMonitor.addListener(this);
        deviceServiceCallbacks.addListener(this);
        sensorManager.addListener(this);
        // Seeds the Bluetooth flag from the adapter's current state, because BT_ON/BT_OFF events
        // only report later changes.
        connectionState.setBluetoothOn(this.bluetoothAdapter.isEnabled());
    }

    /**
     * Checks run in order: empty name, empty MAC, Bluetooth off, busy. Each returns an error
     * Single without changing state. A null name or MAC throws NullPointerException here instead.
     */
    public final Single<String> connect(final String sensorName, final String macAddress) {
        if (sensorName.isEmpty()) {
            return rx.Single.error(new IllegalArgumentException("Sensor name is empty, unable to connect"));
        }

        if (macAddress.isEmpty()) {
            return rx.Single.error(new IllegalArgumentException("MAC address is empty, unable to connect"));
        }

        if (!this.connectionState.getState().bluetoothOn) {
            return rx.Single.error(new IllegalStateException("Bluetooth is off, unable to connect"));
        }

        // Busy means the watch store reports busy or a task such as a firmware update is active.
        if (this.deviceBusyState.getState().isBusy() || this.connectionState.getState().isTaskActive()) {
            return rx.Single.error(new IllegalStateException("Busy, unable to connect"));
        }

        Single<Boolean> connection = null;

        if (ArrayUtils.matchInArrayIgnoreCase(sensorName, BluetoothPairingManager.PAIRING_SENSOR_NAMES)) {
            // These side effects happen at call time, before anyone subscribes. They take place
            // even when the capability check below yields an error, and they are not repeated on
            // retry.
            this.deviceStorage.saveDeviceInfo(new DeviceInfo(sensorName, macAddress, false));
            this.sensorSettings.setHrBeltMode(SettingsStore.HeartRateBeltMode.Smart);
            this.connectionState.setConnectionMode(SensorState.ConnectionMode.KOMPOSTI);

            final ISelrozoDeviceCapabilityInfo capabilityInfo = DeviceCapabilityFactory.createCapabilityInfo(sensorName);

            // Only names recognised as sensors of a known generation go on. Whiteboard sensors are
            // rejected.
            if (capabilityInfo.isSensor() && capabilityInfo.getGeneration() != DeviceGeneration.UNKNOWN) {
                if (capabilityInfo.isWhiteboard()) {
                    connection = rx.Single.error(new UnsupportedOperationException("Connecting whiteboard sensor not supported, name = " + sensorName));
                } else {
                    final SelrozoDeviceServiceWrapper.DeviceInfo deviceInfo = new SelrozoDeviceServiceWrapper.DeviceInfo(true, sensorName);

                    // connectPeripheral runs on the io scheduler. Its Boolean result is checked in
                    // the map below.
                    connection = rx.Single.fromCallable(new Callable() {
                        @Override
                        public final Object call() throws Exception {
                            return deviceService.connectPeripheral(macAddress, deviceInfo);
                        }
                    }).subscribeOn(Schedulers.io()).doOnSubscribe(new rx.functions.Action0() {
                        @Override
                        public final void call() {
                            new StringBuilder("Trying to connect sensor through komposti. Name = ").append(sensorName);
                        }
                    });
                }
            } else {
                connection = rx.Single.error(new IllegalArgumentException("Device is not a recognized sensor, unable to connect. Name = " + sensorName));
            }
        } else if (ArrayUtils.matchInArrayIgnoreCase(sensorName, BluetoothPairingManager.HEART_RATE_SENSOR_NAMES)) {
            // The direct path uses the GATT connection of the heart-rate manager instead of the
            // device service.
            this.sensorSettings.setHrBeltMode(SettingsStore.HeartRateBeltMode.Direct);
            this.connectionState.setConnectionMode(SensorState.ConnectionMode.DIRECT);

            // There is no subscribeOn here, so connectGatt runs on the subscribing thread. It
            // always yields true, so success is decided only by the stateChanges wait.
            connection = rx.Single.fromCallable(new Callable<Boolean>() {
                private Boolean connectDirectly() throws Exception {
                    sensorManager.connectGatt(macAddress);
                    return true;
                }

                @Override
                public final Boolean call() throws Exception {
                    return connectDirectly();
                }
            }).doOnSubscribe(new rx.functions.Action0() {
                @Override
                public void call() {
                    new StringBuilder("Trying to connect sensor directly. Name = ").append(sensorName);
                }
            });
        }

        if (connection == null) {
            // connection is still null only when the name matched neither sensor list.
            connection = rx.Single.error(new IllegalArgumentException("Unknown sensor, connect aborted: " + sensorName));
        } else {
            // retry(2) resubscribes the whole chain up to two more times, so a failed connect
            // call, a false result or a disconnect state gives at most three attempts.
            connection = connection
                    .map(new Func1() {
                        @Override
                        public final Object call(Object o) {
                            // A false connect result becomes an error, which the retry below can
                            // repeat.
                            if (!(Boolean) o) {
                                throw new RuntimeException("Failed to connect sensor");
                            }
                            return sensorName;
                        }
                    })
                    // Wait until the connection is confirmed by the device service or the direct GATT state
                    .flatMap(new Func1() {
                        @Override
                        public Single<String> call(Object o) {
                            // The mode is read when the wait starts. It was set earlier in
                            // connect. On the komposti path the wait ends at the first connected
                            // type name that is a prefix of sensorName, for example the type "HR"
                            // matching the name "HR123".
                            if (connectionState.getState().connectionMode == SensorState.ConnectionMode.KOMPOSTI) {
                                return connectedDeviceNames
                                        .filter(new Func1() {
                                            @Override
                                            public final Object call(Object o) {
                                                String connectedName = (String) o;
                                                return sensorName.startsWith(connectedName);
                                            }
                                        })
                                        .map(new Func1() {
                                            @Override
                                            public final Object call(Object o) {
                                                return sensorName;
                                            }
                                        })
                                        .first()
                                        .toSingle();
                            }
                            // On the direct path the wait takes the first state that is 2 or 0. A
                            // 2 completes with the sensor name, while a 0 throws and so triggers a
                            // retry.
                            return stateChanges
                                    .filter(new Func1() {
                                        @Override
                                        public final Object call(Object o) {
                                            Integer state = (Integer) o;
                                            return state.intValue() == 2 || state.intValue() == 0;
                                        }
                                    })
                                    .map(new Func1() {
                                        @Override
                                        public final Object call(Object o) {
                                            if (((Integer) o).intValue() == 0) {
                                                throw new RuntimeException("State changed to disconnected while connecting");
                                            }
                                            return sensorName;
                                        }
                                    })
                                    .first()
                                    .toSingle();
                        }
                    })
                    .retry(2L);
        }

        // The result is replaced by the MAC address. The 30 second timeout is applied after the
        // retry, so it covers all attempts together. State goes to CONNECTING on subscribe,
        // CONNECTED on success, and DISCONNECTED on any error, timeout included. Callbacks run on
        // the main thread.
        return connection
                .map(new Func1() {
                    @Override
                    public final Object call(Object o) {
                        return macAddress;
                    }
                })
                .timeout(30, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public final void call() {
                        connectionState.setConnectionState(SensorState.ConnectionState.CONNECTING);
                    }
                })
                .doOnSuccess(new rx.functions.Action1() {
                    @Override
                    public final void call(final Object o) {
                        connectionState.setConnectionState(SensorState.ConnectionState.CONNECTED);
                    }
                })
                .doOnError(new rx.functions.Action1() {
                    @Override
                    public final void call(final Object o) {
                        connectionState.setConnectionState(SensorState.ConnectionState.DISCONNECTED);
                    }
                });
    }

    /**
     * Returns a completed Single at once if the state is already DISCONNECTED. A null or empty MAC
     * falls back to the sensor manager's address. Heart-rate streaming is stopped synchronously at
     * call time in both modes.
     */
    public final Single<Void> disconnect(String sensorMacAddress) {
        if (this.connectionState.getState().connectionState == SensorState.ConnectionState.DISCONNECTED) {
            return rx.internal.util.ScalarSynchronousSingle.create(null);
        }

        if (sensorMacAddress == null || sensorMacAddress.isEmpty()) {
            sensorMacAddress = this.sensorManager.getMacAddress();
        }

        if (this.sensorManager.sensorRunning) {
            this.sensorManager.stopReadingSmlHr();
        }

        if (this.sensorManager.hrNotificationsEnabled) {
            this.sensorManager.stopReceivingHr(sensorMacAddress);
        }

        // In direct mode the teardown is immediate and the Single is already complete.
        if (this.connectionState.getState().connectionMode == SensorState.ConnectionMode.DIRECT) {
            this.sensorManager.disconnect();
            this.connectionState.setConnectionState(SensorState.ConnectionState.DISCONNECTED);
            return rx.internal.util.ScalarSynchronousSingle.create(null);
        }

        final String address = sensorMacAddress;

        // In komposti mode the work is lazy: disconnectPeripheral runs on the io scheduler only
        // once subscribed, and a false result becomes an error.
        return rx.Single
                .fromCallable(new Callable<Boolean>() {
                    @Override
                    public final Boolean call() throws Exception {
                        return deviceService.disconnectPeripheral(address);
                    }
                })
                .map(new Func1() {
                    @Override
                    public final Object call(Object o) {
                        if (!(Boolean) o) {
                            throw new RuntimeException("Disconnect peripheral returned false");
                        }

                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnUnsubscribe(new rx.functions.Action0() {
                    @Override
                    public final void call() {
                        connectionState.setConnectionState(SensorState.ConnectionState.DISCONNECTED);
                    }
                });
    }

    @Override
    public void onStateEvent(BluetoothStateMonitor.StateEvent event, String s) {
        // Only BT_ON and BT_OFF change the stored flag. Other events are ignored.
        switch (event) {
            case BT_ON:
                this.connectionState.setBluetoothOn(true);
                break;
            case BT_OFF:
                this.connectionState.setBluetoothOn(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeviceConnectingSoon(String name, String address) {
        if (ArrayUtils.matchInArrayIgnoreCase(name, BluetoothPairingManager.PAIRING_SENSOR_NAMES)) {
            return;
        }

        ArrayUtils.matchInArray(name, BluetoothPairingManager.HEART_RATE_SENSOR_NAMES);
    }

    @Override
    public void onConnectionChanged(final int state) {
        // Every raw state is forwarded first so a pending direct connect sees it. A 0 then marks
        // the state DISCONNECTED only in direct mode while CONNECTED. A 0 during CONNECTING is
        // left to connect's chain, which fails and sets the state itself.
        this.stateChanges.onNext(state);

        final SensorState sensorState = this.connectionState.getState();

        if (state == 0 && sensorState.connectionMode == SensorState.ConnectionMode.DIRECT && sensorState.connectionState == SensorState.ConnectionState.CONNECTED) {
            this.connectionState.setConnectionState(SensorState.ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public void onDeviceAvailabilityChanged(String s) {
    }

    @Override
    public void onHeartRateData(int first, int second, int third, int fourth) {
    }

    @Override
    public void onDeviceConnected(String type, String serialInternal, String fwVersion, String serialVisible, String extraInfo) {
        // Only names on the pairing or heart-rate lists are handled. Pairing sensors with a
        // missing or empty version, or one passing isNeverOrEqual, get Smart mode. Other pairing
        // sensors get LimitedSmart, and heart-rate names get Direct.
        final boolean matchInArrayIgnoreCase = ArrayUtils.matchInArrayIgnoreCase(type, BluetoothPairingManager.PAIRING_SENSOR_NAMES);

        if (matchInArrayIgnoreCase || ArrayUtils.matchInArrayIgnoreCase(type, BluetoothPairingManager.HEART_RATE_SENSOR_NAMES)) {
            new StringBuilder("onDeviceConnected, name = ").append(type).append(", serial = ").append(serialVisible);

            if (matchInArrayIgnoreCase) {
                if (fwVersion == null || fwVersion.isEmpty() || FirmwareVersion.isNeverOrEqual(fwVersion, FirmwareVersion.SMART_SENSOR_MEM_FUNCTIONALITY)) {
                    this.sensorSettings.setHrBeltMode(SettingsStore.HeartRateBeltMode.Smart);
                } else {
                    this.sensorSettings.setHrBeltMode(SettingsStore.HeartRateBeltMode.LimitedSmart);
                }
            } else {
                this.sensorSettings.setHrBeltMode(SettingsStore.HeartRateBeltMode.Direct);
            }

            // The stored firmware version may be null. ForcedUpdate turns that into "". The
            // battery level is reset to "--" until a new value is stored.
            this.sensorSettings.setHrBeltSerialInternal(serialInternal);
            this.sensorSettings.setHrBeltSerialVisible(serialVisible);
            this.sensorSettings.setHrBeltFwVersion(fwVersion);
            this.sensorSettings.setHrBeltBatteryLevel("--");
            // The name is emitted last, so a komposti connect waiting on it completes only after
            // the settings are saved.
            this.connectedDeviceNames.onNext(type);
        }
    }

    @Override
    public void onDeviceDisconnected(String type, String serial) {
        // The serial is compared with the visible serial saved by onDeviceConnected, so other
        // devices disconnecting leave the state alone. A null serial throws here.
        if (serial.equals(this.sensorSettings.getHrBeltSerialVisible())) {
            this.connectionState.setConnectionState(SensorState.ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public void onDeviceInfoChanged() {

    }
}
