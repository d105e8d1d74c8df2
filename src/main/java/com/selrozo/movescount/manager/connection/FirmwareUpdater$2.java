package com.selrozo.movescount.manager.connection;

public final class FirmwareUpdater$2 implements rx.c.a_2 {
    final FirmwareUpdater updater;
    final rx.l subscription;

    public FirmwareUpdater$2(final FirmwareUpdater updater, final rx.l subscription) {
        this.updater = updater;
        this.subscription = subscription;
    }

    @Override
    public final void call() {
        // Acts only on the subscription given at construction.
        this.subscription.f_();
    }
}
