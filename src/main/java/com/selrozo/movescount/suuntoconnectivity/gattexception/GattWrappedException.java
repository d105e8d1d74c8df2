/*
 * Status exception with status -1, built either plain or around a cause that goes to the parent's
 * cause constructor.
 */
package com.selrozo.movescount.suuntoconnectivity.gattexception;

public final class GattWrappedException extends GattStatusException {

    public GattWrappedException() {
    }

    public GattWrappedException(Throwable cause) {
        super(cause, (byte) 0);
    }
}
