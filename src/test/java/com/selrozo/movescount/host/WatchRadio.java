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

import com.selrozo.movescount.suuntoconnectivity.ancs.AncsConstants;
import com.selrozo.movescount.suuntoconnectivity.ng_ble.FrameCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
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
 * watch's side of a link to the phone's GATT server, where the phone tells it its notifications
 * (ANCS): the watch shows each new one, kept in its state's notifications.txt.
 */
final class WatchRadio {

    /** The category of each notification the phone told, by its uid, until the watch shows it. */
    private static final Map<Integer, Byte> toldCategories = new HashMap<>();
    /** The answer about a notification, as far as it has come. */
    private static final ByteArrayOutputStream answer = new ByteArrayOutputStream();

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

    /**
     * The watch takes what the phone's notification service sends it: of a notification added
     * (event 0, its category and uid), it asks for the title and the message, the request it
     * writes to the control point; the answer, which comes on the data source in parts of a
     * radio packet each, it shows once whole: a line "TITLE: MESSAGE (category N)" in
     * notifications.txt. Null when the watch writes nothing back.
     */
    static byte[] notified(UUID characteristic, byte[] value) {
        if (characteristic.equals(AncsConstants.notificationSourceUuid) && value.length == 8 && value[0] == 0) {
            int uid = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
            toldCategories.put(uid, value[2]);
            answer.reset();
            // Get notification attributes: the title (1) and the message (3), each at most 64 bytes.
            return ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN)
                    .put((byte) 0).putInt(uid).put((byte) 1).putShort((short) 64).put((byte) 3).putShort((short) 64).array();
        }
        if (characteristic.equals(AncsConstants.dataSourceUuid)) {
            answer.write(value, 0, value.length);
            ByteBuffer in = ByteBuffer.wrap(answer.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            if (in.remaining() < 5 || in.get() != 0) {
                return null;
            }
            int uid = in.getInt();
            String[] texts = new String[2];
            for (int i = 0; i < 2; i++) {
                if (in.remaining() < 3) {
                    return null;
                }
                in.get();
                byte[] text = new byte[in.getShort()];
                if (in.remaining() < text.length) {
                    return null;
                }
                in.get(text);
                texts[i] = new String(text, StandardCharsets.UTF_8);
            }
            answer.reset();
            String shown = texts[0] + ": " + texts[1] + " (category " + toldCategories.remove(uid) + ")";
            System.out.println("Watch shows: " + shown);
            try (Writer out = new FileWriter(file("notifications.txt"), true)) {
                out.write(shown + "\n");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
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
