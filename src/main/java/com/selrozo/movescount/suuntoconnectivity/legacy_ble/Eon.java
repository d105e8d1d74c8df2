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

/** EON device using NG communication over BLE. */
public class Eon extends NgConnection {

    /**
     * Constructor.
     *
     * @param context           Context.
     * @param workQueue         WorkQueue.
     * @param adapter           BluetoothAdapter.
     * @param btStateMonitor    BluetoothStateMonitor.
     * @param scanner           BleScanner.
     * @param eventBus          EventBus.
     * @param deviceId          Device address.
     * @param handle            DeviceHandle.
     * @param deviceListener    DeviceHandleListener.
     * @param ancsClient        AncsClient.
     * @param gattMonitor       GattConnectionTracker.
     */
    public Eon(final Context context, final WorkQueue workQueue, BluetoothAdapter adapter,
               final BluetoothStateMonitor btStateMonitor, BleScanner scanner, EventBus eventBus,
               String deviceId, DeviceHandle handle, DeviceHandleListener deviceListener,
               final AncsClient ancsClient, GattConnectionTracker gattMonitor) {
        // The trailing true is the only argument that differs from SmartBelt, which passes false.
        super(context, workQueue, adapter, btStateMonitor, scanner, eventBus, deviceId, handle,
                deviceListener, ancsClient, gattMonitor, true);
    }

    /**
     * The EON does not take phone notifications over ANCS.
     */
    @Override
    public final boolean usesAncs() {
        return false;
    }

    /**
     * Uses the first service carrying the frame codec UUID. If no such service exists, both
     * characteristics keep whatever values they already had. If the service lacks either UUID,
     * that characteristic becomes null.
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
            readCharacteristic = gattService.getCharacteristic(FrameCodec.TX_UUID);
            writeCharacteristic = gattService.getCharacteristic(FrameCodec.RX_UUID);
        }
    }
}
