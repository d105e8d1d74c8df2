package com.selrozo.movescount.suuntoconnectivity.device;

import com.selrozo.movescount.diagnostics.events.BleConnectResult;

/**
 * Scheduled by reconnect(). It clears the handler reference first, so cancelReconnect() no longer
 * treats a reconnect as pending.
 */
final class ReconnectRunnable implements Runnable {
    final BluetoothDeviceConnection outer;

    ReconnectRunnable(BluetoothDeviceConnection outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.reconnectHandler = null;
        // Skipped if a connection was made in the meantime.
        if (!outer.connected) {
            // should not try to reconnect if waiting for user to pair the device
            if (outer.bonded || !outer.pairOnConnect) {
                outer.reportEvent(BleConnectResult.ConnectReason.reconnect);
            }
        }
    }
}
