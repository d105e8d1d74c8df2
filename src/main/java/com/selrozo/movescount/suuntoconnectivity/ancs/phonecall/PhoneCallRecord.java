/*
 * Immutable holder for a single string value set once at construction.
 */
package com.selrozo.movescount.suuntoconnectivity.ancs.phonecall;

public class PhoneCallRecord {
    public final String value;

    public PhoneCallRecord(String value) {
        this.value = value;
    }
}
