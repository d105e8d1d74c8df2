/*
 * Binds the notify and write characteristics of the FrameCodec service once NgConnection has
 * discovered services, which is what lets startDataNotify and writeData proceed instead of
 * rejecting. It is the concrete subclass that supplies NgConnection's discovery hook.
 */
package com.selrozo.movescount.suuntoconnectivity.ng_ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.selrozo.movescount.suuntoconnectivity.DeviceHandle;
import com.selrozo.movescount.suuntoconnectivity.DeviceHandleListener;
import com.selrozo.movescount.suuntoconnectivity.ancs.AncsClient;
import com.selrozo.movescount.suuntoconnectivity.codec.BleScanner;
import com.selrozo.movescount.suuntoconnectivity.codec.BluetoothStateMonitor;
import com.selrozo.movescount.suuntoconnectivity.codec.GattConnectionTracker;
import com.selrozo.movescount.util.workqueue.WorkQueue;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Connection that always pairs on connect (passes true for pairOnConnect) and always uses ANCS.
 */
public class NgWatch extends NgConnection implements BluetoothStateMonitor.StateListener {
    private static final String TAG = NgWatch.class.getSimpleName();

    public NgWatch(Context context, WorkQueue workQueue, BluetoothAdapter adapter, BluetoothStateMonitor stateMonitor,
            BleScanner scanner, EventBus eventBus, String address, DeviceHandle handle,
            DeviceHandleListener listener, AncsClient ancsManager, GattConnectionTracker connectionListener) {
        // The final true is pairOnConnect, so isGattReady also requires bonded and an unbonded
        // connect queues discovery first.
        super(context, workQueue, adapter, stateMonitor, scanner, eventBus, address, handle, listener,
                ancsManager, connectionListener, true);
    }

    @Override
    public final boolean usesAncs() {
        return true;
    }

    /**
     * Uses the first service whose UUID is SELROZO_SERVICE_UUID. If no service matches,
     * readCharacteristic and writeCharacteristic are not touched. If a characteristic is null,
     * startDataNotify and writeData reject with 9.
     */
    @Override
    public final void onServicesDiscovered(List<BluetoothGattService> services) {
        BluetoothGattService service = null;
        Iterator<BluetoothGattService> iterator = services.iterator();
        // Linear search that stops at the first match or when the iterator runs out.
        while (true) {
            if (iterator.hasNext()) {
                BluetoothGattService gattService = iterator.next();
                if (FrameCodec.SELROZO_SERVICE_UUID.equals(gattService.getUuid())) {
                    service = gattService;
                    break;
                }
            } else {
                break;
            }
        }
        if (service != null) {
            // getCharacteristic returns null when the service lacks the characteristic, leaving
            // startDataNotify to reject.
            readCharacteristic = service.getCharacteristic(FrameCodec.NOTIFY_CHAR_UUID);
            // Looked up separately, so one characteristic can be found while the other stays null.
            writeCharacteristic = service.getCharacteristic(FrameCodec.WRITE_CHAR_UUID);
        }
    }
}
