/*
 * Status exception with status -1 and either no message or a given one.
 */
package com.selrozo.movescount.suuntoconnectivity.gattexception;

public final class GattOperationException extends GattStatusException {

    public GattOperationException() {
        super();
    }

    public GattOperationException(String detailMessage) {
        super(detailMessage);
    }
}
