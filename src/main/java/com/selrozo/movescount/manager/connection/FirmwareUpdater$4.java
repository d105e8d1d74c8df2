package com.selrozo.movescount.manager.connection;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;

import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousSingle;

public final class FirmwareUpdater$4 implements Func1 {
    final FirmwareUpdater updater;
    final rx.subjects.ReplaySubject subject;

    public FirmwareUpdater$4(final FirmwareUpdater updater, final rx.subjects.ReplaySubject subject) {
        this.updater = updater;
        this.subject = subject;
    }

    @Override
    public final Object call(final Object o) {
        // A result other than SYNC_RESULT_OK passes straight through as a single value.
        final SelrozoDeviceServiceWrapper.SyncResultCode syncResultCode = (SelrozoDeviceServiceWrapper.SyncResultCode) o;

        if (syncResultCode != SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK) {
            return ScalarSynchronousSingle.create(syncResultCode);
        }

        // Only SYNC_RESULT_OK hands over to the subject given at construction.
        return this.subject.first().toSingle();
    }
}
