/*
 * Fail pipe that turns a rejection into the promise it was built with; connect uses it so a failed
 * pending close still lets the connection attempt proceed.
 */
package com.selrozo.movescount.suuntoconnectivity.device;

import org.jdeferred.FailPipe;
import org.jdeferred.Promise;

final class ReturnPromiseFail implements FailPipe<Throwable, Void, Throwable, Object> {
    final BluetoothDeviceConnection outer;
    final Promise promise;

    ReturnPromiseFail(BluetoothDeviceConnection outer, Promise promise) {
        this.outer = outer;
        this.promise = promise;
    }

    @Override
    public Promise<Void, Throwable, Object> pipeFail(Throwable result) {
        return promise;
    }
}
