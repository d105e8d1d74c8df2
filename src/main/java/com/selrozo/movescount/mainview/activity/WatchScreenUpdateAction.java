/*
 * Rx action that reruns the watch controller's updateState for every state change the filter lets
 * through.
 */
package com.selrozo.movescount.mainview.activity;

import rx.functions.Action1;

final class WatchScreenUpdateAction implements Action1<Object> {
    final WatchActivity.WatchScreenController controller;
    WatchScreenUpdateAction(WatchActivity.WatchScreenController controller) {
        this.controller = controller;
    }

    @Override
    public final void call(Object t) {
        // The emitted value is ignored. updateState reads the current state from the store itself.
        controller.updateState();
    }
}
