package com.selrozo.movescount.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.selrozo.movescount.suuntoconnectivity.ancs.AncsConstants;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/**
 * The phone's GATT server as the system runs it, which Robolectric only records: an added service
 * is confirmed, a notification is sent, and a connection to the stand-in watch (WatchRadio) is
 * made when the app asks for it: the watch connects, bonds and subscribes to the notifications of
 * every service the server holds, each answer arriving on the main thread as the system's
 * callbacks do; what it writes back to what it is notified of (WatchRadio.notified) comes as a
 * write request. Devices out of range never answer. Registered in robolectric.properties.
 */
@Implements(BluetoothGattServer.class)
public class ShadowDeviceGattServer extends ShadowBluetoothGattServer {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> connected = new HashSet<>();
    private int nextRequest = 1;

    @Implementation
    @Override
    protected boolean addService(final BluetoothGattService service) {
        super.addService(service);
        main.post(() -> {
            getGattServerCallback().onServiceAdded(BluetoothGatt.GATT_SUCCESS, service);
            for (BluetoothDevice device : connectedWatches()) {
                subscribe(device, service);
            }
        });
        return true;
    }

    @Implementation
    protected boolean connect(final BluetoothDevice device, boolean autoConnect) {
        if (WatchRadio.isWatch(device)) {
            main.post(() -> {
                if (connected.add(device.getAddress())) {
                    getGattServerCallback().onConnectionStateChange(device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                }
                WatchRadio.bond(device);
                for (BluetoothGattService service : getServices()) {
                    subscribe(device, service);
                }
            });
        }
        return true;
    }

    @Implementation
    @Override
    protected void cancelConnection(final BluetoothDevice device) {
        super.cancelConnection(device);
        main.post(() -> {
            if (connected.remove(device.getAddress())) {
                getGattServerCallback().onConnectionStateChange(device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    @Implementation
    protected boolean notifyCharacteristicChanged(final BluetoothDevice device,
                                                  BluetoothGattCharacteristic characteristic, boolean confirm) {
        if (!connected.contains(device.getAddress())) {
            return false;
        }
        final byte[] value = characteristic.getValue() != null ? characteristic.getValue().clone() : new byte[0];
        main.post(() -> {
            getGattServerCallback().onNotificationSent(device, BluetoothGatt.GATT_SUCCESS);
            byte[] request = WatchRadio.notified(characteristic.getUuid(), value);
            BluetoothGattCharacteristic controlPoint = characteristic.getService().getCharacteristic(AncsConstants.controlPointUuid);
            if (request != null && controlPoint != null) {
                getGattServerCallback().onCharacteristicWriteRequest(device, nextRequest++, controlPoint, false, true, 0, request);
            }
        });
        return true;
    }

    /** The watch turns on the notifications of each of the service's characteristics that offers them. */
    private void subscribe(BluetoothDevice device, BluetoothGattService service) {
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    getGattServerCallback().onDescriptorWriteRequest(device, nextRequest++, descriptor, false, true, 0,
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
            }
        }
    }

    private Set<BluetoothDevice> connectedWatches() {
        Set<BluetoothDevice> devices = new HashSet<>();
        BluetoothDevice watch = WatchRadio.watch();
        if (watch != null && connected.contains(watch.getAddress())) {
            devices.add(watch);
        }
        return devices;
    }
}
