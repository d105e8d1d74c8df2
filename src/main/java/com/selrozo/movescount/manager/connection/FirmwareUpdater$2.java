package com.selrozo.movescount.manager.connection;

public final class FirmwareUpdater$2 implements rx.functions.Action0 {
    final FirmwareUpdater updater;
    final rx.Subscription subscription;

    public FirmwareUpdater$2(final FirmwareUpdater updater, final rx.Subscription subscription) {
        this.updater = updater;
        this.subscription = subscription;
    }

    @Override
    public final void call() {
        // Acts only on the subscription given at construction.
        this.subscription.unsubscribe();
    }
}
