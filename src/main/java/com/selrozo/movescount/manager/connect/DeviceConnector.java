/*
 * Connects the app to a watch over Bluetooth and keeps the shared WatchStateStore in step with
 * adapter power, pairing, connection and busy events. connect builds an RxJava Single that starts
 * either a whiteboard connection through NgBleManager or a legacy connection through the device
 * service. That Single then waits until onDeviceConnected publishes the same visible serial on
 * deviceSubject. onDeviceConnected updates or adds the current watch in WatchList, runs the
 * whiteboard setup steps, marks the state CONNECTED and emits the serial that completes the
 * waiting connect. pendingAddress, set when a connect Single is subscribed, ties later pairing
 * events and newly added watches to the address being connected.
 */
package com.selrozo.movescount.manager.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.manager.BluetoothPairingManager;
import com.selrozo.movescount.manager.DeviceServiceCallbacks;
import com.selrozo.movescount.manager.NgBleManager;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.deviceid.DeviceGeneration;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.manager.sdsmanager.InetGw;
import com.selrozo.movescount.manager.sdsmanager.SdsBleAddressMap;
import com.selrozo.movescount.manager.sdsmanager.SdsManager;
import com.selrozo.movescount.model.device.Device;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.util.DeviceSerialUtils;
import com.selrozo.movescount.util.WatchTextValidator;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Single;
import rx.schedulers.Schedulers;

/**
 * The constructor registers this object with both the Bluetooth state monitor and the device
 * service callbacks, so the callback methods below run for every reported watch event, not only
 * for connections started through connect.
 */
public class DeviceConnector implements DeviceServiceCallbacks.ConnectionListener, BluetoothStateMonitor.StateListener {
    static final String TAG = DeviceConnector.class.getSimpleName();
    private final BluetoothAdapter bluetoothAdapter;
    private final WatchList watchList;
    private final WatchStateStore connectionState;
    private final DeviceCapabilityFactory deviceInfoResolver;
    private final SettingsStore storage;
    /**
     * Carries the visible serial of each watch reported connected. toSerialized allows onNext from
     * any thread. Being a PublishSubject, it does not replay, so a serial emitted before a connect
     * Single subscribes is not seen by it.
     */
    private final rx.subjects.SerializedSubject<String, String> deviceSubject;
    private final WatchTextValidator textValidator;
    private final SdsBleAddressMap bleAddressMap;
    private final BluetoothPairingManager pairingManager;
    final NgBleManager bleManager;
    final SelrozoDeviceServiceWrapper deviceService;
    final SdsManager sdsManager;
    final InetGw inetGateway;
    /**
     * MAC of the most recently subscribed connect. Nothing in this class resets it, so it keeps
     * referring to the last attempted address after that attempt succeeds or fails.
     */
    private String pendingAddress;

    public DeviceConnector(BluetoothManager bluetoothManager,
                           BluetoothStateMonitor stateMonitor,
                           WatchStateStore stateStore,
                           WatchList watchList,
                           DeviceServiceCallbacks serviceCallbacks,
                           DeviceCapabilityFactory deviceInfoResolver,
                           SdsBleAddressMap bleAddressMap,
                           NgBleManager bleManager,
                           SelrozoDeviceServiceWrapper deviceService,
                           SdsManager sdsManager,
                           InetGw inetGateway,
                           SettingsStore storage,
                           WatchTextValidator textValidator,
                           BluetoothPairingManager pairingManager) {

        this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.connectionState = stateStore;
        this.watchList = watchList;
        this.deviceInfoResolver = deviceInfoResolver;
        this.bleAddressMap = bleAddressMap;
        this.bleManager = bleManager;
        this.deviceService = deviceService;
        this.sdsManager = sdsManager;
        this.inetGateway = inetGateway;
        this.storage = storage;
        this.textValidator = textValidator;
        this.pairingManager = pairingManager;
        this.deviceSubject = rx.subjects.PublishSubject.<String>create().toSerialized();
        stateMonitor.addListener(this);
        serviceCallbacks.addListener(this);
        // Seeds the store with the adapter's current power state and the current watch's pairing
        // state, so the state holds real values before the first event arrives.
        connectionState.setBluetoothOn(bluetoothAdapter.isEnabled());
        updateConnectionState();
    }

    /**
     * With no current watch the pairing state becomes UNKNOWN rather than NOT_PAIRED, so
     * onDeviceDisconnected will not remove a watch on that basis.
     */
    private void updateConnectionState() {
        WatchDevice currentWatch = watchList.getCurrentWatch();
        if (currentWatch != null) {
            connectionState.setPairingState(pairingManager.getDevicePairingState(currentWatch));
        } else {
            connectionState.setPairingState(WatchState.PairingState.UNKNOWN);
        }
    }

    @Override
    public void onStateEvent(final BluetoothStateMonitor.StateEvent state, String deviceAddress) {
        switch (state) {
            case BT_ON:
                connectionState.setBluetoothOn(true);
                // Each power-on resets firstSyncDone, so a sync recorded before Bluetooth went off
                // is not assumed afterwards, and the pairing state is read again.
                connectionState.setFirstSyncDone(false);
                updateConnectionState();
                break;

            // Only the power flag changes here; pairing and connection states stay as they were.
            case BT_OFF:
                connectionState.setBluetoothOn(false);
                break;

            case DEVICE_PAIRED:
            case DEVICE_UNPAIRED:
                WatchDevice currentWatch = watchList.getCurrentWatch();
                // A pairing change counts only when it concerns the current watch's BLE MAC or the
                // address of the last connect. Events for any other device leave the stored
                // pairing state untouched.
                if ((currentWatch != null && currentWatch.getBleMac().equals(deviceAddress))
                        || (pendingAddress != null && pendingAddress.equals(deviceAddress))) {
                    connectionState.setPairingState(state == BluetoothStateMonitor.StateEvent.DEVICE_PAIRED ?
                            WatchState.PairingState.PAIRED : WatchState.PairingState.NOT_PAIRED);
                }
                break;
        }
    }

    /**
     * Returns a Single of the given MAC. It succeeds only after the connect call reports success
     * and the same visible serial arrives through onDeviceConnected, all within 30 seconds. An
     * unknown device, a missing name or serial, or a device that is not a watch becomes an error
     * Single, so the failure surfaces when the caller subscribes, not as a thrown exception.
     */
    public Single<String> connect(final String address) {
        // When already connected, no new connection is attempted and the address is handed to
        // rx.internal.util.ScalarSynchronousSingle.create as is.
        if (connectionState.getState().isConnected()) {
            return rx.internal.util.ScalarSynchronousSingle.create(address);
        } else {
            // Time is measured from this call, not from subscription, and feeds the logged
            // duration.
            final long startTime = System.currentTimeMillis();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            Single<String> connectionRequest = null;
            if (device == null) {
                connectionRequest = Single.error(new IllegalArgumentException("Invalid watch address, MAC = " + address));
            } else {
                // The name the platform reports for the device is preferred. When it is empty, the
                // name and the visible serial fall back to the stored watch with the same MAC, so
                // a known watch can still be connected.
                String name = device.getName();
                String serialVisible = null;
                if (name != null && !name.isEmpty()) {
                    serialVisible = DeviceSerialUtils.getVisibleSerial(name);
                } else {
                    WatchDevice watchDevice = watchList.findWatchByAddress(address);
                    if (watchDevice != null) {
                        name = watchDevice.getName();
                        serialVisible = watchDevice.getSerialVisible();
                    }
                }
                // The serial is checked before the name. The empty-name error further down is
                // therefore reached only when a stored watch supplies a serial but no name.
                if (serialVisible == null || serialVisible.isEmpty()) {
                    connectionRequest = Single.error(new RuntimeException("Unable to get serialVisible for device " + name));
                } else if (name != null && !name.isEmpty()) {
                    final String watchName = name;
                    final String serialV = serialVisible;
                    ISelrozoDeviceCapabilityInfo info = DeviceCapabilityFactory.createCapabilityInfo(name);
                    // Only watches of a known generation go on; every other device gets an error
                    // Single.
                    if (info.isWatch() && info.getGeneration() != DeviceGeneration.UNKNOWN) {
                        Single<Boolean> deviceConnectionObservable = null;
                        if (info.isWhiteboard()) {
                            // A BLE handle is generated for this address, and its hex form is used
                            // as the uuid for the direct connect. For example, handle 26 gives
                            // "1a".
                            final String uuid = Integer.toHexString(bleAddressMap.getBleHandleGenerateNew(address));
                            // Monitoring by name starts while connect is still building the
                            // request, before anyone subscribes.
                            sdsManager.monitorDeviceConnections(name);
                            deviceConnectionObservable = Single.fromCallable(new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    // Blocks on the future until the connect finishes.
                                    // subscribeOn(Schedulers.io()) further down keeps this wait
                                    // off the main thread.
                                    return bleManager.ngDirectConnectFuture(serialV, uuid, serialV).get();
                                }
                            })
                            .doOnSubscribe(new rx.functions.Action0() {
                                @Override
                                public void call() {
                                    new StringBuilder("Trying to connect whiteboard watch. Name = ").append(watchName)
                                            .append(", MAC = ").append(address).append(", serialVisible = ").append(serialV)
                                            .append(", uuid = ").append(uuid);
                                }
                            });
                        } else {
                            deviceConnectionObservable = Single.fromCallable(new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    // Legacy watches connect by MAC through the device service.
                                    // This blocking call also runs on the io scheduler.
                                    return deviceService.connectPeripheral(address);
                                }
                            })
                            .doOnSubscribe(new rx.functions.Action0() {
                                @Override
                                public void call() {
                                    new StringBuilder("Trying to connect legacy watch. Name = ").append(watchName)
                                            .append(", MAC = ").append(address).append(", serialVisible = ").append(serialV);
                                }
                            });
                        }
                        // A false result becomes an exception so that retry can act on it, and
                        // success yields the visible serial matched later. The retry count is read
                        // when connect is called: a watch whose state is PAIRED gets up to 2 extra
                        // attempts (3 in all), any other state gets none.
                        connectionRequest = deviceConnectionObservable.map(new rx.functions.Func1<Boolean, String>() {
                            @Override
                            public String call(Boolean success) {
                                if (success) {
                                    return serialV;
                                }
                                throw new RuntimeException("Failed to connect device");
                            }
                        })
                        .retry(connectionState.getState().pairingState == WatchState.PairingState.PAIRED ? 2L : 0L);
                    } else {
                        connectionRequest = Single.error(new IllegalArgumentException("Device is not a recognized watch, unable to connect. Name = " + name + ", serialVisible = " + serialVisible));
                    }
                } else {
                    connectionRequest = Single.error(new IllegalArgumentException("Device name is empty, MAC = " + address));
                }
            }
            // combineLatest emits only after both sides have a value, then re-checks the connect
            // result against every later deviceSubject emission. An error from the request,
            // including the error Singles above, ends the whole chain with that error. The
            // 30-second timeout covers the connect, its retries and the wait for a matching
            // serial.
            return rx.Observable.combineLatest(deviceSubject,
                    connectionRequest
                    .subscribeOn(Schedulers.io())
                    .toObservable(),
                    new rx.functions.Func2<String, String, String>() {
                        @Override
                        public String call(String event, String s) {
                            // The serial returned by the connection is compared with events on
                            // deviceSubject. onDeviceConnected publishes serialVisible there, so
                            // both sides must carry the same visible serial or no event matches
                            // this request. deviceSubject is listened to before the connection
                            // starts, so an event arriving before the connect call returns is kept.
                            return event.equals(s) ? s : null;
                        }
                    })
                    .filter(new rx.functions.Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String matched) {
                            // Non-matching pairs come through as null and are dropped here, so
                            // first takes the first real match.
                            return matched != null;
                        }
                    })
                    .first()
                    .toSingle()
                    .map(new rx.functions.Func1<String, String>() {
                        @Override
                        public String call(String s) {
                            // The caller receives the MAC it passed in, not the serial that
                            // matched.
                            return address;
                        }
                    })
                    .timeout(30, TimeUnit.SECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            // Runs at subscription time, so pendingAddress and CONNECTING are set
                            // only when a caller subscribes. Building the Single alone changes no
                            // state. onDeviceConnected reads pendingAddress when it adds an
                            // unknown watch.
                            pendingAddress = address;
                            connectionState.setConnectionState(WatchState.ConnectionState.CONNECTING);
                        }
                    })
                    .doOnSuccess(new rx.functions.Action1<String>() {
                        @Override
                        public void call(String result) {
                            // The MAC is stored with setPersistentConnection only after a
                            // successful connect.
                            storage.setPersistentConnection(address);
                            WatchDevice watchDevice = watchList.findWatchByAddress(address);
                            // Duration is in whole seconds through integer division; for example,
                            // 12800 ms gives "12".
                            String duration = String.valueOf((System.currentTimeMillis() - startTime) / 1000);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Success", String.valueOf(true));
                            params.put("Time", duration);
                            // A known watch adds firmware and name and logs under the main event
                            // name. An address with no stored watch logs a separate event that
                            // carries only Success and Time.
                            if (watchDevice != null) {
                                params.put("FirmwareVersion", watchDevice.getFirmwareVersion());
                                params.put("WatchName", watchDevice.getName());
                                Analytics.logEventWithDeviceParams("Komposti connectPeripheral", params);
                            } else {
                                Analytics.logEventWithDeviceParams("Komposti connectPeripheral Unknown", params);
                            }
                            AppLogger.logEntry(("KompostiConnectPeripheral"),
                                    true ? "Connected" : "ConnectionFailed",
                                    "Time=" + duration,
                                    watchDevice == null ? "UnknownWatch" : "KnownWatch");
                        }
                    })
                    .doOnError(new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any failure, including the timeout, sets the state back to
                            // DISCONNECTED. The pairing state is left unchanged.
                            connectionState.setConnectionState(WatchState.ConnectionState.DISCONNECTED);
                            WatchDevice watchDevice = watchList.findWatchByAddress(address);
                            String duration = String.valueOf((System.currentTimeMillis() - startTime) / 1000);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("Success", String.valueOf(false));
                            params.put("Time", duration);
                            if (watchDevice != null) {
                                params.put("FirmwareVersion", watchDevice.getFirmwareVersion());
                                params.put("WatchName", watchDevice.getName());
                                Analytics.logEventWithDeviceParams("Komposti connectPeripheral", params);
                            } else {
                                Analytics.logEventWithDeviceParams("Komposti connectPeripheral Unknown", params);
                            }
                            AppLogger.logEntry(("KompostiConnectPeripheral"),
                                    false ? "Connected" : "ConnectionFailed",
                                    "Time=" + duration,
                                    watchDevice == null ? "UnknownWatch" : "KnownWatch");
                        }
                    });
        }
    }

    @Override
    public void onDeviceConnectingSoon(String name, String serialVisible) {
        ISelrozoDeviceCapabilityInfo info = DeviceCapabilityFactory.createCapabilityInfo(name);
        // Devices whose name does not resolve to a watch return early; this callback changes no
        // state for any device.
        if (!info.isWatch()) {
            return;
        }
        new StringBuilder("onDeviceConnectingSoon, name = ").append(name).append(", serialVisible = ").append(serialVisible);
    }

    /**
     * Runs for each device the service reports connected, whether or not connect started it. For a
     * watch it loads the character filter, updates WatchList, runs the whiteboard setup and then
     * marks CONNECTED. Last, it publishes serialVisible, which releases any connect waiting for
     * that serial.
     */
    @Override
    public void onDeviceConnected(final String name, final String serialInternal, final String firmwareVersion,
                                   final String serialVisible, final String variant) {
        final ISelrozoDeviceCapabilityInfo info = DeviceCapabilityFactory.createCapabilityInfo(name);

        if (!info.isWatch()) {
            return;
        }
        new StringBuilder("onDeviceConnected, name = ").append(name).append(", variant = ").append(variant)
                .append(", serial = ").append(serialVisible);

        // The capability info decides from the firmware version which allowed-character file
        // textValidator loads.
        final boolean supportsExtendedCharacterSet = info.supportsExtendedCharacterSet(firmwareVersion);
        final String whitelistFile = supportsExtendedCharacterSet ?
                "raw/allowed_device_workout_display_string_unicode_ranges__1_6_8.json" :
                "raw/allowed_device_workout_display_string_unicode_ranges__1_5_0.json";
        textValidator.loadCharacterFilteringSet(whitelistFile);

        // The WatchList changes run on the Android main thread through the subscribeOn that
        // follows this callable.
        Single.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                WatchList store = watchList;
                WatchDevice watch = store.getCurrentWatch();
                // An internal serial that differs from the current watch's means another watch has
                // connected. The old one is unpaired by its BLE MAC, unflagged as current and
                // saved, and WatchList listeners are notified.
                if (watch != null && !serialInternal.equals(watch.getSerialInternal())) {
                    WatchList storeToClear = watchList;
                    WatchDevice oldWatch = storeToClear.getCurrentWatch();
                    if (oldWatch != null) {
                        storeToClear.pairingManager.unpairDevice(oldWatch.getBleMac());
                        oldWatch.currentDevice = false;
                        storeToClear.updateWatch(oldWatch);
                        storeToClear.saveWatchesToPreferences(storeToClear.watches);
                    }
                    storeToClear.notifyWatchListChanged();
                }
                WatchList storeForUpdate = watchList;
                WatchDevice matchedWatch = null;
                // The connected watch is looked up by visible serial only; a null or empty serial
                // finds nothing.
                if (serialVisible != null && !serialVisible.isEmpty()) {
                    for (WatchDevice w : storeForUpdate.watches) {
                        if (serialVisible.equals(w.getSerialVisible())) {
                            matchedWatch = w;
                            break;
                        }
                    }
                }
                watch = matchedWatch;
                // A found watch is updated in place. It keeps its stored name, internal serial and
                // firmware when the new values are null, but variant is always overwritten, even
                // with null.
                if (watch != null) {
                    watch.currentDevice = true;
                    watch.name = name == null ? watch.name : name;
                    watch.serialInternal = serialInternal == null ? watch.serialInternal : serialInternal;
                    watch.firmwareVersion = firmwareVersion == null ? watch.firmwareVersion : firmwareVersion;
                    watch.variant = variant;
                    watchList.updateWatch(watch);
                } else if (pendingAddress != null && !pendingAddress.isEmpty()) {
                    watchList.addWatch(new WatchDevice(true, // current
                            name,
                            pendingAddress,
                            serialVisible,
                            serialInternal,
                            firmwareVersion,
                            0L,
                            SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK,
                            variant));
                }
                // Busy is cleared on every watch connection, whatever availability was reported
                // before.
                connectionState.setDeviceBusy(false);
                return null;
            }
        })
        .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .flatMap(new rx.functions.Func1<Void, Single<Void>>() {
               @Override
               public Single<Void> call(Void aVoid) {
                   // A whiteboard watch registers with the backend, then sets credentials,
                   // sync-event monitoring, log-sync monitoring, configuration and connectivity,
                   // strictly in that order. Each step starts only after the previous Single
                   // succeeds, and a failure skips the remaining steps.
                   if (info.isWhiteboard()) {
                       final Device device = new Device(serialInternal, variant, firmwareVersion);
                       sdsManager.registerDeviceToBackend(device);
                       return inetGateway.setCredentials(serialInternal)
                               .flatMap(new rx.functions.Func1<Void, Single<Void>>() {
                                   @Override
                                   public Single<Void> call(Void aVoid) {
                                       return sdsManager.monitorSyncEvents(serialInternal);
                                   }
                               })
                               .flatMap(new rx.functions.Func1<Void, Single<Void>>() {
                                   @Override
                                   public Single<Void> call(Void aVoid) {
                                       return sdsManager.monitorLogSyncProgress(serialInternal);
                                   }
                               })
                               .flatMap(new rx.functions.Func1<Void, Single<Void>>() {
                                   @Override
                                   public Single<Void> call(Void aVoid) {
                                       return inetGateway.setConfiguration();
                                   }
                               })
                               .flatMap(new rx.functions.Func1<Void, Single<Void>>() {
                                   @Override
                                   public Single<Void> call(Void aVoid) {
                                       return inetGateway.setConnectivity(serialInternal);
                                   }
                               })
                               .map(new rx.functions.Func1<Void, Void>() {
                                   @Override
                                   public Void call(Void aVoid) {
                                       return null;
                                   }
                               })
                               .doOnSuccess(new rx.functions.Action1<Void>() {
                                   @Override
                                   public void call(Void aVoid) {
                                   }
                               })
                               .doOnError(new rx.functions.Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       new StringBuilder("Whiteboard initialization failed: ").append(throwable.toString());
                                   }
                               });
                   } else {
                       // Other watches need no setup and continue at once.
                       return rx.Single.just((Void) null);
                   }
               }
           }
        )
        .onErrorReturn(new rx.functions.Func1<Throwable, Void>() {
            @Override
            public Void call(Throwable throwable) {
                // Errors from the setup chain are replaced by null. CONNECTED is then still set
                // and the serial still published, even when the whiteboard setup failed.
                return null;
            }
        })
        .doOnSuccess(new rx.functions.Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                connectionState.setConnectionState(WatchState.ConnectionState.CONNECTED);
                // This emission completes a pending connect whose result serial equals
                // serialVisible.
                deviceSubject.onNext(serialVisible);
            }
        })
        .subscribe();
    }

    /**
     * Watches are matched by internal serial only; a disconnect for an unknown or empty serial
     * leaves the state as it is. The watch is removed only when the store's pairing state is
     * NOT_PAIRED at that moment, for example after a DEVICE_UNPAIRED event for its MAC.
     */
    @Override
    public void onDeviceDisconnected(final String serialInternal, String serialVisible) {
        WatchList store = watchList;
        WatchDevice watch = null;
        if (serialInternal != null && !serialInternal.isEmpty()) {
            for (WatchDevice w : store.watches) {
                if (serialInternal.equals(w.getSerialInternal())) {
                    watch = w;
                    break;
                }
            }
        }
        if (watch != null) {
            connectionState.setConnectionState(WatchState.ConnectionState.DISCONNECTED);
            if (connectionState.getState().pairingState == WatchState.PairingState.NOT_PAIRED) {
                watchList.removeWatch(watch);
            }
        }
    }

    @Override
    public void onDeviceAvailabilityChanged(String status) {
        // Lowercases the text and strips all whitespace before matching, so "<DeviceAvailability>
        // Busy </DeviceAvailability>" still counts as busy. Text that matches neither pattern
        // leaves the busy flag unchanged.
        String availabilityStatus = status.toLowerCase().replaceAll("\\s","");
        if (availabilityStatus.matches(".*<deviceavailability>busy</deviceavailability>.*")) {
            connectionState.setDeviceBusy(true);
        } else if (availabilityStatus.matches(".*<deviceavailability>available</deviceavailability>.*")) {
            connectionState.setDeviceBusy(false);
        }
    }
}
