/*
 * Receives Android GATT callbacks for the heart rate belt and updates the shared HeartRateManager
 * fields (connection state, beat-interval statistics, stored belt info) on the callback thread. It
 * then posts a Runnable to the main looper, so every listener is called on the main thread.
 * Connection changes go to HrListenerNotifyTask and heart rate notifications to
 * HeartRateValuesNotifyTask. Reads of serial number, software revision and battery level are
 * written to settings and followed by a device-info notification. onServicesDiscovered resets the
 * statistics, so each discovered connection starts a new average, peak and minimum.
 */
package com.selrozo.movescount.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

final class GattCallbackImpl extends BluetoothGattCallback
{
    /**
     * Shared with the tasks this class posts; they reach the listener list and the connection
     * state through it.
     */
    final HeartRateManager manager;

    GattCallbackImpl(HeartRateManager heartManager)
    {
        manager = heartManager;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        // Only CONNECTED and DISCONNECTED are handled; CONNECTING and DISCONNECTING change nothing
        // and notify no one.
        if (newState == BluetoothProfile.STATE_CONNECTED)
        {
            manager.connectionState = BluetoothProfile.STATE_CONNECTED;

            // discoverServices is called inside this builder chain, so this line is what starts
            // service discovery and must stay. It uses manager.gatt, the object stored by
            // HeartRateManager.connectGatt, not the gatt argument; results arrive later in
            // onServicesDiscovered.
            new StringBuilder("XXX onConnectionStateChange: ").append("Attempting to start service discovery:").append(manager.gatt.discoverServices());

            // The task reads connectionState when it runs on the main thread, which is why the
            // field is written before posting.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new HrListenerNotifyTask(manager));
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Clearing the address makes HeartRateManager.getMacAddress fall back to the address
            // saved in settings. This callback leaves manager.gatt set, so isConnected keeps
            // returning true after it.
            manager.connectedMacAddress = null;
            manager.connectionState = BluetoothProfile.STATE_DISCONNECTED;

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new HrListenerNotifyTask(manager));
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
         String servicesStr = "";

        // On a failed discovery or a null gatt the statistics keep their previous values.
        if (status == BluetoothGatt.GATT_SUCCESS && gatt != null)
        {
            for (BluetoothGattService service : gatt.getServices())
            {
                servicesStr += service.getUuid().toString() + " ";
            }

            // Seeds the interval statistics (ms per beat) for a new session. Average starts at
            // 1000, i.e. 60 bpm. Peak starts at 3500 so any shorter first interval replaces it,
            // and min starts at 300 so any longer one does; until a reading arrives listeners see
            // 17 and 200 bpm for them.
            manager.avgHeartRate = 1000;
            manager.peakHeartRate = 3500;
            manager.minHeartRate = 300;
            // Sum and count restart at zero, so the average covers only readings since this
            // discovery.
            manager.hrSum = 0;
            manager.hrCount = 0;
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        // A null argument returns with no effect, since the switch below reads the characteristic.
        if (gatt == null || characteristic == null)
        {
            return;
        }

        // A failed read stores nothing and notifies no one.
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            // Characteristics are matched by their lower-cased UUID string; these are the standard
            // Bluetooth SIG 16-bit UUIDs in base-UUID form, the same values as the constants in
            // HeartRateManager.
            switch(characteristic.getUuid().toString().toLowerCase())
            {
                case "00002a00-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "ACCESS_DEVICE_NAME", "onCharacteristicRead");
                    break;
                case "00002a01-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "APPEARANCE", "onCharacteristicRead");
                    break;
                case "00002a04-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "PERIPHERAL_PREFERRED_CONNECTION_PARAMETERS", "onCharacteristicRead");
                    break;
                case "00002a05-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "SERVICE_CHANGED", "onCharacteristicRead");
                    break;
                case "00002a29-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "MANUFACTURER_NAME", "onCharacteristicRead");
                    break;
                case "00002a24-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "MODEL_NUMBER", "onCharacteristicRead");
                    break;
                case "00002a25-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "SERIAL_NUMBER", "onCharacteristicRead");
                    // Serial number: the raw bytes are decoded with the platform default charset
                    // (0x41 0x42 gives "AB") and written to both the visible and internal serial
                    // settings, then listeners are told on the main thread. A null or empty value
                    // changes nothing.
                    byte[] dataSn = characteristic.getValue();
                    if (dataSn != null && dataSn.length > 0)
                    {
                        final StringBuilder stringBuilder = new StringBuilder(dataSn.length);
                        for (byte byteChar : dataSn)
                        {
                            stringBuilder.append(String.format(Locale.getDefault(), "%1$d ", byteChar));
                        }

                        manager.storage.setHrBeltSerialVisible(new String(dataSn));
                        manager.storage.setHrBeltSerialInternal(new String(dataSn));

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new SerialNumberNotifyTask(this, characteristic));
                    }
                    break;
                case "00002a27-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "HARDWARE_REVISION", "onCharacteristicRead");
                    break;
                case "00002a26-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "FIRMWARE_REVISION", "onCharacteristicRead");
                    break;
                case "00002a28-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "SOFTWARE_REVISION", "onCharacteristicRead");
                    // The software revision string is stored as the belt's firmware version
                    // setting; a null or empty value is skipped and no notification is posted.
                    byte[] dataSw= characteristic.getValue();
                    if (dataSw != null && dataSw.length > 0)
                    {
                        final StringBuilder stringBuilder = new StringBuilder(dataSw.length);
                        for (byte byteChar : dataSw)
                        {
                            stringBuilder.append(String.format(Locale.getDefault(), "%1$d ", byteChar));
                        }
                        manager.storage.setHrBeltFwVersion(new String(dataSw));

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new SoftwareRevisionNotifyTask(this, characteristic));
                    }
                    break;
                case "00002a23-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "SYSTEM_ID", "onCharacteristicRead");
                    break;
                case "00002a50-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "PNP_ID", "onCharacteristicRead");
                    break;
                case "00002a37-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "HEART_RATE", "onCharacteristicRead");
                    break;
                case "00002a38-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "BODY_SENSOR_LOCATION", "onCharacteristicRead");
                    break;
                case "00002a19-0000-1000-8000-00805f9b34fb":
                    logCharacteristic(characteristic, "BATTERY_LEVEL", "onCharacteristicRead");

                    // The level is stored as each byte in signed decimal followed by a space, so a
                    // one-byte value of 85 is stored as "85 "; a byte above 127 comes out
                    // negative. Listeners are then told through BatteryNotifyTask.
                    byte[] data = characteristic.getValue();
                    if (data != null && data.length > 0)
                    {
                        final StringBuilder stringBuilder = new StringBuilder(data.length);
                        for (byte byteChar : data)
                        {
                            stringBuilder.append(String.format(Locale.getDefault(), "%1$d ", byteChar));
                        }
                        manager.storage.setHrBeltBatteryLevel(stringBuilder.toString());

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new BatteryNotifyTask(this, characteristic));
                    }
                    break;
                default:
                    new StringBuilder("XXX onCharacteristicRead: ").append("Read characteristic: ").append("UNKNOWN_CHARACTERISTIC: ").append(characteristic.getUuid().toString().toLowerCase());
                    break;
            }
        } else
        {
            new StringBuilder("XXX onCharacteristicRead:. ").append("FAILED read characteristic: ").append("status: ").append(status).append(", characteristic: ").append(characteristic.toString());
        }
    }

    /**
     * Formats the value both as text and as space-separated hex bytes, e.g. {0x4f, 0x4b} gives
     * "OK" and "4f 4b "; nothing is built for a null or empty value. Static, so it touches no
     * manager state.
     */
    private static void logCharacteristic(BluetoothGattCharacteristic characteristic, String charactName, String callingMethod)
    {
        byte[] data = characteristic.getValue();
        if(data != null && data.length > 0)
        {
            final StringBuilder stringBuilderData = new StringBuilder(data.length);
            for(byte byteChar: data)
            {
                stringBuilderData.append(String.format("%1$x ", byteChar));
            }
            new StringBuilder("XXX ").append(callingMethod).append(": Read characteristic: ").append(charactName).append(": ").append(new String(data)).append(" : ").append(stringBuilderData.toString());
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        // A null argument returns with no effect; notifications carry no status, so there is no
        // success check as in onCharacteristicRead.
        if (gatt == null || characteristic == null)
        {
            return;
        }

        // Only heart rate measurement and battery level change state here; every other listed UUID
        // only has its value formatted.
        switch(characteristic.getUuid().toString().toLowerCase())
        {
            case "00002a37-0000-1000-8000-00805f9b34fb":
                {
                    // Per the Heart Rate Measurement format, bit 0 of the flags byte at offset 0
                    // says whether the value at offset 1 is UINT8 or little-endian UINT16; e.g.
                    // flags 0x00 followed by 0x4B gives 75 bpm.
                    int mxHR = characteristic.getIntValue((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) & 0x01) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8, 1);

                    // mxHR is in beats per minute; stored values are ms per beat
                    manager.currentHeartRate = mxHR == 0 ? manager.currentHeartRate : Math.round(60000/mxHR);

                    // Conversion above uses integer division: 75 bpm gives 800 ms, 72 bpm gives
                    // 833. A zero reading keeps the previous interval and skips the statistics,
                    // which avoids dividing by zero.
                    if (mxHR != 0) {
                        manager.hrSum += manager.currentHeartRate;
                        manager.hrCount += 1;

                        // The long division truncates: intervals 800 and 833 give 1633 / 2 = 816.
                        manager.avgHeartRate = manager.hrCount == 0 ? manager.avgHeartRate : Math.round(manager.hrSum / manager.hrCount);
                        // Peak keeps the shortest interval (fastest beat) and min the longest;
                        // e.g. with both at 800, a reading of 750 moves peak to 750 while min
                        // stays 800.
                        manager.peakHeartRate = manager.currentHeartRate < manager.peakHeartRate ? manager.currentHeartRate : manager.peakHeartRate;
                        manager.minHeartRate = manager.currentHeartRate > manager.minHeartRate ? manager.currentHeartRate : manager.minHeartRate;
                    }

                    // Intervals are turned back into bpm by integer division, with 0 guarding the
                    // divide: 816 gives 73. The posted current value is mxHR itself, so a zero
                    // reading still posts 0 as current alongside unchanged statistics.
                    final int avgBpm = manager.avgHeartRate == 0 ? 0 : Math.round(60*1000/manager.avgHeartRate);
                    final int peakBpm = manager.peakHeartRate == 0 ? 0 : Math.round(60*1000/manager.peakHeartRate);
                    final int minBpm = manager.minHeartRate == 0 ? 0 : Math.round(60*1000/manager.minHeartRate);

                    // The task holds its own int copies, so later updates to the manager do not
                    // change what listeners receive for this notification.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new HeartRateValuesNotifyTask(this, mxHR, avgBpm, peakBpm, minBpm));
                }
                break;
            case "00002a38-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "BODY_SENSOR_LOCATION", "onCharacteristicChanged");
                break;
            case "00002a19-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "BATTERY_LEVEL", "onCharacteristicChanged");
                // Battery notifications store the level in the same format as a read but post no
                // listener notification.
                handleBatteryUpdate(characteristic);
                break;
            case "00002a00-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "ACCESS_DEVICE_NAME", "onCharacteristicChanged");
                break;
            case "00002a01-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "APPEARANCE", "onCharacteristicChanged");
                break;
            case "00002a04-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "PERIPHERAL_PREFERRED_CONNECTION_PARAMETERS", "onCharacteristicChanged");
                break;
            case "00002a05-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "SERVICE_CHANGED", "onCharacteristicChanged");
                break;
            case "00002a29-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "MANUFACTURER_NAME", "onCharacteristicChanged");
                break;
            case "00002a24-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "MODEL_NUMBER", "onCharacteristicChanged");
                break;
            case "00002a25-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "SERIAL_NUMBER", "onCharacteristicChanged");
                break;
            case "00002a27-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "HARDWARE_REVISION", "onCharacteristicChanged");
                break;
            case "00002a26-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "FIRMWARE_REVISION", "onCharacteristicChanged");
                break;
            case "00002a28-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "SOFTWARE_REVISION", "onCharacteristicChanged");
                break;
            case "00002a23-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "SYSTEM_ID", "onCharacteristicChanged");
                break;
            case "00002a50-0000-1000-8000-00805f9b34fb":
                logCharacteristic(characteristic, "PNP_ID", "onCharacteristicChanged");
                break;
            default:
                new StringBuilder("XXX onCharacteristicChanged: ").append("UNKNOWN_CHARACTERISTIC: ").append(characteristic.getUuid().toString().toLowerCase());
                break;
        }
    }

    /**
     * A null characteristic or a null or empty value leaves the stored level as it was; otherwise
     * each byte is written as signed decimal plus a space, e.g. 60 gives "60 ".
     */
    private void handleBatteryUpdate(BluetoothGattCharacteristic characteristic)
    {
        if (characteristic != null)
        {
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0)
            {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                {
                    stringBuilder.append(String.format(Locale.getDefault(), "%d ", byteChar));
                }

                new StringBuilder("XXX onBatteryCharacteristicUpdated: ").append("characteristic: ").append(new String(data)).append(" : ").append(stringBuilder.toString());
                manager.storage.setHrBeltBatteryLevel(stringBuilder.toString());
            }
        }
     }
 }
