package com.selrozo.movescount.manager.connection;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;

import rx.c.e;
import rx.d.e.m;

public final class FirmwareUpdater$4 implements e {
    final FirmwareUpdater updater;
    final rx.h.c_2 subject;

    public FirmwareUpdater$4(final FirmwareUpdater updater, final rx.h.c_2 subject) {
        this.updater = updater;
        this.subject = subject;
    }

    @Override
    public final Object call(final Object o) {
        // A result other than SYNC_RESULT_OK passes straight through as a single value.
        final SelrozoDeviceServiceWrapper.SyncResultCode syncResultCode = (SelrozoDeviceServiceWrapper.SyncResultCode) o;

        if (syncResultCode != SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK) {
            return m.a(syncResultCode);
        }

        // Only SYNC_RESULT_OK hands over to the subject given at construction.
        return this.subject.b().g_();
    }
}
