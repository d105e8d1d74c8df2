package com.selrozo.movescount.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.selrozo.movescount.suuntoconnectivity.ng_ble.FrameCodec;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * The phone's Bluetooth radio and, in its range, the stand-in watch's (stubs/native/komposti.c
 * keeps the watch itself): the switch with the system's broadcast, the watch's advertisement to
 * the phone's LE scans, and bonds with their broadcasts. The watch's name (its model and serial)
 * and address come from its state folder (the -Dwatch.state setting, see DeviceApplication); the
 * bond is kept there too (bluetooth.properties), as the watch keeps it. The watch serves its data
 * service (FrameCodec's) to a phone that connects to it, and ShadowDeviceGattServer plays the
 * watch's side of a link to the phone's GATT server.
 */
final class WatchRadio {

    /** The device time of the watch's next advertisement, on the phone of the application under test. */
    private static long nextAdvertisement;
    private static Application owner;

    private WatchRadio() {
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Turns the phone's Bluetooth on or off and tells the apps, as the system does. */
    static void switchTo(boolean on) {
        int previous = adapter().getState();
        shadowOf(adapter()).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothAdapter.EXTRA_STATE, adapter().getState()));
    }

    /** The phone's bonds: the watch's, when it keeps one. */
    static void restoreBonds() {
        Set<BluetoothDevice> bonded = new HashSet<>();
        BluetoothDevice watch = watch();
        if (watch != null && Boolean.parseBoolean(read("bluetooth.properties").getProperty("bonded"))) {
            shadowOf(watch).setBondState(BluetoothDevice.BOND_BONDED);
            bonded.add(watch);
        }
        shadowOf(adapter()).setBondedDevices(bonded);
    }

    /** The watch in range, named as it advertises, or null when there is none. */
    static BluetoothDevice watch() {
        Properties state = read("watch.properties");
        String address = state.getProperty("address", "");
        if (address.isEmpty()) {
            return null;
        }
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(state.getProperty("model") + " " + state.getProperty("serial"));
        shadowOf(device).setGattConnectionInterceptor(WatchRadio::serve);
        return device;
    }

    /**
     * The phone connects to the watch's GATT server: the watch offers its data service, in the
     * NG and in the dive computers' layout (FrameCodec's), accepts the link and bonds.
     */
    private static void serve(final BluetoothGatt gatt) {
        dataService(gatt, FrameCodec.SELROZO_SERVICE_UUID, FrameCodec.NOTIFY_CHAR_UUID, FrameCodec.WRITE_CHAR_UUID);
        dataService(gatt, FrameCodec.SERVICE_UUID, FrameCodec.TX_UUID, FrameCodec.RX_UUID);
        new Handler(Looper.getMainLooper()).post(() -> {
            shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress());
            bond(gatt.getDevice());
        });
    }

    /** A service with a characteristic that notifies (which the phone subscribes to) and one it writes to. */
    static void dataService(BluetoothGatt gatt, UUID uuid, UUID notifyUuid, UUID writeUuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(FrameCodec.CCC_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
    }

    static boolean isWatch(BluetoothDevice device) {
        BluetoothDevice watch = watch();
        return watch != null && watch.getAddress().equals(device.getAddress());
    }

    /** Once a second of device time, the watch's advertisement reaches the phone's running LE scans. */
    static void advertise() {
        if (owner != RuntimeEnvironment.getApplication()) {
            owner = RuntimeEnvironment.getApplication();
            nextAdvertisement = 0;
        }
        if (!adapter().isEnabled() || SystemClock.uptimeMillis() < nextAdvertisement) {
            return;
        }
        nextAdvertisement = SystemClock.uptimeMillis() + 1000;
        BluetoothDevice watch = watch();
        if (watch == null) {
            return;
        }
        byte[] record = advertisement(watch, new byte[0]);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks()) {
            callback.onLeScan(watch, -60, record);
        }
    }

    /** General discoverable flags, the complete local name, then the given records. */
    static byte[] advertisement(BluetoothDevice device, byte[] more) {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[5 + name.length + more.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        System.arraycopy(more, 0, record, 5 + name.length, more.length);
        return record;
    }

    /** The watch pairs with the phone: bonding, then bonded, each told to the apps. */
    static void bond(BluetoothDevice device) {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return;
        }
        bondState(device, BluetoothDevice.BOND_BONDING);
        bondState(device, BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter().getBondedDevices());
        bonded.add(device);
        shadowOf(adapter()).setBondedDevices(bonded);
        Properties radio = read("bluetooth.properties");
        radio.setProperty("bonded", "true");
        write("bluetooth.properties", radio);
    }

    private static void bondState(BluetoothDevice device, int state) {
        int previous = device.getBondState();
        shadowOf(device).setBondState(state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
    }

    private static File file(String name) {
        return new File(System.getProperty(DeviceApplication.WATCH_STATE, ""), name);
    }

    static Properties read(String name) {
        Properties properties = new Properties();
        try (Reader in = new FileReader(file(name))) {
            properties.load(in);
        } catch (IOException e) {
            // no such file: nothing kept
        }
        return properties;
    }

    private static void write(String name, Properties properties) {
        try (Writer out = new FileWriter(file(name))) {
            properties.store(out, "The stand-in watch's radio, kept by the host (host/WatchRadio)");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
