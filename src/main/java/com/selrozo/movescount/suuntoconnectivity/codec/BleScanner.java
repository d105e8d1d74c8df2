package com.selrozo.movescount.suuntoconnectivity.codec;

/**
 * Shared BLE helper handed to every device connection, bond strategy and the GATT server manager
 * of the connectivity service. One instance is provided per component.
 */
public class BleScanner {

    public BleScanner() {
    }
}
