/*
 * One requested attribute: its id, the byte limit the device asked for, and the value filled in
 * for the reply.
 */
package com.selrozo.movescount.suuntoconnectivity.ancs;

public final class NotificationAttribute {

    final byte attributeId;
    final short length;
    String value;

    public NotificationAttribute(byte attributeId, int length) {
        this.attributeId = attributeId;
        this.length = (short) length;
    }
}
