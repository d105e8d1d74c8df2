/*
 * Fail pipe ending a connect chain. It closes the link through closeQuietly and returns a new
 * promise. RejectOnAlways rejects that promise with the original error once the close settles,
 * whether or not the close succeeded.
 */
package com.selrozo.movescount.suuntoconnectivity.device;

import org.jdeferred.FailPipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

final class FailRecovery implements FailPipe<Throwable, Void, Throwable, Object> {
    final BluetoothDeviceConnection outer;

    FailRecovery(BluetoothDeviceConnection outer) {
        this.outer = outer;
    }

    @Override
    public Promise<Void, Throwable, Object> pipeFail(Throwable reject) {
        final DeferredObject<Void, Throwable, Object> promise = new DeferredObject<>();
        outer.closeQuietly().always(new RejectOnAlways(this, promise, reject));
        return promise;
    }
}
