/*
 * Receives watch state changes as an Rx action. It stores each change and its current state on the
 * given ToolbarController, then makes the activity rebuild its options menu.
 */
package com.selrozo.movescount.controller;

import com.selrozo.movescount.manager.connect.WatchStateStore;

public final class ToolbarStateListener implements rx.functions.Action1 {
    final ToolbarController toolbarController;

    public ToolbarStateListener(ToolbarController toolbarController) {
        this.toolbarController = toolbarController;
    }

    @Override
    public final void call(Object o) {
        // The cast throws ClassCastException if the stream emits anything other than a
        // StateChange.
        WatchStateStore.StateChange stateChange = (WatchStateStore.StateChange) o;

        toolbarController.connectionState = stateChange;
        toolbarController.watchState = stateChange.current;
        // Invalidation comes after both fields are set, so menu code sees the new state.
        toolbarController.activity.invalidateOptionsMenu();
    }
}
