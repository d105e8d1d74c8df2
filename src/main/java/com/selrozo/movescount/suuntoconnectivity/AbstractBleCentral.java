/*
 * Adapts the synchronous BLECenralInterface onto the promise-based DeviceConnectivity by blocking
 * on each returned promise and returning a default value when it does not resolve. Integer handles
 * from the interface are turned into DeviceHandle objects that carry the isNg flag given at
 * construction. One instance therefore only builds and lists handles of one family.
 * connect(String) first looks up the id in DeviceInfoStore and only then asks the connectivity
 * layer to connect.
 */
package com.selrozo.movescount.suuntoconnectivity;

import com.selrozo.komposti.BLECenralInterface;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public abstract class AbstractBleCentral implements BLECenralInterface {
    private static final String TAG = AbstractBleCentral.class.getSimpleName();
    private final DeviceInfoStore deviceStorage;
    private final DeviceConnectivity deviceConnectivity;
    /**
     * Put into every DeviceHandle built by toDeviceHandle and compared with each handle's
     * connected flag in getPeripheralHandles, so handles of the other family are never built or
     * listed by this instance.
     */
    private final boolean isNg;

    public AbstractBleCentral(boolean isNg, DeviceConnectivity btInterface, DeviceInfoStore deviceStorage) {
        this.isNg = isNg;
        this.deviceConnectivity = btInterface;
        this.deviceStorage = deviceStorage;
    }

    @Override
    public boolean isConnected(final int handle) {
        return awaitResult(deviceConnectivity.isConnected(toDeviceHandle(handle)), false);
    }

    @Override
    @Deprecated
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isServicing() {
        return awaitResult(deviceConnectivity.isServicing(), false);
    }

    @Override
    public void startScan(final String serviceName, final String settingServices) {

    }

    @Override
    public void stopScanning(final boolean userInitiatedDisconnect) {

    }

    @Override
    public boolean isScanning() {
        return false;
    }

    @Override
    public int[] getPeripheralHandles() {
        // An unresolved or interrupted promise gives an empty list, so the method returns an empty
        // array rather than null.
        List<DeviceHandle> handles =
                awaitResult(deviceConnectivity.getConnectedHandles(), new ArrayList<DeviceHandle>());
        List<DeviceHandle> filtered = new ArrayList<>();
        for (DeviceHandle h : handles) {
            // Example: with isNg false and connected handles (100, true) and (101, false), only
            // 101 survives, giving {101}.
            if (h.connected == isNg) {
                filtered.add(h);
            }
        }
        int[] result = new int[filtered.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = filtered.get(i).index;
        }
        return result;
    }

    @Override
    public int connect(final int handle) {
        // 99 comes back whenever the promise is rejected or the wait is interrupted; every
        // promise-backed int call in this class uses the same fallback.
        return awaitResult(deviceConnectivity.connectDevice(toDeviceHandle(handle)),
                Integer.valueOf(99));
    }

    @Override
    public int connect(final String deviceId) {
        final DeviceInfo deviceInfo = deviceStorage.getDeviceInfo(deviceId);
        // For an id the store does not know, no connection is attempted and 99 is returned.
        int result = 99;
        if (deviceInfo != null) {
            result = awaitResult(deviceConnectivity.connect(deviceInfo),
                    Integer.valueOf(99));
        }
        return result;
    }

    @Override
    public int disconnect(final String deviceId) {
        return awaitResult(deviceConnectivity.disconnect(deviceId),
                Integer.valueOf(99));
    }

    @Override
    public int disconnect(final int handle) {
        return awaitResult(deviceConnectivity.disconnectDevice(toDeviceHandle(handle)),
                Integer.valueOf(99));
    }

    /**
     * Wraps a raw index with this instance's flag; with isNg false, index 101 becomes
     * DeviceHandle(101, false).
     */
    private DeviceHandle toDeviceHandle(int handle) {
        return new DeviceHandle(handle, isNg);
    }

    @Override
    public int startDataNotify(final int handle) {
        return awaitResult(deviceConnectivity.startDataNotify(toDeviceHandle(handle)),
                Integer.valueOf(99));
    }

    @Override
    public int dataWrite(final int handle, final byte[] data) {
        return awaitResult(deviceConnectivity.write(toDeviceHandle(handle), data),
                Integer.valueOf(99));
    }

    @Override
    public void setService(String serviceIdentifier, String serviceIdentifierUuid, String[] characteristicUuids, String[] characteristicWriteUuid, String[] characteristicReadUuid) {

    }

    @Override
    public int startService() {
        return 0;
    }

    @Override
    public byte[] getData(final int handle) {
        // Null is returned when the promise is rejected or the wait is interrupted; the two
        // peripheral lookups below behave the same way.
        return awaitResult(deviceConnectivity.getData(toDeviceHandle(handle)), null);
    }

    @Override
    public String getPeripheralID(final int handle) {
        return awaitResult(deviceConnectivity.getPeripheralId(toDeviceHandle(handle)), null);
    }

    @Override
    public String getPeripheralName(final int handle) {
        return awaitResult(deviceConnectivity.getPeripheralName(toDeviceHandle(handle)), null);
    }

    // Blocks until the promise settles; falls back to defValue unless it resolved.
    private <T> T awaitResult(Promise<T, Void, Void> promise, final T defValue) {
        // A one-slot list serves as a mutable holder that the anonymous callback can write into,
        // since captured locals must be effectively final.
        final List<T> result = new ArrayList<>(1);
        result.add(defValue);
        try {
            promise.waitSafely();
            // The callback is registered after waitSafely, so on an already resolved promise it
            // runs at once on this thread, before the slot is read below; on rejection it never
            // runs and the default stays.
            promise.done(new DoneCallback<T>() {
                @Override
                public void onDone(final T result1) {
                    result.set(0, result1);
                }
            });
        } catch (InterruptedException e) {
        }
        return result.get(0);
    }
}
