/*
 * Status exception with status -1, thrown by the operations when a GATT call returns false or a
 * connect yields no gatt.
 */
package com.selrozo.movescount.suuntoconnectivity.gattexception;

public final class GattConnectException extends GattStatusException {

    public GattConnectException() {
        super();
    }

    public GattConnectException(String detailMessage) {
        super(detailMessage);
    }
}
