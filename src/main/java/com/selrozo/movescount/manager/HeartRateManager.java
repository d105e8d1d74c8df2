/*
 * Owns the Bluetooth LE link to a heart rate belt and the beat statistics shared with
 * GattCallbackImpl, HrReadingTask and HrResetTask, which write its package and public fields
 * directly. A caller connects through startReceivingHr, which opens a GATT connection and enables
 * heart rate notifications; the callback then feeds beat intervals into currentHeartRate,
 * avgHeartRate, peakHeartRate and minHeartRate, and listeners registered with addListener are told
 * on the main thread. A second path reads heart rate as XML through the device service, parsed by
 * SmlStatus, on a thread that stops when sensorRunning is cleared. Belt name, address, serial,
 * firmware and battery are kept in the SettingsStore.
 */
package com.selrozo.movescount.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.connect.WatchStateStore;
import com.selrozo.movescount.manager.connection.SensorStateManager;
import com.selrozo.movescount.storage.SettingsStore;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class HeartRateManager
{
    /**
     * Standard Bluetooth SIG UUIDs: the Heart Rate service, its Heart Rate Measurement
     * characteristic, the Client Characteristic Configuration descriptor that switches
     * notifications, and Body Sensor Location.
     */
    public static final UUID heartRateServiceUuid = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final UUID heartRateMeasurementUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static final UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID bodySensorLocationUuid = UUID.fromString("00002a38-0000-1000-8000-00805f9b34fb");

    /**
     * Battery service and its Battery Level characteristic; cccdUuidCopy is the same descriptor
     * UUID as cccdUuid.
     */
    public static final UUID batteryServiceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID batteryLevelUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID cccdUuidCopy = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");



    /**
     * Generic Access service with Device Name, Appearance and Peripheral Preferred Connection
     * Parameters.
     */
    public static final UUID genericAccessServiceUuid = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID deviceNameUuid = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    public static final UUID appearanceUuid = UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");
    public static final UUID peripheralConnParamsUuid = UUID.fromString("00002a04-0000-1000-8000-00805f9b34fb");

    /**
     * Generic Attribute service with its Service Changed characteristic.
     */
    public static final UUID genericAttributeServiceUuid = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    public static final UUID serviceChangedUuid = UUID.fromString("00002a05-0000-1000-8000-00805f9b34fb");

    /**
     * Device Information service with manufacturer, model, serial, hardware, firmware and software
     * revision, System ID and PnP ID; GattCallbackImpl matches the same values as lower-case
     * strings.
     */
    public static final UUID deviceInfoServiceUuid = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID manufacturerNameUuid = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID modelNumberUuid = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID serialNumberUuid = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID hardwareRevisionUuid = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public static final UUID firmwareRevisionUuid = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID softwareRevisionUuid = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    public static final UUID systemIdUuid = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
    public static final UUID pnpIdUuid = UUID.fromString("00002a50-0000-1000-8000-00805f9b34fb");

    /**
     * Same value as cccdUuid and cccdUuidCopy.
     */
    public static final UUID cccdUuidAlt = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");



    /** Running flag for the SML HR reading thread; cleared by stopReadingSmlHr() to stop the thread. */
    public volatile boolean sensorRunning = false;
    /**
     * stopReadingSmlHr waits on this thread when it is alive; it is null-checked there, so it may
     * be left unset.
     */
    public Thread sensorThread;



    /** Running flag for the device info thread; cleared by stopReadingDeviceInfo() to stop the thread. */
    public volatile boolean deviceInfoRunning = false;
    private Thread deviceInfoThread;


    /**
     * Records that enabling was requested, even when enableNotification returned early because
     * gatt, the service or the characteristic was missing; stopReceivingHr writes the disable
     * descriptor only while this is true.
     */
    public boolean hrNotificationsEnabled = false;

    /**
     * Counts HrReadingTask rounds up to 3; statistics and listener posts in that task begin once
     * it exceeds 2.
     */
    public int warmupCount = 0;

    /** Holds the current heart beat interval (ms per beat)
     */
    int currentHeartRate = 1000;

    /** Holds the average heart beat interval (ms per beat)
     */
    public int avgHeartRate = 1000;

    /** Summation of all heart beat interval values so far
     */
    public long hrSum = 0;

    /** Number of heart rate values summed into hrSum
     */
    public long hrCount = 0L;


    /** Holds the peak heart rate, i.e. the shortest beat interval (ms per beat)
     */
    public int peakHeartRate = 1000;

    /** Holds the minimum heart rate, i.e. the longest beat interval (ms per beat)
     */
    public int minHeartRate=1000;


    /**
     * Address passed to the latest startReceivingHr call; the disconnect callback clears it so
     * getMacAddress falls back to settings.
     */
    String connectedMacAddress;

    private SampleBuffer sampleBuffer = new SampleBuffer();

    /**
     * Iterated on the main thread by the posted notify tasks; addListener keeps it free of
     * duplicates.
     */
    ArrayList<HeartRateListener> listeners = new ArrayList<HeartRateListener>();

    /**
     * Written by the GATT callback before HrListenerNotifyTask is posted, so listeners read the
     * new value.
     */
    int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;

    private final WatchList watchList;
    final SelrozoDeviceServiceWrapper deviceService;
    private final WatchStateStore watchStateStore;
    public final SettingsStore storage;
    public final SensorStateManager sensorStateManager;
    private final Context context;


    private final BluetoothStateReceiver stateReceiver;

    /**
     * Non-null from connectGatt until disconnect; isConnected tests only this reference, not the
     * link state.
     */
    public BluetoothGatt gatt = null;

    Thread readThread = null;


    /**
     * One callback object for the life of the manager, reused by every connectGatt call.
     */
    private final BluetoothGattCallback gattCallback = new GattCallbackImpl(this);

    private final List<Object> pendingOps;

    /**
     * Plain holder for a session's start time, duration, status and entries, all as strings;
     * toString joins them for display.
     */
    public final class SessionInfo {
        public String startTime = "0";
        public String duration = "0";
        public String status = "500";
        public ArrayList<String> entries = new ArrayList<String>();
        public String toString() {
            return "StartTime: " + startTime + ", Duration: " + duration + ", Status: " + status + ", " + entries.toString();
        }
    }


    /**
     * Values read from an SML XML document, all kept as strings; defaults are "0" for numbers,
     * empty for names and statuses, and "500" for the request status.
     */
    public final class SmlStatus {
        public String hr = "0";
        public String time = "0";
        public String sessionTime = "0";
        public String accelerometerMainStatus = "";
        public String accelerometerX = "0";
        public String accelerometerY = "0";
        public String accelerometerZ = "0";

        public String temperature = "0";
        public String subdeviceName = "";
        public String memoryMainStatus = "";
        public String memoryType = "";
        public String memoryBytes = "0";
        public String connectedDeviceName = "";
        public String connectionInterval = "0";
        public String preferredConnectionInterval = "0";
        public String requestStatus = "500";

        /**
         * Returns a new SmlStatus and leaves this one untouched, so callers must assign the
         * result. Null input gives all defaults. Any parse or XPath failure is swallowed: fields
         * already read keep their values and the rest keep defaults.
         */
        public SmlStatus parse2(String messageStr) {
            SmlStatus retValues = new SmlStatus();

            if (messageStr == null) {
                return retValues;
            }

            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                // Namespace-unaware, so the paths below match element names exactly as written.
                builderFactory.setNamespaceAware(false);
                try {
                    // Rejects documents containing a DOCTYPE when the parser supports this
                    // feature; when it does not, parsing continues without the check.
                    builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // Parser does not support this feature
                }
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                InputSource inputSource = new InputSource(new StringReader(messageStr));
                Document doc = builder.parse(inputSource);
                XPath xPath = XPathFactory.newInstance().newXPath();

                // XPath string evaluation yields the text of the first matching node in document
                // order, or "" when none matches, so a missing element replaces the default with
                // an empty string; e.g. a document without HR gives hr "", which
                // Double.parseDouble rejects.
                XPathExpression expr = xPath.compile("//HR");
                retValues.hr = (String)expr.evaluate(doc, XPathConstants.STRING);
                expr = xPath.compile("//Time");
                retValues.time = (String)expr.evaluate(doc, XPathConstants.STRING);
                expr = xPath.compile("//SessionTime");
                retValues.sessionTime = (String)expr.evaluate(doc, XPathConstants.STRING);

                expr = xPath.compile("//Accelerometer/Status/Main");
                retValues.accelerometerMainStatus = (String)expr.evaluate(doc, XPathConstants.STRING);
                expr = xPath.compile("//Accelerometer/Reading/X");
                retValues.accelerometerX = (String)expr.evaluate(doc, XPathConstants.STRING);
                expr = xPath.compile("//Accelerometer/Reading/Y");
                retValues.accelerometerY = (String)expr.evaluate(doc, XPathConstants.STRING);
                expr = xPath.compile("//Accelerometer/Reading/Z");
                retValues.accelerometerZ = (String)expr.evaluate(doc, XPathConstants.STRING);

                expr = xPath.compile("//Thermometer/Reading/Temperature");
                retValues.temperature = (String)expr.evaluate(doc, XPathConstants.STRING);

                expr = xPath.compile("//Subdevice/Name");
                retValues.subdeviceName = (String)expr.evaluate(doc, XPathConstants.STRING);

                expr = xPath.compile("//Subdevice/Memory/Type");
                retValues.memoryType = (String)expr.evaluate(doc, XPathConstants.STRING);
                expr = xPath.compile("//Subdevice/Memory/Status/Main");
                retValues.memoryMainStatus = (String)expr.evaluate(doc, XPathConstants.STRING);
                expr = xPath.compile("//Subdevice/Memory/Bytes");
                retValues.memoryBytes = (String)expr.evaluate(doc, XPathConstants.STRING);

                expr = xPath.compile("//ConnectedDevices/Device/Name");
                retValues.connectedDeviceName = (String)expr.evaluate(doc, XPathConstants.STRING);

                expr = xPath.compile("//ConnectedDevices/Device/ConnectionInterval");
                retValues.connectionInterval = (String)expr.evaluate(doc, XPathConstants.STRING);

                expr = xPath.compile("//ConnectedDevices/Device/PreferredConnectionInterval");
                retValues.preferredConnectionInterval = (String)expr.evaluate(doc, XPathConstants.STRING);

                // Unlike the other queries this path is absolute, so Status is found only under
                // /sml/Komposti/RequestStatus.
                expr = xPath.compile("/sml/Komposti/RequestStatus/Status");
                retValues.requestStatus = (String)expr.evaluate(doc, XPathConstants.STRING);

            } catch(Exception e) {

            }
            return retValues;
        }

        @Override
        public String toString() {
            return "HR: " + hr + ", Time: " + time + ", SessionTime: " + sessionTime +
                    ", Accelerometer Main: " + accelerometerMainStatus +
                    ", AccelerometerX: " +  accelerometerX + ", AccelerometerY: " + accelerometerY + ", AccelerometerZ: " + accelerometerZ +
                    ", Temperature: " + temperature +
                    ", Subdevice Name: " + subdeviceName +
                    ", Memory Main: " + memoryMainStatus +
                    ", Memory Type: " + memoryType +
                    ", Memory Bytes: " + memoryBytes +
                    ", ConnectedDevice Name: " + connectedDeviceName +
                    ", ConnectionInterval: " + connectionInterval +
                    ", PreferredConnectionInterval: " + preferredConnectionInterval +
                    ", Status: " + requestStatus;
        }
    }


    /**
     * Registers for adapter on/off broadcasts on the given context and then looks up the adapter;
     * the receiver runs initAdapter again whenever Bluetooth turns on.
     */
    public HeartRateManager(final Context context, final SettingsStore settingsStore, final SelrozoDeviceServiceWrapper deviceService, final WatchStateStore sessionManager, SensorStateManager sensorDataSink, WatchList setupData) {
        this.context = context;
        this.storage = settingsStore;
        this.deviceService = deviceService;
        this.watchStateStore = sessionManager;
        this.sensorStateManager = sensorDataSink;
        this.watchList = setupData;
        pendingOps = new ArrayList<Object>();

        stateReceiver = new BluetoothStateReceiver();
        this.context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        initAdapter();
    }

    public final String getMacAddress() {

        // Prefers the address of the current or requested connection, otherwise the belt address
        // saved in settings.
        return connectedMacAddress != null ? connectedMacAddress : storage.getHrBeltAddress();
    }

    public final void startReceivingHr(final String bleName, final String bleMacAddress)
    {

        new StringBuilder("XXX startReceivingHR() name: ").append(bleName).append(", bleMAC: ").append(bleMacAddress).append(", existing Gatt connection: ").append(gatt != null);

        // isConnected only checks that a GATT object exists, so an existing one is reused without
        // reconnecting even when bleMacAddress differs.
        if (!isConnected())
        {
            connectGatt(bleMacAddress);


            // getService finds nothing until service discovery, started in
            // onConnectionStateChange, has finished; the 3-second wait on a separate thread gives
            // it time without blocking the caller. If discovery takes longer, enableNotification
            // returns without writing, yet the flag is still set. An interrupt cuts the wait short
            // and enabling proceeds at once.
            Thread btEnableThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                    }
                    catch (InterruptedException e) {}

                    enableNotification(gatt, heartRateServiceUuid, heartRateMeasurementUuid, cccdUuid);
                    hrNotificationsEnabled = true;

                }
            });
            btEnableThread.start();

        }
        else
        {
            enableNotification(gatt, heartRateServiceUuid, heartRateMeasurementUuid, cccdUuid);
            hrNotificationsEnabled = true;

        }



        // Set immediately, before the connection completes; the disconnect callback clears it
        // again.
        connectedMacAddress = bleMacAddress;
    }

    public final void stopReceivingHr(final String bleMacAddress)
    {
        // bleMacAddress only goes into the built message; the disable always targets the current
        // gatt.
        if(hrNotificationsEnabled)
        {
            new StringBuilder("XXX stopReceivingHR(): ").append("bleMAC: ").append(bleMacAddress).append(" connectionState: ").append(connectionState);

            disableNotification(gatt, heartRateServiceUuid, heartRateMeasurementUuid, cccdUuid);
            hrNotificationsEnabled = false;
        }
        else
        {
            new StringBuilder("XXX stopReceivingHR(): called while BT HR notifications not enabled.")
                .append("bleMAC: ").append(bleMacAddress)
                .append(" connectionState: ").append(connectionState);
        }

    }


    public final void stopReadingSmlHr() {

        // This flag will stop the HR thread
        sensorRunning = false;

        // join blocks the calling thread until the reading loop sees the cleared flag, which can
        // take up to one 1-second sleep plus a pending getSmlData call; an interrupt while waiting
        // returns early.
        if(sensorThread != null && sensorThread.isAlive() ) {
            try {
                sensorThread.join();
            } catch (InterruptedException e) {
                new StringBuilder("XXX stopReadingSMLHR: mTSmartSensor.join() Interrupted. e: ").append(e);
            }
        }
    }


    public final void stopReadingDeviceInfo() {

        // Same stop-and-join pattern as stopReadingSmlHr, for the device info thread.
        deviceInfoRunning = false;
        if(deviceInfoThread != null && deviceInfoThread.isAlive() ) {
            try {
                deviceInfoThread.join();
            } catch (InterruptedException e) {
                new StringBuilder("XXX stopReadingDeviceInfo: mTDeviceInfo.join() Interrupted. e: ").append(e);
            }
        }
    }


    /**
     * Each lookup step returns quietly on null, so nothing reports whether notifications were
     * enabled. Both writes are needed: setCharacteristicNotification turns on local delivery to
     * the callback, and writing ENABLE_NOTIFICATION_VALUE to the configuration descriptor asks the
     * belt to send.
     */
    public static void enableNotification(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid)
    {
        if (gatt == null) {
            return;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return;
        }

        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
        if (descriptor == null) {
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * Mirror of enableNotification: local delivery is switched off first, then
     * DISABLE_NOTIFICATION_VALUE is written to the descriptor.
     */
    private static void disableNotification(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        if (gatt == null) {
           return;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return;
        }

        gatt.setCharacteristicNotification(characteristic, false);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
        if (descriptor == null) {
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * bluetoothManager is looked up once and kept; the adapter is fetched again on every call, and
     * stays null when the device has none.
     */
    private void initAdapter() {
        if(bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) return;
        if (bluetoothAdapter.isEnabled()) {

        }
    }

    public final boolean isConnected()
    {
        return gatt != null;
    }



    public void connectGatt(String address)
    {
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        final BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(address);
        String deviceName = btDevice.getName();

        new StringBuilder("XXX gattConnectHRS: ").append("Found device name: ").append(deviceName).append(", address: ").append(btDevice.getAddress());
        // Any existing GATT object is disconnected and closed first, so the manager holds at most
        // one; autoConnect false asks for a direct connection and results arrive in gattCallback.
        if( isConnected())
        {
            disconnect();
        }

        gatt = btDevice.connectGatt(context, false, gattCallback);
    }

    public final void addListener(HeartRateListener listener) {
        // Duplicates are ignored, so each listener is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(HeartRateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    /**
     * Turns notifications off, drops the link and releases the GATT client, in that order; each
     * step re-checks gatt, any exception is swallowed, and gatt is nulled regardless, so
     * isConnected returns false afterwards. hrNotificationsEnabled is left unchanged.
     */
    public final void disconnect() {

    	try {

    		if(gatt != null) {
    			disableNotification(gatt, heartRateServiceUuid, heartRateMeasurementUuid, cccdUuid);
    		}
	        if(gatt != null) {
	            gatt.disconnect();
	        }
	        if(gatt != null) {
	            gatt.close();
	        }
    	} catch(Exception e){}
    	gatt = null;
    }

    /**
     * Resets every stored belt setting to empty or None; in-memory fields such as
     * connectedMacAddress and gatt are untouched, so the link is kept until disconnect is called.
     */
    public final void clearStoredInfo()
    {
        storage.setHrBeltMode(SettingsStore.HeartRateBeltMode.None);
        storage.setHrBeltName("");
        storage.setHrBeltAddress("");

        storage.setHrBeltFwVersion("");
        storage.setHrBeltSerialVisible("");
        storage.setHrBeltSerialInternal("");
        storage.setHrBeltBatteryLevel("");

    }


     /**
      * Callbacks come from tasks posted to the main looper. onHeartRateData receives beats per
      * minute, with 0 where the source interval is zero; onDeviceInfoChanged carries no data.
      */
     public static interface HeartRateListener {
        public abstract void onConnectionChanged(int connectionState);
        public abstract void onHeartRateData(int currentHr, int avgHr, int peakHr, int minHr);
        public abstract void onDeviceInfoChanged();
    }


    public final class SampleBuffer {
        private int mNofSamplesCpacity = 0;
        private int mSampleCounter = 0;
        private ArrayList<Double> mSamples = new ArrayList<Double>();
        /**
         * Capacity is fixed at 5 samples at construction; the sample list starts empty.
         */
        SampleBuffer() {
            mNofSamplesCpacity = 5;
        }
    }

    private final class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only STATE_ON matters: the adapter is fetched again so later connectGatt calls use
            // it; other states are ignored.
            int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
            if (state == BluetoothAdapter.STATE_ON) {
                initAdapter();
            }
        }
    }
}
