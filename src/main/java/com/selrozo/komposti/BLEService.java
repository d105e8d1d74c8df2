/*
 * Runs one shared Android GATT server for several per-device BLEService instances. Each instance
 * registers its primary services with setService. startService then either connects the instance's
 * known device or opens the server and waits for the first device to connect. A static callback
 * routes server events by device address through a static map guarded by one lock: write requests
 * append bytes to the instance's buffer, which getData drains, and a client enabling notifications
 * marks the instance as servicing. dataWrite sends notifications back to the device, and
 * stopService unmaps the instance and closes the server once no instance remains mapped.
 */
package com.selrozo.komposti;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.selrozo.common.Logger;
import com.selrozo.common.SharedGattServer;
import com.selrozo.common.SharedGattServerCallback;
import com.selrozo.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class BLEService {
    private static final String TAG = "BLEService";

    private BluetoothManager bluetoothManager;
    /**
     * Services built by setService. Only those present when the shared server is first opened are
     * added to it, and stopService clears the list when it closes the server.
     */
    private ArrayList<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
    /**
     * Device this instance serves. It is null until passed to the constructor or adopted from the
     * first connection while the instance waits under the null key.
     */
    private BluetoothDevice _device = null;
    /**
     * True from the moment the client enables notifications on a notify characteristic until it
     * disables them, disconnects, or stopService runs.
     */
    private boolean _isServicing = false;
    /**
     * Only stored and read back through setKompostiConnected and isKompostiConnected; nothing else
     * in this class changes it.
     */
    private boolean _isKompostiConnected = false;
    // Connection state of this instance's device, as last reported to the shared callback.
    private boolean mConnectionStateKnown;
    private boolean mConnected;
    private Context context = null;
    private IBLEServiceCallback callback = null;
    /**
     * Accumulates the bytes of every characteristic write request from the device. The callback
     * appends under the stream's own lock, and getData drains it under the same lock.
     */
    ByteArrayOutputStream characteristicDataForDevice = new ByteArrayOutputStream();

    /*
        Maps device addresses to their BLEService so that the static GATT server callback
        can find the service an event belongs to. An instance started without a device waits
        under the null key for the first device that connects.
     */
    private static HashMap<String, BLEService> deviceIdToBLEServiceMap = new HashMap<String, BLEService>();

    /*
        All BLEServices share one SharedGattServer.Client.
     */
    private static Object gattServerLock = new Object();
    private static SharedGattServer.Client _gattServerSingleton = null;
    /**
     * Opens the shared server lazily under gattServerLock, so concurrent callers get one server.
     * Services are added only at creation and only from the calling instance's list, so setService
     * must run before the first call; later calls return the existing server unchanged. When
     * opening fails, the adapter state is logged and null is returned, leaving the singleton null
     * so the next call tries again.
     */
    private SharedGattServer.Client getGattServer() {
        synchronized (gattServerLock) {
            if (_gattServerSingleton == null) {
                Logger.d(TAG, "Creating GattServer");
                _gattServerSingleton = SharedGattServer.openGattServer(
                        SharedGattServer.ClientUid.Komposti_client, context, gattServerCallback, 1);

                if (_gattServerSingleton == null) {
                    BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
                    Logger.e(TAG, "bluetoothManager.openGattServer() returned null! bluetoothAdapter state: " +
                            ((btAdapter==null) ? "a-null" : ""+btAdapter.getState()));
                    return _gattServerSingleton;
                }
                Logger.d(TAG, "adding %d services to GattServer.", services.size());
                Iterator<BluetoothGattService> i = services.iterator();
                while (i.hasNext()) {
                    BluetoothGattService service = i.next();
                    _gattServerSingleton.addService(service);
                    Logger.v(TAG, "added service: %s", service.getUuid());
                }
            }
            return _gattServerSingleton;
        }
    }

    /**
     * Static and shared by all instances. Events are routed by device address through
     * deviceIdToBLEServiceMap. Events for unmapped addresses are dropped, except a connection,
     * which an instance waiting without a device adopts.
     */
    private static SharedGattServerCallback gattServerCallback = new SharedGattServerCallback() {
        private final String TAG = "BLEService.GattServerCallback";

        @Override
        public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            Logger.d(TAG, "onConnectionStateChange status=" + status + "->" + newState + ", device: " + device.getAddress());

            BLEService bleService;
            // The lookup holds the lock, but the instance's fields are changed after the lock is
            // released. On connect, an unmapped address takes the waiting instance out from under
            // the null key, so only one connecting device can adopt it.
            synchronized (gattServerLock) {
                bleService = deviceIdToBLEServiceMap.get(device.getAddress());
                if (bleService == null && newState == BluetoothProfile.STATE_CONNECTED) {
                    bleService = deviceIdToBLEServiceMap.remove(null);
                }
            }
            if (bleService == null) {
                Logger.d(TAG, "BLEService not found in deviceIdToBLEServiceMap. exiting.");
                return;
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                bleService.mConnected = true;
                bleService.mConnectionStateKnown = true;
                // Only a waiting instance lacks a device. Storing the device and calling
                // connectGattServer maps the instance under the new address, so later events for
                // this device reach it.
                if(bleService.getDevice() == null) {
                    Logger.d(TAG, "Storing connected device: " + device);
                    bleService._device = device;
                    bleService.connectGattServer(device);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                /* ignore a repeated disconnect */
                if(bleService.mConnectionStateKnown && !bleService.mConnected) {
                    return;
                }
                bleService.mConnected = false;
                bleService.mConnectionStateKnown = true;
                Logger.d(TAG, "disconnected from GattServer. isServicing is = " + bleService.isServicing());
                // Only a servicing instance reports the loss to its callback. A device that
                // disconnects before enabling notifications is marked disconnected without a
                // callback.
                if (bleService._isServicing) {
                    Logger.d(TAG, "notifying komposti stack and marking isServicing=false");
                    bleService.callback.deviceDisconnected(device);
                    bleService._isServicing = false;
                }
            }
        }

        @Override
        public final void onServiceAdded(int status, BluetoothGattService service) {
            Logger.d(TAG, "onServiceAdded status=" + status + " service=" + service);
        }

        @Override
        public final void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            BLEService bleService;
            synchronized (gattServerLock) {
                bleService = deviceIdToBLEServiceMap.get(device.getAddress());
            }
            if (bleService == null) {
                Logger.d(TAG, "BLEService not found in deviceIdToBLEServiceMap. exiting.");
                return;
            }
            if (bleService.characteristicDataForDevice == null) {
                return;
            }

            /*  there are multiple accessers to this buffer, must synchronize */
            synchronized(bleService.characteristicDataForDevice) {
                ByteArrayOutputStream baos = bleService.characteristicDataForDevice;
                if (baos == null) {
                    Logger.e(TAG, "ERROR: No characteristicDataForDevice for device: " + device);
                    return;
                }
                try {
                    Logger.v(TAG, "received characteristic write value: %s", Utils.bytesToHex(value));
                    // Each value is appended whole, whatever its offset or prepared flag, and the
                    // callback is told data is waiting. No response is sent here, which matches
                    // the write-without-response characteristics that setService creates.
                    baos.write(value);
                    bleService.callback.dataAvailable(device);
                } catch (IOException e) {
                    Logger.e(TAG, "IOException in baos.write(characteristic.getValue()): " + e);
                }
            }
        }

        @Override
        public final void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            Logger.v(TAG, "onCharacteristicReadRequest requestId=%d, offset=%d", requestId, offset);
        }

        @Override
        public final void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        }

        @Override
        public final void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor applyDescriptor) {
            Logger.d(TAG, "onDescriptorReadRequest requestId=" + requestId);
        }

        @Override
        public final void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value){
            Logger.d(TAG, "onDescriptorWriteRequest descriptor=" + descriptor.getUuid() +
                    ", charUUID=" + descriptor.getCharacteristic().getUuid() + ", preparedWrite=" + preparedWrite +
                    ", responseNeeded=" + responseNeeded + ", offset=" + offset + ", value=" + Utils.bytesToHex(value));

            BLEService bleService;
            synchronized (gattServerLock) {
                bleService = deviceIdToBLEServiceMap.get(device.getAddress());
            }
            if (bleService == null) {
                Logger.d(TAG, "BLEService not found in deviceIdToBLEServiceMap. exiting.");
                return;
            }
            // The exact comparison matches only characteristics whose properties are NOTIFY alone,
            // which is how setService builds notify characteristics. Descriptor writes on other
            // characteristics are only answered.
            if (descriptor != null && descriptor.getCharacteristic() != null &&
                    descriptor.getCharacteristic().getProperties() == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                if (offset > 0) {
                    Logger.e(TAG, "descriptor write with (offset > 0) *UNIMPLEMENTED*");
                }
                descriptor.setValue(value);
                /* the client enabling notifications starts servicing */
                boolean isSubscribing = value.length > 0 && value[0] == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0];
                bleService._isServicing = isSubscribing;
                Logger.d(TAG, "_isServicing=" + bleService._isServicing);
                if (isSubscribing) {
                    // BLECentralImpl.mSimplePairingMonitor is static and may be null, so it is
                    // informed only when present.
                    if(BLECentralImpl.mSimplePairingMonitor != null) {
                        BLECentralImpl.mSimplePairingMonitor.setServicing();
                    }
                    bleService.callback.serviceReady(device);
                }
            }
            // The response echoes the written value with success status, and is skipped if the
            // server has already been closed.
            if (responseNeeded && _gattServerSingleton != null) {
                _gattServerSingleton.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }
    };

    /**
     * Receives events for the device its BLEService is mapped to: serviceReady when notifications
     * are enabled, dataAvailable after each write request, and deviceDisconnected when a servicing
     * device is lost or stopService ends servicing.
     */
    public interface IBLEServiceCallback {
        void serviceReady(BluetoothDevice device);
        void deviceDisconnected(BluetoothDevice device);
        void dataAvailable(BluetoothDevice device);
    }

    BluetoothDevice getDevice() {
        return _device;
    }

    private void setService(BluetoothGattService service) {
        services.add(service);
    }

    /**
     * Builds one primary service from UUID strings and keeps it for the shared server.
     * UUID.fromString throws IllegalArgumentException on a malformed string, and each array must
     * be non-null, though an empty array adds nothing. Notify characteristics get a writable
     * descriptor so the client can subscribe, write characteristics accept writes without
     * response, and read characteristics are read-only.
     */
    public BluetoothGattService setService(String serviceName, String serviceUUID, String[] notifyCharac, String[]writeCharac, String[] readCharac) {
        Logger.i(TAG, "setService() called. serviceName=%s, serviceUUID=%s", serviceName, serviceUUID);

        BluetoothGattService service = new BluetoothGattService(UUID.fromString(serviceUUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);

        for (String charac : notifyCharac) {
            Logger.d(TAG, "notifyCharacteristics: %s", charac);
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(charac), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.addDescriptor(new BluetoothGattDescriptor(BLEBase.CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        for (String charac : writeCharac) {
            Logger.d(TAG, "writeCharacteristics: %s", charac);
            BluetoothGattCharacteristic writeCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(charac),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(writeCharacteristic);
        }
        for (String charac : readCharac) {
            Logger.d(TAG, "readCharateristics: %s", charac);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(charac),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        }

        setService(service);

        return service;
    }

    /**
     * A null device makes startService wait for the first device to connect to the server.
     */
    public BLEService(IBLEServiceCallback cbi, BluetoothDevice device, BluetoothManager bm, Context c) {
        Logger.i(TAG, "BLEService() called.");
        callback = cbi;
        _device = device;
        bluetoothManager = bm;
        context = c;
    }

    /**
     * Returns and clears everything buffered since the last call, in one locked step so no write
     * lands between copy and reset. Example: writes of 3 then 2 bytes give a 5-byte array, and an
     * immediate second call returns an empty array.
     */
    public byte[] getData() {
        synchronized(characteristicDataForDevice) {
            byte[] bleData = characteristicDataForDevice.toByteArray();
            Logger.v(TAG, "BLEService.getData(). data to return: %s", Utils.bytesToHex(bleData));
            characteristicDataForDevice.reset();
            return bleData;
        }
    }

    /**
     * Notifies the device of a new value for the first characteristic, in services order, whose
     * UUID matches. Returns 4 when no stored service holds it or no device is known, GATT_FAILURE
     * when the server cannot be opened, and GATT_SUCCESS otherwise. The false flag asks for a
     * notification rather than an indication.
     */
    public int dataWrite(String charactUUID, byte[] value) {
        Logger.v(TAG, "dataWrite() called. characteristicUUID=%s, data: %s", charactUUID, Utils.bytesToHex(value));
        BluetoothDevice device = _device;

        Iterator<BluetoothGattService> i = services.iterator();
        BluetoothGattService service = null;
        BluetoothGattCharacteristic characteristic = null;
        while (i.hasNext()) {
            service = i.next();
            characteristic = service.getCharacteristic(UUID.fromString(charactUUID));
            if (characteristic != null) {
                break;
            }
        }
        /* no service holds the characteristic */
        if (characteristic == null) {
            service = null;
        }
        if (service == null || device == null) {
            Logger.e(TAG, "(service == null || device == null)");
            return 4;
        } else if (characteristic == null) {
            Logger.e(TAG, "(characteristic == null)");
            return 9;
        }

        // The value is set on the characteristic before the notify call, because that call takes
        // the characteristic rather than the bytes.
        characteristic.setValue(value);
        SharedGattServer.Client gs = getGattServer();
        if (gs == null) {
            Logger.e(TAG, "Cannot send: getGattServer() returned null");
            return BluetoothGatt.GATT_FAILURE;
        }
        boolean result = gs.notifyCharacteristicChanged(device, characteristic, false);
        if (!result) {
            Logger.e(TAG, "notifyCharacteristicChanged failed! data not sent"+result);
        }

        return BluetoothGatt.GATT_SUCCESS;
    }

    public void setKompostiConnected(boolean connected) {
        _isKompostiConnected = connected;
    }

    public boolean isKompostiConnected() {
        return _isKompostiConnected;
    }

    public boolean isServicing() {
        return _isServicing;
    }

    /**
     * Does nothing once servicing. Under the lock, a known device is connected at once; otherwise
     * the server is opened and this instance waits under the null key, replacing any instance
     * already waiting there. Always returns GATT_SUCCESS.
     */
    public int startService() {
        Logger.i(TAG, "startService() called");
        synchronized (gattServerLock) {
            if (!isServicing()) {
                if(_device != null) {
                    connectGattServer(_device);
                } else {
                    Logger.d(TAG, "gattServer not connected since _device == null. Connecting happens when device requests it");
                    // The server is opened so that the device can connect to it, and this instance
                    // waits for that connection under the null key.
                    getGattServer();
                    deviceIdToBLEServiceMap.put(null, this);
                }
            }
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Skipped while servicing. Maps the device's address to this instance so the static callback
     * routes the device's events here, then logs every served characteristic with its current
     * value.
     */
    private void connectGattServer(BluetoothDevice device) {
        synchronized (gattServerLock) {
            if (!_isServicing) {
                Logger.d(TAG, "connectGattServer() called (_isServicing = false). device: " + device);
                SharedGattServer.Client gs = getGattServer();
                if(gs == null) {
                    Logger.e(TAG, "Cannot connect: getGattServer() returned null");
                    return;
                }
                gs.connect(device, true);
                deviceIdToBLEServiceMap.put(device.getAddress(), this);
                Logger.d(TAG, "Server running: ");
                for(BluetoothGattService s : gs.getServices()) {
                    for(BluetoothGattCharacteristic c : s.getCharacteristics()) {
                        Logger.d(TAG, " serving characteristic: " + s.getUuid() + " - " + c.getUuid() + " : " +
                                Utils.bytesToHex(c.getValue()));
                    }
                }
            }
        }
    }

    /*
    * Removes this device's service; the shared GATT server is closed once no services remain.
     */
    public void stopService() {
        Logger.i(TAG, "stopService() called. isServicing: " + isServicing());

        synchronized (gattServerLock) {
            // Removing the mapping makes later callbacks for this device be dropped. An instance
            // still waiting for a device stops waiting.
            if (_device == null && deviceIdToBLEServiceMap.get(null) == this) {
                deviceIdToBLEServiceMap.remove(null);
            }
            // Removing the address mapping returns this instance only if it was mapped, and only
            // then is the device's connection cancelled.
            BLEService bleService = _device != null ? deviceIdToBLEServiceMap.remove(_device.getAddress()) : null;
            if (bleService != null) {
                Logger.d(TAG, "Cancellin connection from GattServer on device: " + _device);
                _gattServerSingleton.cancelConnection(bleService.getDevice());
            }
            // The server is released only when no instance remains mapped, counting one waiting
            // under the null key. This instance's service list is cleared too, so setService must
            // run again before the server is reopened.
            if (_gattServerSingleton != null && deviceIdToBLEServiceMap.size() <= 0) {
                Logger.d(TAG, "Clearing and closing services");
                _gattServerSingleton.clearServices();
                _gattServerSingleton.cancelConnection(getDevice());
                _gattServerSingleton.close();
                _gattServerSingleton = null;
                services.clear();
            }
            // The callback hears of the stop only if this instance was servicing a known device.
            if (isServicing() && _device != null) {
                callback.deviceDisconnected(_device);
            }
            _isServicing = false;
        }
    }
}
