/*
 * Done pipe that ignores its result and continues with the promise it was built with; connect uses
 * it to resume after a pending close succeeds.
 */
package com.selrozo.movescount.suuntoconnectivity.device;

import org.jdeferred.DonePipe;
import org.jdeferred.Promise;

final class ReturnPromiseDone implements DonePipe<Void, Void, Throwable, Object> {
    final BluetoothDeviceConnection outer;
    final Promise promise;

    ReturnPromiseDone(BluetoothDeviceConnection outer, Promise promise) {
        this.outer = outer;
        this.promise = promise;
    }

    @Override
    public Promise pipeDone(Void result) {
        return promise;
    }
}
