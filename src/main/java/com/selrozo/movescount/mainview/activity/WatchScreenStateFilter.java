/*
 * Rx filter predicate for the watch screen's state stream. A StateChange passes only when
 * Bluetooth power, pairing state or connection state differs between its previous and current
 * snapshots, so other changes do not rerun updateState.
 */
package com.selrozo.movescount.mainview.activity;

import com.selrozo.movescount.manager.connect.WatchStateStore;

import rx.functions.Func1;

final class WatchScreenStateFilter implements Func1 {
    final WatchActivity.WatchScreenController controller;
    WatchScreenStateFilter(WatchActivity.WatchScreenController controller) {
        this.controller = controller;
    }

    @Override
    public final Object call(Object t) {
        WatchStateStore.StateChange stateChange = (WatchStateStore.StateChange)t;

        // Any one field differing is enough. For example, Bluetooth on in both snapshots with
        // pairing changing to PAIRED returns true.
        return stateChange.current.bluetoothOn != stateChange.previous.bluetoothOn
                || stateChange.current.pairingState != stateChange.previous.pairingState
                || stateChange.current.connectionState != stateChange.previous.connectionState;
    }
}
