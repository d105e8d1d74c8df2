/*
 * Keeps the current watch connected and starts the move service after a sync. The constructor
 * starts device connectivity, tries a connection once connectivity is ready, and then subscribes
 * on the main thread to watch state changes. Two transitions matter: sync state moving from any
 * other value to NOT_SYNCING starts MoveService, and Bluetooth turning on triggers another
 * connection attempt. connectWatch acts only when the user is logged in, Bluetooth is on, the
 * watch is disconnected and a current watch with a non-empty BLE address exists.
 */
package com.selrozo.movescount.sync;

import android.content.Context;
import android.content.Intent;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.DeviceConnector;
import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.sync.StateProvider;
import com.selrozo.movescount.service.MoveService;
import com.selrozo.movescount.suuntoconnectivity.DeviceConnectivity;

import org.jdeferred.DoneCallback;

/**
 * Monitors watch state, connects to the current watch when appropriate and starts the
 * move service when syncing has finished.
 */
public class WatchSyncController {

    public static final String TAG = WatchSyncController.class.getSimpleName();
    private final WatchStateStore watchState;
    private final Context context;
    private final WatchList watchList;
    private final DeviceConnector deviceConnector;
    private final DeviceConnectivity connectivity;
    private final CredentialStore profileSettings;
    private final StateProvider syncSession;

    public WatchSyncController(WatchStateStore watchState, Context context, WatchList watchList,
                               DeviceConnector deviceConnector, DeviceConnectivity connectivity,
                               CredentialStore profileSettings, StateProvider syncSession) {
        this.watchState = watchState;
        this.context = context;
        this.watchList = watchList;
        this.deviceConnector = deviceConnector;
        this.connectivity = connectivity;
        this.profileSettings = profileSettings;
        this.syncSession = syncSession;

        // Work starts in the constructor, so creating the object starts connectivity and the state
        // subscription.
        this.connectivity.start().done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                connectWatch();
            }
        });

        // Changes are handled on the Android main thread, so startService and connectWatch are
        // called from there.
        this.watchState.observeState().
                observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).
                subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                WatchStateStore.StateChange change = (WatchStateStore.StateChange) o;
                // Only the edge into NOT_SYNCING counts; a change that stays at NOT_SYNCING starts
                // nothing.
                if (change.previous.syncState != WatchState.SyncState.NOT_SYNCING &&
                        change.current.syncState == WatchState.SyncState.NOT_SYNCING) {
                    // Syncing has finished: start the move service.
                    Intent intent = new Intent(context, MoveService.class);
                    context.startService(intent);
                }

                // Off-to-on edge only. For example, previous false and current true calls
                // connectWatch, which then checks its remaining conditions.
                if (!change.previous.bluetoothOn && change.current.bluetoothOn) {
                    connectWatch();
                }
            }
        });
    }

    private void connectWatch() {
        WatchState state = watchState.getState();
        // Any failing condition returns without action; any connection state other than
        // DISCONNECTED skips the attempt.
        if (!profileSettings.loggedIn || !state.bluetoothOn ||
                state.connectionState != WatchState.ConnectionState.DISCONNECTED) {
            return;
        }

        WatchDevice currentWatch = watchList.getCurrentWatch();
        // A missing current watch becomes an empty address, and the next check treats that as
        // nothing to connect.
        String bleMac = currentWatch != null ? currentWatch.getBleMac() : "";
        if (!bleMac.isEmpty()) {
            deviceConnector.connect(bleMac).
                    subscribe(rx.functions.Actions.empty(), new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            Throwable throwable = (Throwable) o;
                            // The failure is reported to the log.
                            android.util.Log.e(TAG, "Connecting watch failed: " + throwable.toString(), throwable);
                        }
                    });
        }
    }
}
