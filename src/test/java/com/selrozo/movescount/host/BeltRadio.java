package com.selrozo.movescount.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.selrozo.movescount.manager.HeartRateManager;
import com.selrozo.movescount.suuntoconnectivity.ng_ble.FrameCodec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The heart-rate belt in the phone's range, played as WatchRadio plays the watch: its name, serial
 * and address come from sensor.properties in the watch's state folder, which the device library's
 * stand-in (stubs/native/komposti.c) reads too. Once a second of device time it advertises to the
 * phone's LE scans (its name, and its serial in its manufacturer data). A phone that connects to it
 * finds the device library's data service (FrameCodec's) and the heart-rate service; while a link
 * has the heart-rate notifications on, the belt sends it one reading a second, the beats per minute
 * of -Dapp.heartRate=BPM,BPM,... in turn, and then none (see wear).
 */
final class BeltRadio {

    private static final List<BluetoothGatt> links = new ArrayList<>();
    private static List<Integer> readings = new ArrayList<>();
    private static int next;
    private static long nextAdvertisement;
    private static long nextReading;
    private static Application owner;

    private BeltRadio() {
    }

    /** The belt is worn: these readings, in beats per minute, are what it measures, one a second. */
    static void wear(String bpm) {
        reset();
        readings = new ArrayList<>();
        for (String reading : bpm.split(",")) {
            if (!reading.trim().isEmpty()) {
                readings.add(Integer.parseInt(reading.trim()));
            }
        }
        belt();
    }

    private static void reset() {
        if (owner != RuntimeEnvironment.getApplication()) {
            owner = RuntimeEnvironment.getApplication();
            links.clear();
            next = 0;
            nextAdvertisement = 0;
            nextReading = 0;
        }
    }

    /** The belt in range, named as it advertises, or null when there is none. */
    static BluetoothDevice belt() {
        Properties state = WatchRadio.read("sensor.properties");
        String address = state.getProperty("address", "");
        if (address.isEmpty()) {
            return null;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(state.getProperty("name"));
        shadowOf(device).setGattConnectionInterceptor(BeltRadio::serve);
        return device;
    }

    /** A phone's link: the belt offers its services and accepts it. */
    private static void serve(final BluetoothGatt gatt) {
        WatchRadio.dataService(gatt, FrameCodec.SERVICE_UUID, FrameCodec.TX_UUID, FrameCodec.RX_UUID);
        BluetoothGattService heartRate = new BluetoothGattService(HeartRateManager.heartRateServiceUuid,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(HeartRateManager.heartRateMeasurementUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        measurement.addDescriptor(new BluetoothGattDescriptor(HeartRateManager.cccdUuid,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        heartRate.addCharacteristic(measurement);
        shadowOf(gatt).addDiscoverableService(heartRate);
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        reset();
        links.add(gatt);
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress()));
    }

    /** What the belt sends as a second of device time passes: its advertisement and its next reading. */
    static void tick() {
        reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            return;
        }
        if (SystemClock.uptimeMillis() >= nextAdvertisement) {
            nextAdvertisement = SystemClock.uptimeMillis() + 1000;
            advertise(adapter);
        }
        if (SystemClock.uptimeMillis() >= nextReading && next < readings.size()) {
            nextReading = SystemClock.uptimeMillis() + 1000;
            notifyReading(readings.get(next));
        }
    }

    /** The belt's name, and manufacturer data ending in the serial's ten digits. */
    private static void advertise(BluetoothAdapter adapter) {
        BluetoothDevice belt = belt();
        if (belt == null) {
            return;
        }
        byte[] serial = WatchRadio.read("sensor.properties").getProperty("serial", "").getBytes(StandardCharsets.US_ASCII);
        byte[] manufacturer = new byte[4 + serial.length];
        manufacturer[0] = (byte) (serial.length + 3);
        manufacturer[1] = (byte) 0xFF;
        // The company identifier reserved for tests, 0xFFFF.
        manufacturer[2] = (byte) 0xFF;
        manufacturer[3] = (byte) 0xFF;
        System.arraycopy(serial, 0, manufacturer, 4, serial.length);
        byte[] record = WatchRadio.advertisement(belt, manufacturer);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(belt, -55, record);
        }
    }

    /** The reading goes to each link that has the heart-rate notifications on; it is used up once one has it. */
    private static void notifyReading(int bpm) {
        boolean sent = false;
        for (BluetoothGatt gatt : new ArrayList<>(links)) {
            ShadowBluetoothGatt link = shadowOf(gatt);
            BluetoothGattService service = gatt.getService(HeartRateManager.heartRateServiceUuid);
            BluetoothGattCharacteristic measurement = service == null ? null
                    : service.getCharacteristic(HeartRateManager.heartRateMeasurementUuid);
            BluetoothGattDescriptor subscription = measurement == null ? null : measurement.getDescriptor(HeartRateManager.cccdUuid);
            if (link.isClosed()) {
                links.remove(gatt);
            } else if (link.isConnected() && subscription != null
                    && Arrays.equals(subscription.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                // Flags 0: the value is one byte of beats per minute.
                measurement.setValue(new byte[] {0, (byte) bpm});
                link.getGattCallback().onCharacteristicChanged(gatt, measurement);
                sent = true;
            }
        }
        if (sent) {
            next++;
        }
    }
}
