/*
 * Hands Dagger a new IncomingDataPacketizer on every get call, through the single enum constant
 * that create returns.
 */
package com.selrozo.movescount.util.NgBle;

import dagger.internal.Factory;

public enum IncomingDataPacketizer_Factory implements Factory<IncomingDataPacketizer> {
    INSTANCE;

    @Override
    public IncomingDataPacketizer get() {
        return new IncomingDataPacketizer();
    }

    public static Factory<IncomingDataPacketizer> create() {
        return INSTANCE;
    }
}
