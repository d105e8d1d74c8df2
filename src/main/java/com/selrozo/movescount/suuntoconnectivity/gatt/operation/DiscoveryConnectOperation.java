/*
 * Connects like ConnectOperation and, alongside the connect, runs adapter discovery for a limited
 * window. After the connect attempt starts, a main-looper handler starts discovery 1000 ms later.
 * If startDiscovery succeeds, discovery is cancelled 5000 ms after that. onStop drops pending
 * posts and cancels a discovery that is still running before the base stop.
 */
package com.selrozo.movescount.suuntoconnectivity.gatt.operation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class DiscoveryConnectOperation extends ConnectOperation {

    private final BluetoothAdapter adapter;

    private final int discoveryDelayMs;
    private final int discoveryDurationMs;

    private Handler discoveryHandler;

    private Runnable stopDiscoveryTask;
    /**
     * Volatile, so a write from the main-looper tasks is seen by onStop on whatever thread calls
     * it.
     */
    private volatile boolean discovering;

    public DiscoveryConnectOperation(Context context, BluetoothDevice device, BluetoothGattCallback callback, boolean autoConnect, BluetoothAdapter adapter) {
        super(context, device, callback, autoConnect);

        this.adapter = adapter;
        this.discoveryDelayMs = 1000;
        this.discoveryDurationMs = 5000;

        discoveryHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void protectedRun() throws Throwable {
        super.protectedRun();

        // Built on each run before the start task is posted, so it exists whenever discovering can
        // be true.
        stopDiscoveryTask = new Runnable() {
            @Override
            public void run() {
                if (discovering) {
                    adapter.cancelDiscovery();
                    discovering = false;
                }
            }
        };

        discoveryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.startDiscovery()) {
                    discovering = true;
                    discoveryHandler.postDelayed(stopDiscoveryTask, discoveryDurationMs);
                }
            }
        }, discoveryDelayMs);
    }

    @Override
    protected void onStop() {
        discoveryHandler.removeCallbacksAndMessages(null);
        // The stop task is run directly because the line above dropped its scheduled post.
        if (discovering) {
            stopDiscoveryTask.run();
        }
        super.onStop();
    }
}
