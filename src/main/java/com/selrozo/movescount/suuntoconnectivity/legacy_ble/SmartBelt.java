/*
 * Connects to a smart belt as a GATT client through NgConnection, passing false as the final
 * constructor flag. When services are discovered, it picks the frame service's two
 * characteristics; usesAncs always returns false.
 */
package com.selrozo.movescount.suuntoconnectivity.legacy_ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.selrozo.movescount.suuntoconnectivity.DeviceHandle;
import com.selrozo.movescount.suuntoconnectivity.DeviceHandleListener;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsClient;
import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.codec.GattConnectionTracker;
import com.selrozo.movescount.suuntoconnectivity.ng_ble.FrameCodec;
import com.selrozo.movescount.suuntoconnectivity.ng_ble.NgConnection;
import com.selrozo.movescount.util.workqueue.WorkQueue;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/** Smart belt using NG communication over BLE. */
public class SmartBelt extends NgConnection implements BluetoothStateMonitor.StateListener {

    private static final String logTag = SmartBelt.class.getSimpleName();

    public SmartBelt(final Context context, final WorkQueue workQueue,
                     BluetoothAdapter adapter, BluetoothStateMonitor monitor, BleScanner scanner,
                     EventBus eventBus, String deviceAddress, DeviceHandle handle,
                     DeviceHandleListener listener, AncsClient ancsClient,
                     GattConnectionTracker connectionTracker) {
        super(context, workQueue, adapter, monitor, scanner, eventBus, deviceAddress, handle,
                listener, ancsClient, connectionTracker, false);

    }

    @Override
    public final boolean usesAncs() {
        return false;
    }

    /**
     * Takes the first service whose UUID equals the frame service UUID. If none matches, both
     * characteristic fields keep their earlier values.
     */
    @Override
    protected final void onServicesDiscovered(final List<BluetoothGattService> services) {

        BluetoothGattService gattService = null;
        for (BluetoothGattService gatt : services) {
            if (FrameCodec.SERVICE_UUID.equals(gatt.getUuid())) {
                gattService = gatt;
                break;
            }
        }

        if (gattService != null) {
            // The belt's TX is what the phone reads, and RX is what the phone writes to.
            // getCharacteristic returns null when the service lacks that UUID.
            readCharacteristic = gattService.getCharacteristic(FrameCodec.TX_UUID);
            writeCharacteristic = gattService.getCharacteristic(FrameCodec.RX_UUID);
        }
    }

}
