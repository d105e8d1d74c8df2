/*
 * Runs the central side of Bluetooth LE for the app: it scans for advertising devices, gives each
 * device address a small integer handle, connects each device either as a GATT client or through a
 * per-device BLEService, and reports events upward through the BLECentral object. connect(String)
 * gets or creates the handle and runs connectPeripheralInternal, which handles bonding and then
 * either starts a BLEService (when setService has supplied a service name) or opens a GATT client
 * and blocks until onServicesDiscovered fills the per-device characteristic map. connect(int),
 * startDataNotify, getData and dataWrite then act on that handle. Notifications are appended by
 * the GATT callback to a per-handle byte buffer that getData drains. Most state is keyed by handle
 * and shared between caller threads and Bluetooth callback threads; peripheralMap,
 * characteristicDataForDevice and the per-descriptor lock objects are the monitors that guard it.
 */
package com.selrozo.komposti;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.selrozo.common.Logger;
import com.selrozo.common.SharedGattServer;
import com.selrozo.common.SimplePairingMonitor;
import com.selrozo.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Implements both the public central API and the BLEService callback interface, so each BLEService
 * created in createGattServer reports dataAvailable, serviceReady and deviceDisconnected back into
 * this object, which turns them into handle-based calls on mBLECentral.
 */
public class BLECentralImpl extends BLEBase implements BLECenralInterface, BLEService.IBLEServiceCallback
{
    private static final String TAG = "BLECentralImpl";

     /**
      * Upper bound, in milliseconds, on how long connectPeripheralInternal waits for service
      * discovery before it gives up and returns 16.
      */
     private static int CONNECT_TIMEOUT_MS = 10000;

    // Device/Service definitions
    public  static final String[]  KNOWN_SMART_SENSORS    = { "Selrozo Smart Sensor", "Q Smart Sensor", "Selrozo Smart Belt" };
    /**
     * Together with the list above, matched by matchInList against the whole device name, ignoring
     * case; a match makes connectPeripheralInternal build a DeviceInfo with the flag true, which
     * selects the GATT client path.
     */
    public static final String[]  KNOWN_OTHER_SENSORS    = {   "Movesense HRS" };


    /**
     * Cleared at the start of every connection attempt and created only for simple-pairing devices
     * on a non-main thread; connectPeripheralInternal then waits on this object as a monitor until
     * something notifies it.
     */
    public static SimplePairingMonitor mSimplePairingMonitor;

    // Runtime data

    /**
     * a mapping of Gatt connections for different functionalities
     */
    private Map<Integer, BluetoothDevice> servicesDiscoveredMap = new HashMap<Integer, BluetoothDevice>(); // Device discovery monitoring
    /**
     * The only source of handles: GetDeviceHandle searches it by address and adds new entries, and
     * releasePeripheral also synchronizes on it. disconnect(int) and releasePeripheral remove
     * entries, which invalidates the handle; disconnect(String) keeps the entry.
     */
    private Map<Integer,BluetoothDevice>  peripheralMap         = new HashMap<>();                       // Known devices by handle


    /**
     * Handles of GATT-client devices that finished connecting; getPeripheralHandles reports these
     * along with handles of BLEServices that are servicing.
     */
    private HashSet<Integer>            connectablePeripherals = new HashSet<Integer>(); /* the set of all connectable devices.... */
    /**
     * Filled by OnBluetoothDisabled and by a spontaneous GATT-client disconnect. A later
     * STATE_CONNECTED for a listed address re-registers the device without running service
     * discovery again, and isConnected(int) treats a listed address as not connected.
     */
    private HashSet<String>             lostPeripherals        = new HashSet<String>(); /* the addresses of disconnected devices */
    /**
     * Emptied by startScan, so each address is passed to deviceDiscovered at most once per scan.
     */
    private List<String>                 peripheralsReportedOnThisScan = new ArrayList<String>(); // filtering out duplicates from the scan result

    // List of connected/open gatt objects
    private Map<Integer,BluetoothGatt>  gattMap             = new HashMap<>();      // Gatt objects not connected, used to connect()
    /**
     * gattMap gets a client once discovery has succeeded; connectedGattMap gets it only after
     * connect(int). isConnected() checks connectedGattMap, while isConnected(int) checks gattMap.
     */
    private Map<Integer,BluetoothGatt>  connectedGattMap    = new HashMap<>();      // Gatt objects connected (used for isConnected())

    /**
     * Holds one BLEService per handle on the server path. When the client path takes over a
     * handle, its BLEService moves into the map below; disconnect and OnBluetoothDisabled still
     * stop services found there.
     */
    private Map<Integer,BLEService> bleServices                 = new HashMap<Integer,BLEService>();   // bleServices don't have gatt-object
    private Map<Integer,BLEService> bleServicesNoLongerUsed     = new HashMap<Integer,BLEService>();
    /**
     * Handles whose BLEService reported deviceDisconnected. The next disconnect(int) for such a
     * handle only clears the connected mark, and a GATT disconnect for it just closes the gatt.
     */
    private ArrayList<Integer>      disconnectedGattServices   = new ArrayList<Integer>();

    // Data read via Gatt-Objects
    private Map<String,List<BluetoothGattCharacteristic>> deviceServiceCharacteristics = new HashMap<>(); // Characteristics
    /**
     * Per-handle receive buffer. Every access synchronizes on this map: startDataNotify creates
     * the buffer, onCharacteristicChanged appends to it, getData drains it, and releasePeripheral
     * drops it.
     */
    private Map<Integer, ByteArrayOutputStream> characteristicDataForDevice = new HashMap<Integer, ByteArrayOutputStream>();

    /**
     * Monitor that startBtDiscoveryPairDialogHack waits on; btDiscoveryReceiver notifies it when
     * classic discovery finishes.
     */
    private Object waitForstartBtDiscoveryPairDialogHack = new Object();
    /**
     * Cancels classic discovery as soon as it reports started, and on the finished event
     * unregisters itself and wakes the thread waiting in startBtDiscoveryPairDialogHack.
     */
    private BroadcastReceiver btDiscoveryReceiver        = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG+".btDiscoveryReceiver", "onReceive() called, intent: "+intent);
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                Logger.d(TAG+".btDiscoveryReceiver", "cancelling Discovery");
                getBluetoothAdapter().cancelDiscovery();
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                Logger.d(TAG+".btDiscoveryReceiver", "unregistering this btDiscoveryReceiver");
                context.unregisterReceiver(this);
                synchronized (waitForstartBtDiscoveryPairDialogHack) {
                    waitForstartBtDiscoveryPairDialogHack.notify();
                }
            }
        }
    };


    /**
     * Addresses inside a connectPeripheralInternal attempt. The bonding receiver tracks bond
     * progress only for these, and every return path except a deferred bonding case removes the
     * address again.
     */
    private HashSet<String>                currentlyConnectingDevices = new HashSet<String>();
    /**
     * Addresses that went from no bond to bonding while connecting. When the address is here,
     * connectPeripheralInternal leaves the deviceFound call to the bonding receiver.
     */
    private HashSet<String>                currentlyBondingDevices    = new HashSet<String>();
    private BroadcastReceiver              btBondingReceiver;
    private boolean						   bondingReceiverSet         = false;
    /**
     * Guards the one-time creation and registration of btBondingReceiver in initBondingHandling.
     */
    private Object             			   bondLock                   = new Object();
    /**
     * Handles closed on purpose by disconnect(String). When their STATE_DISCONNECTED arrives, the
     * callback clears the cache, closes the gatt and removes the mark, instead of setting up a
     * reconnection.
     */
    private HashSet<Integer>               disconnectedGattToBeClosed = new HashSet<Integer>();

    /**
     * Keyed by getDescrLockKey. An entry exists while a notification descriptor write is pending;
     * onDescriptorWrite removes it and notifies the lock object, which ends the wait in
     * startDataNotify.
     */
    private Map<String, Object> notificationDescriptorWriteCompletedLocks = new HashMap<String, Object>();

    /**
     * Receives every upward event this class raises (discovered, found, lost, data available).
     */
    final BLECentral mBLECentral;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the constructor has to run
     * on a thread that has one, or Android throws.
     */
    public BLECentralImpl(BLECentral baseAPI)
    {
        mBLECentral = baseAPI;
        mHandler    = new Handler();
    }

    // Scanner

    private Handler mHandler;
    /**
     * Mirrors the last scanLeDevice call; isScanning returns it.
     */
    private boolean mScanning                       = false;
    private final long SCAN_PERIOD_MS               = 60000;

    /**
     * Set by startScan and cleared by stopScanning(true).
     */
    private String  serviceUUID;
    /**
     * At most one of this and filterDeviceName is non-null after startScan. onLeScan compares this
     * to the device address exactly, and compares the name filter to the device name exactly.
     */
    private String  filterDeviceID;
    private String  filterDeviceName;

    // Service definitions set by setService()
    private String   serviceName;
    /**
     * These four and serviceName come only from setService and are passed unchanged to each
     * BLEService in createGattServer. A non-null serviceName is what enables the server path in
     * connectPeripheralInternal.
     */
    private String   serverServiceUUID;
    private String[] notifyCharacteristics;
    private String[] writeCharacteristics;
    private String[] readCharateristics;

    /**
     * Handles start at 1 and only increase, so 0 is never issued and a released number is never
     * reused; -1 from GetDeviceHandle means an unknown device.
     */
    private int nextDeviceHandle        = 1;
    private int scanResultsWithoutNewDevice = 0;

    /**
     * Spins with Thread.yield until onServicesDiscovered puts this handle into
     * servicesDiscoveredMap, or the deadline passes. It returns true only when the handle
     * appeared. The caller removes the handle first, so an earlier discovery cannot end the wait
     * at once. Example: timeoutMS 10000 started at t gives up on the first check after t+10000.
     */
    private boolean waitForCharacteristicsDiscovered(int handle, int timeoutMS)
    {
        boolean success;
        long timeout = System.currentTimeMillis() + timeoutMS;

        Logger.d(TAG, "waitForCharacteristicsDiscovered() called. timeout=%d", timeoutMS);
        boolean timeoutHappened = false;
        while (!servicesDiscoveredMap.containsKey(handle))
        {
            Thread.yield();

            if (System.currentTimeMillis() > timeout)
            {
                timeoutHappened = true;
                 break;
            }
        }

        Logger.d(TAG, "waitForCharacteristicsDiscovered() done. timeoutHappened = "+timeoutHappened);
        success = !timeoutHappened;

        return success;
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                // Called for every advertisement received, repeats included; the checks below
                // decide which ones reach deviceDiscovered.
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

                    scanResultsWithoutNewDevice += 1;

                    Logger.d(TAG, "onLeScan: %s, class: %s, address: %s, RSSI=%d", device.getName(),
                                                                                   device.getBluetoothClass(),
                                                                                   device.getAddress(),
                                                                                   rssi);

                    // Devices with no name are skipped. A null or empty filter matches every
                    // device, so with no filters every named device passes.
                    if (device.getName() != null)
                      if (filterDeviceID == null || filterDeviceID.length() <= 0 || device.getAddress().equals(filterDeviceID))
                        if (filterDeviceName == null || filterDeviceName.length() <= 0 ||device.getName().equals(filterDeviceName))
                        {
                            // A handle is created on first sight, before the duplicate check, so a
                            // device already has a handle by the time it is reported upward.
                            final int fhandle = GetDeviceHandle(device, true);

                            String deviceAddress = device.getAddress();

                            // Only the first advertisement per address in a scan is reported;
                            // later ones from the same device stop here until startScan clears the
                            // list.
                            if (!peripheralsReportedOnThisScan.contains(deviceAddress))
                            {
                                peripheralsReportedOnThisScan.add(deviceAddress);
                                Logger.i(TAG, "New device added: "+device.getName()+", handle="+fhandle+", class: "+ device.getBluetoothClass()+", address: "+deviceAddress +", RSSI="+rssi);
                                Logger.d(TAG, "starting thread for deviceDiscovered()");
                                // The upward call runs on a new thread, so the scan callback
                                // returns without waiting for deviceDiscovered.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.d(TAG, "run() called on thread for deviceDiscovered()");
                                        mBLECentral.call_deviceDiscovered(fhandle, device.getAddress(), device.getName(), rssi, scanRecord);
                                    }
                                }).start();
                            }
                        }
                }
            };

    /**
     * called when Bluetooth gets disabled
     */
    @Override
    protected void OnBluetoothDisabled()
    {
        // Stores the address of every device that has a BLEService, for reconnection, then stops
        // all services, including the displaced ones. GATT-client maps are not touched here.
        Logger.d(TAG, "OnBluetoothDisabled() called.");
        // stop the services and remember their devices for reconnecting
        for (BLEService bleService : bleServices.values())
        {
            BluetoothDevice device = bleService.getDevice();

            if (device != null)
            {
                String deviceId = device.getAddress();
                Logger.d(TAG, "storing BLE device for re-connect after BLE is back online. deviceID: "+deviceId);

                lostPeripherals.add(deviceId);
            }
            bleService.stopService();
        }

        // Stop the ones that have been already disconnected
        for (BLEService bleService : bleServicesNoLongerUsed.values()) {
            bleService.stopService();
        }

        // Displaced services are stopped but stay in bleServicesNoLongerUsed; only the active map
        // is emptied.
        bleServices.clear();
    }

    /**
     * reconnect all the devices that were connected before the BT reset
     */
    @Override
    protected void OnBluetoothEnabled()
    {
        Logger.d(TAG, "OnBluetoothEnabled() called.");
        // The addresses are copied and the set is cleared before the thread starts. Reconnects
        // therefore see an empty lostPeripherals, so a STATE_CONNECTED for these devices leads to
        // full service discovery rather than the quick re-register branch.
        final List<String> devicesToConnect = new ArrayList<>(lostPeripherals);
        lostPeripherals.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "run() called on thread for deviceDiscovered()");
                // Devices are reconnected one after another on this thread;
                // connectPeripheralInternal is synchronized, so each attempt, including its
                // discovery wait of up to 10 s, finishes before the next begins.
                for (String deviceId: devicesToConnect)
                {
                    // An exception is logged per device, so one failing address does not stop the
                    // remaining reconnects.
                    try
                    {
                        int result = connect(deviceId);
                        Logger.d(TAG, "Post-BT-on Reconnect to %s, result: %d", deviceId, result);
                    }
                    catch (Exception ex)
                    {
                        Logger.e(TAG, "Exception in Post-BT-on Reconnect for device "+deviceId+". ex: "+ex);
                    }
                }
            }
        }).start();
    }

    /**
     * Registers the bond-state receiver only once, under bondLock; later calls find
     * btBondingReceiver set and do nothing.
     */
    private void initBondingHandling()
    {
        // when connecting, see if we are pairing
        synchronized (bondLock)
        {
            if (btBondingReceiver == null)
            {
                btBondingReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        Logger.d(TAG+".btBondingReceiver", "onReceive() called, intent: "+intent);
                        // Three transitions matter: bonded to none releases the device; none to
                        // bonding during a connect marks it as bonding; bonding to bonded, for a
                        // device both connecting and bonding, raises deviceFound.
                        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction()))
                        {
                            BluetoothDevice device    = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            int             bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                            int             previous_bondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

                            Logger.d(TAG, "device: " + device + ", BondState: " + previous_bondState+" -> "+bondState);

                            String deviceId = device.getAddress();

                            // Losing a bond tears down every handle-keyed resource for the device
                            // through releasePeripheral, including its handle.
                            if (device != null && bondState == BluetoothDevice.BOND_NONE && previous_bondState == BluetoothDevice.BOND_BONDED)
                            {
                                Logger.i(TAG, "Pairing of device "+device.getAddress()+" has been removed.");
                                releasePeripheral(device);
                            }

                            if (device != null && bondState == BluetoothDevice.BOND_BONDING && previous_bondState == BluetoothDevice.BOND_NONE)
                                if (currentlyConnectingDevices.contains(deviceId))
                                {
                                    currentlyBondingDevices.add(deviceId);
                                    Logger.d(TAG, "Device "+device.getAddress()+" started bonding.");
                                }

                            if (device != null && bondState == BluetoothDevice.BOND_BONDED && previous_bondState == BluetoothDevice.BOND_BONDING)
                                if (currentlyConnectingDevices.contains(deviceId) && currentlyBondingDevices.contains(deviceId))
                                {
                                    // Looks up the handle without creating one, and reports only
                                    // positive handles. This completes the deferred deviceFound
                                    // that connectPeripheralInternal skipped while bonding was in
                                    // progress.
                                    int handle = GetDeviceHandle(device, false);

                                    Logger.d(TAG, "Device "+device.getAddress()+" is now bonded. handle="+handle);
                                    if (handle > 0)
                                        mBLECentral.call_deviceFound(handle);
                                }
                        }
                    }
                };
                // Register for broadcasts on BluetoothDevice.ACTION_BOND_STATE_CHANGED
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                // Uses the context inherited from BLEBase; the receiver stays registered after
                // this method returns.
                context.registerReceiver(btBondingReceiver, filter);
            }
        }
    }

    /**
     * Starts classic discovery, which btDiscoveryReceiver cancels as soon as it starts, then waits
     * for the finished event. Returns at once if there is no adapter or discovery is already
     * running. On success it waits up to 2000 ms for the finished notify and then always sleeps
     * another 500 ms, so a call can block about 2.5 s.
     */
    private void startBtDiscoveryPairDialogHack()
    {
        // Prevent NullPointerException
        if (getBluetoothAdapter() == null)
            return;

        if (getBluetoothAdapter().isDiscovering())
            return;

        // The receiver is registered before startDiscovery, so the started event cannot arrive
        // before anyone listens for it.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(btDiscoveryReceiver, filter);
        boolean success = getBluetoothAdapter().startDiscovery();

        // When startDiscovery fails, no events will come, so the receiver is unregistered here
        // instead of by itself.
        if (!success)
            context.unregisterReceiver(btDiscoveryReceiver);
        else
            synchronized (waitForstartBtDiscoveryPairDialogHack)
            {
                try
                {
                    waitForstartBtDiscoveryPairDialogHack.wait(2000);
                }
                catch (InterruptedException e)
                {
                    // well that happened...
                }
            }

        // have to wait for a bit...
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    /**
     * Case-insensitive prefix test against a fixed set of name prefixes; a null name yields false.
     * A match makes connectPeripheralInternal build a DeviceInfo with the flag false, which
     * selects the BLEService path.
     */
    private boolean isSupportedWatch(String deviceName)
    {
        if (deviceName == null)
            return false;

        String name = deviceName.toLowerCase();

        return name.startsWith("selrozo ambit3") || name.startsWith("ambit3") ||
                name.startsWith("selrozo traverse") || name.startsWith("traverse") ||
                name.startsWith("vertical");
    }

    /**
     * Exact whole-name comparison, ignoring case; null or empty inputs give false. Example: "q
     * smart sensor" matches "Q Smart Sensor", but "Q Smart Sensor 2" does not.
     */
    private static boolean matchInList(String deviceName, String[] list)
    {
        if (deviceName == null || list == null)
            return false;

        if (deviceName.length() == 0 || list.length == 0)
            return false;

        for (String item : list)
            if (item.equalsIgnoreCase(deviceName))
                return true;

        return false;
    }

    /**
     * Synchronized, so only one connection attempt runs at a time across all threads. Returns 0
     * when the device is set up (or left for a later event), 16 when no service discovery happened
     * within CONNECT_TIMEOUT_MS, and 99 when pairing ended without a bond or no path is
     * configured. It blocks, so calling it on the main thread stalls that thread.
     */
    public synchronized int connectPeripheralInternal(final int handle, final BluetoothDevice device)
    {
        Logger.d(TAG, "connectPeripheralInternal() called. handle: %d", handle);


        boolean internetRequired = false;
        BluetoothGatt gattClient = null;

        // DeviceInfo from the wrapper map, keyed by address, comes first. When there is none, one
        // is derived from the name: watch prefixes give flag false, and the sensor lists give flag
        // true; the lists are checked second, so they win if both match.
        SelrozoDeviceServiceWrapper.DeviceInfo deviceInfo = SelrozoDeviceServiceWrapper.mDeviceInfos.get(device.getAddress());
        boolean gattServer = false;

        // Startup BLEServices/GattService
        boolean isMainThread = (Looper.getMainLooper().getThread() == Thread.currentThread());

        if (deviceInfo == null)
        {
            String deviceName = device.getName();

            if (isSupportedWatch(deviceName))
                deviceInfo = new SelrozoDeviceServiceWrapper.DeviceInfo(false, deviceName);

            // Use the service on devices we know..
            if (matchInList(deviceName, KNOWN_SMART_SENSORS) || matchInList(deviceName, KNOWN_OTHER_SENSORS))
                deviceInfo = new SelrozoDeviceServiceWrapper.DeviceInfo(true, deviceName);
        }

        // Picks the path. Two name prefixes select simple pairing plus a GATT client. DeviceInfo
        // with the flag true selects a client. DeviceInfo with the flag false selects the
        // BLEService. A device with no DeviceInfo ends with all three flags false, which still
        // means the client path.
        boolean useSimplePairing = false;
        boolean useProperGatt    = false;

        // A null name becomes "", so none of the prefix checks match it.
        String name = device.getName() == null ? "" : device.getName().toLowerCase();

        if (name.startsWith("spartan"))
        {
            useSimplePairing = true;
            gattServer = false;
            useProperGatt = true;
        }
        else if (name.startsWith("eon steel"))
        {
            useSimplePairing = true;
            gattServer = false;
            useProperGatt = true;
        }
        else if (deviceInfo != null && deviceInfo.mBelt)
        {
            // Smart belt
            gattServer = false;
            useProperGatt = true;
        }
        else if (deviceInfo != null && !deviceInfo.mBelt)
        {
            useSimplePairing = false;
            gattServer = true;
            useProperGatt = false;
        }

        // STEP 1 - Handle bonding...

        boolean bonded = device.getBondState() == BluetoothDevice.BOND_BONDED;

        // The address stays here for the rest of the attempt so the bonding receiver tracks it;
        // each exit removes it, except the deferred case while bonding is still running.
        currentlyConnectingDevices.add(device.getAddress());

        // Stop monitoring
        mSimplePairingMonitor = null;

        // Not bonded, and simple pairing or unknown device...
        if ((bonded == false && useSimplePairing) || (bonded == false && deviceInfo == null))
        {
            // No monitor is created on the main thread, so the later wait() on the monitor is
            // skipped there.
            if (useSimplePairing && !isMainThread)
                mSimplePairingMonitor = SimplePairingMonitor.createSimplePairingMonitor(context);

            // Runs only for devices that are not bonded and either use simple pairing or have no
            // DeviceInfo.
            startBtDiscoveryPairDialogHack();
        }

        // have to wait for connection to work
        if (getBluetoothAdapter().isDiscovering())
        {
            // Any classic discovery still running is cancelled, with a 500 ms pause before the
            // GATT steps begin.
            getBluetoothAdapter().cancelDiscovery();

            // have to wait for a bit...
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // STEP 2 - Setup gatt server
        if (serviceName != null && !useProperGatt)
        {
            // The BLEService path needs a service from setService and no flag for a real client. A
            // bonded device is first dropped from the shared server's connections.
            SharedGattServer sharedGattServer = SharedGattServer.getInstance(context, false);

            if (sharedGattServer != null && bonded)
                sharedGattServer.cancelConnection(device); // remove this device so we can connect

            // createGattServer always runs on the main looper. Off the main thread it is only
            // posted, so it runs later and may not have registered the BLEService when the steps
            // below execute.
            if (isMainThread)
               createGattServer(handle, device);
            else
            {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        createGattServer(handle, device);
                    }
                });
            }
        }

        // STEP 3 - Connect gattClientConnection (if applicable)

        servicesDiscoveredMap.remove(handle);

        // Every device not on the BLEService path gets a client connection with autoConnect false
        // and its own fresh callback object.
        if (!gattServer)
        {
            gattClient = device.connectGatt(context, false, createGattCallback());

            // Wait service discovered
            Logger.d(TAG, "connecting GATT, waiting for characteristics...");
            // On timeout, everything set up so far is undone: the connecting mark, the pairing
            // monitor, any BLEService and the client connection. Then 16 is returned.
            if (!waitForCharacteristicsDiscovered(handle, CONNECT_TIMEOUT_MS))
            {
                currentlyConnectingDevices.remove(device.getAddress());
                if (mSimplePairingMonitor != null)
                {
                    mSimplePairingMonitor.stopMonitor();
                    mSimplePairingMonitor = null;
                }

                BLEService bleService = bleServices.remove(handle);
                if (bleService != null)
                    bleService.stopService();

                if (gattClient != null)
                    gattClient.disconnect();

                return 16; // no response
            }

            // See if we are gatt client that serves heart-rate - i.e does not need GattServer..
            String deviceAndServiceKey = DevSvcKey(device, UUID.fromString("98ae7120-e62e-11e3-badd-0002a5d5c51b"));
            // internetRequired becomes true only when discovery stored characteristics under this
            // device address plus the fixed service UUID that startDataNotify and dataWrite also
            // use; it selects the client path below.
            Logger.v(TAG, "NSP service key: %s", deviceAndServiceKey);
            internetRequired = deviceServiceCharacteristics.containsKey(deviceAndServiceKey);
        }

        // The bond state is read again, since bonding may have finished during discovery.
        int deviceBondState = device.getBondState();
        bonded = deviceBondState == BluetoothDevice.BOND_BONDED;

        // Wait until pairing is completed....
        if (bonded == false && useSimplePairing && mSimplePairingMonitor != null)
        {
            // Waits with no timeout until the pairing monitor is notified; the flags it exposes
            // afterwards decide between going on and giving up.
            synchronized (mSimplePairingMonitor)
            {
                try {
                    mSimplePairingMonitor.wait();
                } catch (InterruptedException e) {

                }
            }

            mSimplePairingMonitor.stopMonitor();

            // If we are servicing keep wise and do not cancel it....
            if (mSimplePairingMonitor.bonded || mSimplePairingMonitor.isServising)
            {
                // Bonded or servicing: deviceFound is raised now with the same handle, and the
                // steps below still run.
                mSimplePairingMonitor = null;
                // Keep handle and wait until connected..
                mBLECentral.call_deviceFound(handle);
            }
            else
            {
                // Pairing failed: the same cleanup as on timeout, then 99.
                currentlyConnectingDevices.remove(device.getAddress());

                BLEService bleService = bleServices.remove(handle);
                if (bleService != null)
                    bleService.stopService();

                if (gattClient != null)
                    gattClient.disconnect();

                mSimplePairingMonitor = null;
                return 99;
            }
        }




        // The bond receiver is set up only after the pairing step; on later attempts this does
        // nothing.
        initBondingHandling();

        Logger.d(TAG, "gattClient = "+internetRequired+", serviceName: "+serviceName);

        // Client path: when setService is configured, a BLEService already made for this handle is
        // moved to bleServicesNoLongerUsed, so the handle routes to the client from now on.
        if (internetRequired)
        {
            // remove the BLEService if it exists and we have a gattClient
            if (serviceName != null)
            {
                BLEService existingBleservice = bleServices.remove(handle);
                if (existingBleservice != null)
                    bleServicesNoLongerUsed.put(handle, existingBleservice);
            }

            Logger.d(TAG, "gattClient in use (HR-belt or something)");

            // gattClient runs the show.
            gattMap.put(handle, gattClient);
            connectablePeripherals.add(handle);

            // deviceFound is raised here unless bonding began during this attempt; in that case
            // the bonding receiver raises it once the bond completes.
            if (!currentlyBondingDevices.contains(device.getAddress()))
            {
                Logger.d(TAG, "device is not bonding, so notify upper layers");
                currentlyConnectingDevices.remove(device.getAddress());
                mBLECentral.call_deviceFound(handle);
            }
            else
                Logger.d(TAG, "This device is bonding, so deviceFound happens when that is complete.");
        }
        else if (serviceName != null)
        {
            // BLEService path: returns 0 without raising deviceFound; serviceReady raises it later
            // when the service reports ready.
            currentlyConnectingDevices.remove(device.getAddress());
            Logger.d(TAG, "Uses BLEService/GattServer (Ambit3 / Traverse etc.). Wait until client makes connection...");
            // gatt-Server waits for connections and forwards calls itself.
        }
        else
        {
            // Neither a matching client service nor a configured service name exists, so the
            // connection is dropped and 99 is returned.
            currentlyConnectingDevices.remove(device.getAddress());
            Logger.e(TAG, "Bad BLECentralImpl state: no gattClient and no bleService configured. Bad devices.xml?");
            if (gattClient != null)
                gattClient.disconnect();
            return 99;
        }

        return 0;
    }

    @Override
    public void dataAvailable(BluetoothDevice device)
    {
        // A device without a handle gets -1 and is only logged; no handle is created here.
        int handle = GetDeviceHandle(device, false);
        if (handle >= 0)
            mBLECentral.call_dataAvailableCallback(handle);
        else
            Logger.w(TAG, "IBLEServiceCallback.dataAvailable() called, but handle does not point to a peripheral!");
    }

    @Override
    public void serviceReady(BluetoothDevice device)
    {
        int handle = GetDeviceHandle(device, false);
        if (handle >= 0)
            mBLECentral.call_deviceFound(handle);

        else
            Logger.w(TAG, "IBLEServiceCallback.serviceReady() called, but handle does not point to a peripheral!");
    }

    /**
     * Registers the BLEService under the handle, configures it with the values stored by
     * setService, then starts it. It runs only when serviceName is non-null.
     */
    private void createGattServer(int handle, BluetoothDevice device)
    {
        Logger.d(TAG, "Create gatt server and wait until client makes connection...");

        // Gatt service
        BLEService gattServer = new BLEService(this, device, getBluetoothManager(), context);
        bleServices.put(handle, gattServer);

        gattServer.setService(serviceName, serverServiceUUID, notifyCharacteristics, writeCharacteristics, readCharateristics);
        gattServer.startService();
    }

    // Disconnect
    @Override
    public void deviceDisconnected(BluetoothDevice device)
    {
        // The handle is flagged in disconnectedGattServices before deviceLost, so a
        // disconnect(int) made in response only clears the connected mark.
        Logger.d(TAG, "IBLEServiceCallback.deviceDisconnected() called");
        int handle = GetDeviceHandle(device, false);
        if (handle >= 0)
        {
            disconnectedGattServices.add(handle);
            mBLECentral.call_deviceLost(handle);
        }
    }

    // Connected

    @Override
    public boolean isConnected(int handle)
    {
        // Client handles count as connected while their address is not in lostPeripherals, whether
        // or not connect(int) was called; BLEService handles need both isServicing and
        // isKompostiConnected.
        Logger.v(TAG, "isConnected(handle) called. handle = %d", handle);

        if (handle < 0 || !isBluetoothEnabled())
            return false;

        // gattMap wins when a handle is in both maps, so a handle taken over by the client path
        // ignores its displaced BLEService.
        if (gattMap.containsKey(handle))
        {
            BluetoothGatt gatt = gattMap.get(handle);
            return gatt != null && !lostPeripherals.contains(gatt.getDevice().getAddress());
        }
        else
            if (bleServices.containsKey(handle))
                return !bleServices.get(handle).isServicing() || !bleServices.get(handle).isKompostiConnected() ? false : true;
            else
                 return false;
    }
    @Override
    public boolean isConnected()
    {
        // Walks every known device against the system's list of GATT-connected devices. For the
        // first address match of each known device, it counts as connected through
        // connectedGattMap or through a servicing, marked BLEService; the first hit returns true.
        Logger.d(TAG, "isConnected() called.");
        boolean isConnected = false;
        if (getBluetoothManager() != null)
        {
            List<BluetoothDevice> connectedDevices = getBluetoothManager().getConnectedDevices(BluetoothProfile.GATT);
            for (BluetoothDevice knownDevice : peripheralMap.values())
                for (BluetoothDevice connectedDevice : connectedDevices)
                {
                    if (!connectedDevice.getAddress().equals(knownDevice.getAddress()))
                        continue;

                    int handle = GetDeviceHandle(knownDevice, false);
                    isConnected = connectedGattMap.containsKey(handle);
                    if (!isConnected)
                        isConnected = bleServices.containsKey(handle) && bleServices.get(handle).isServicing() && bleServices.get(handle).isKompostiConnected();

                    if (isConnected)
                        return true;
                    break;
                }
        }
        return isConnected;
    }

    @Override
    public String getPeripheralID(int handle)
    {
        // Returns null for an unknown or released handle.
        if (peripheralMap.containsKey(handle))
            return peripheralMap.get(handle).getAddress();
        else
            return null;
    }

    @Override
    public String getPeripheralName(int handle)
    {
        if (peripheralMap.containsKey(handle))
            return peripheralMap.get(handle).getName();
        else
            return null;
    }

    @Override
    public int[] getPeripheralHandles()
    {
        // Client handles come first, then handles of BLEServices that are servicing; order inside
        // each group follows the backing set or map.
        Logger.d(TAG, "getPeripheralHandles() called.");
        ArrayList<Integer> handles = new ArrayList<Integer>();

        for (int handle: connectablePeripherals)
        {
            Logger.d(TAG, "- connectablePeripheral: "+handle);
            handles.add(handle);
        }

        for (int svcHandle: bleServices.keySet())
        {
            if (bleServices.get(svcHandle).isServicing())
            {
                Logger.d(TAG, "- svcHandle: "+svcHandle);
                handles.add(svcHandle);
            }
        }

        return Utils.toIntArray(handles);
    }

    @Override
    public boolean isScanning()
    {
        return mScanning;
    }

    public void startScan()
    {
        Logger.i(TAG, "startScan called");
        startScan(null, null);
    }

    @Override
    public void startScan(String filterServiceUUID, String filterDeviceID)
    {
        // The filter is sorted by form: a colon-separated run of two-character alphanumeric groups
        // becomes an address filter; otherwise a string that parses as a UUID is stored in
        // canonical form as an address filter; anything else becomes a name filter. Example:
        // "AA:BB:CC:DD:EE:FF" filters by address, "Left Sensor" filters by name.
        Logger.i(TAG, "startScan called: service = " + filterServiceUUID + ", deviceId = " + filterDeviceID);
        serviceUUID = filterServiceUUID;

        this.filterDeviceID   = null;
        this.filterDeviceName = null;

        // no filter given: report all devices
        if (filterDeviceID != null)
        {
            if (Pattern.matches("([0-9a-zA-Z][0-9a-zA-Z]:)+[0-9a-zA-Z][0-9a-zA-Z]", filterDeviceID))
                this.filterDeviceID = filterDeviceID;
            else
            {
                try
                {
                    this.filterDeviceID = UUID.fromString(filterDeviceID).toString();
                }
                catch (IllegalArgumentException ex)
                {
                    this.filterDeviceName = filterDeviceID;
                }
            }
        }

        // Clears the per-scan duplicate list before starting, so devices seen in earlier scans are
        // reported again.
        peripheralsReportedOnThisScan.clear();
        scanLeDevice(true);
    }

    @Override
    public void stopScanning(boolean clearFilters)
    {
        // Stopping always ends the scan; the filters are kept unless clearFilters is true.
        Logger.i(TAG, "stopScanning called. clear=" + clearFilters);
        scanLeDevice(false);

        if (clearFilters)
        {
        	filterDeviceID   = null;
        	filterDeviceName = null;
        	serviceUUID      = null;
        }
    }

    @Override
    public int disconnect(String deviceID)
    {
        // Finds the handle by address in peripheralMap. An unknown address gives handle -1, and
        // the map lookups below then return null.
        Logger.i(TAG, "disconnect() called. deviceID: %s", deviceID);
        // Search for deviceID
        BluetoothDevice foundDevice = null;

        for (BluetoothDevice knownDevice : peripheralMap.values())
        {
            if (knownDevice.getAddress().equals(deviceID))
            {
                foundDevice = knownDevice;
                break;
            }
        }

        int handle = foundDevice != null ? GetDeviceHandle(foundDevice, false) : -1;

        BluetoothGatt gatt      = gattMap.remove(handle);
        BLEService    gattServer = bleServices.get(handle);

        // Returns 3 when neither a client nor an active BLEService exists for the handle.
        if ((handle > 0 && gatt != null) || gattServer != null)
        {
            connectedGattMap.remove(handle);

            if (gatt != null)
            {
                Logger.d(TAG, "now gatt.disconnect()");
                gatt.disconnect();

                // The client is not closed here. Its STATE_DISCONNECTED callback finds the handle
                // in disconnectedGattToBeClosed and closes it there.
                disconnectedGattToBeClosed.add(handle);
            }

            if (foundDevice != null)
            {
                // Keys are address-serviceUUID, so an address prefix finds every stored service of
                // this device.
                List<String> knownRemoveDevSvc = new ArrayList<String>();
                for (String devkey: deviceServiceCharacteristics.keySet())
                {
                    if (devkey.startsWith(foundDevice.getAddress()))
                        knownRemoveDevSvc.add(devkey);
                }

                for (String devkey: knownRemoveDevSvc)
                    deviceServiceCharacteristics.remove(devkey);
            }

            // Falls back to a displaced BLEService, so one left over from a client takeover is
            // also stopped.
            if (gattServer == null)
                gattServer = bleServicesNoLongerUsed.get(handle);

            if (gattServer != null)
            {
                gattServer.stopService();
                gattServer.setKompostiConnected(false);

                bleServices.remove(handle);
            }

            // peripheralMap keeps the device, so the handle stays valid for a later connect by
            // address.
            connectablePeripherals.remove(handle);
            mBLECentral.call_deviceLost(handle);
        }
        else
            return 3; // peripheral not found

        return 0;
    }

    @Override
    public int disconnect(int handle)
    {
        // Two modes. After the BLEService reported a disconnect, only its connected mark is
        // cleared. Otherwise full teardown: the handle is removed from peripheralMap, so the same
        // address later gets a new handle.
        Logger.i(TAG, "disconnect() called: handle = %d", handle);
        int ret         = 0;

        BLEService gattServer = bleServices.get(handle);

        if (disconnectedGattServices.contains(handle))
        {
            if (gattServer != null)
                gattServer.setKompostiConnected(false);

            // Integer.valueOf selects List.remove(Object); a bare int would remove by index
            // instead.
            disconnectedGattServices.remove(Integer.valueOf(handle));
        }
        else
        {
            BluetoothGatt gatt = gattMap.remove(handle);

            if (gatt != null || gattServer != null)
            {
                connectedGattMap.remove(handle);
                connectablePeripherals.remove(handle);
                peripheralMap.remove(handle);

                if (gatt != null)
                {
                    gatt.disconnect();
                    // Unlike disconnect(String), the client is closed at once, so its disconnect
                    // callback does not go through the close-on-disconnect branch.
                    gatt.close();
                }

                if (gattServer == null)
                    gattServer = bleServicesNoLongerUsed.get(handle);

                if (gattServer != null)
                {
                    gattServer.stopService();
                    gattServer.setKompostiConnected(false);
                    bleServices.remove(handle);
                }

                // deviceLost is raised only in teardown mode; in the first mode it was already
                // raised by deviceDisconnected.
                mBLECentral.call_deviceLost(handle);
            }
            else
                ret = 3; // peripheral not found
        }

        return ret;
    }

    @Override
    public int connect(int handle)
    {
        // Opens no link; it only marks an already prepared handle as connected. Returns 3 for an
        // unknown handle and 5 when the handle has neither a client nor a BLEService.
        Logger.i(TAG, "connect called: handle = %d", handle);
        BluetoothDevice peripheral = peripheralMap.get(handle);

        if (peripheral == null)
        {
            Logger.w(TAG, "Peripheral not found. handle = " + handle);
            return 3;
        }

        BluetoothGatt gatt = gattMap.get(handle);

        if (gatt != null)
        {
            Logger.d(TAG, "Connecting using GattClient");

            connectedGattMap.put(handle, gatt);
        }
        else if (bleServices.containsKey(handle))
        {
            Logger.d(TAG, "Marking gattServer kompostiConnected");
            bleServices.get(handle).setKompostiConnected(true);
            // BLE Service client will make connection (onConnectionStateChange) and if successful call deviceFound.
        }
        else
        {
            Logger.w(TAG, "no GATT and no GATT Server and we still try to connect. Something is wrong...");
            return 5;
        }

        return 0;
    }

    @Override
    public int connect(String deviceID)
    {
        // 3 is also returned for an address that fails the check below; checkBluetoothAddress
        // requires upper-case hex pairs.
        int result = 3; // peripheral not found
        Logger.i(TAG, "connect() called: deviceID: "+deviceID);

        if (!BluetoothAdapter.checkBluetoothAddress(deviceID))
        {
            Logger.w(TAG, "deviceID is not a valid BT address. deviceID: "+deviceID);
        }
        else
        {
            BluetoothDevice device = getBluetoothAdapter().getRemoteDevice(deviceID);

            if (device == null)
            {
                Logger.w(TAG, "Peripheral not found. deviceID: "+deviceID);
            }
            else
            {
                // Creates the handle if needed, so connecting by address works without a prior
                // scan.
                int handle  = GetDeviceHandle(device, true);

                result = connectPeripheralInternal(handle, device);
            }
        }

        return result;
    }

    /**
     * setService() is important and ties everything else together.
     * This configures communication to BLEService and it's related components.
     *
     */
    @Override
    public void setService(String serviceName, String svcUUID, String[] notifyUUIDs, String[] writeUUIDs, String[] readUUIDs)
    {
        // Must be called before connecting devices that should use the BLEService path; a null
        // serviceName makes devices without a discovered client service fail with 99.
        Logger.i(TAG, "setService() called. storing service definitions...");

        this.serviceName                = serviceName;
        this.serverServiceUUID          = svcUUID;

        this.notifyCharacteristics      = notifyUUIDs;
        this.writeCharacteristics       = writeUUIDs;
        this.readCharateristics         = readUUIDs;
    }


    @Override
    public boolean isServicing()
    {
        // True when any active BLEService is servicing; displaced services are not counted.
        for (BLEService bleService: bleServices.values())
            if (bleService.isServicing())
                return true;

        return false;
    }

    @Override
    public int startService()
    {
        Logger.e(TAG, "startService() called. *NOT IMPLEMENTED!!!*");

        int ret = 0;
        return ret;
    }

    /**
     * Example: handle 3 and descriptor UUID u give "3#u". startDataNotify and onDescriptorWrite
     * both build the key through here, so they agree.
     */
    private String getDescrLockKey(int handle, BluetoothGattDescriptor descriptor)
    {
        return handle+"#"+descriptor.getUuid();
    }

    @Override
    public int startDataNotify(final int handle)
    {
        // Client path: finds the fixed characteristic in the device's fixed service, turns on
        // notifications and blocks until the descriptor write is acknowledged. Returns 0 even when
        // the service is missing; 0 for BLEService handles; 3 otherwise.
        Logger.i(TAG, "startDataNotify called: handle = %d", handle);
        int retVal     = 0;
        BluetoothDevice peripheral = peripheralMap.get(handle);

        if (peripheral != null && gattMap.containsKey(handle))
        {
            BluetoothGatt gatt = gattMap.get(handle);

            String deviceServiceKey = DevSvcKey(peripheral, UUID.fromString("98ae7120-e62e-11e3-badd-0002a5d5c51b"));
            Logger.v(TAG, "DevSvcKey: %s", deviceServiceKey);
            List<BluetoothGattCharacteristic> characteristics = deviceServiceCharacteristics.get(deviceServiceKey);

            if (characteristics != null)
                for (BluetoothGattCharacteristic characteristic : characteristics)
                {
                    if (characteristic
                            .getUuid()
                            .equals(UUID.fromString("d0fd6b80-e62e-11e3-a2e9-0002a5d5c51b")))
                    {
                        Logger.d(TAG, "characteristic found. setting notifications");
                        // add the handler to the map

                        Object lock;
                        String lockKey;
                        synchronized (characteristicDataForDevice)
                        {
                            // A new buffer replaces any old one, discarding unread data; doing it
                            // inside the map lock keeps it in step with onCharacteristicChanged.
                            characteristicDataForDevice.put(handle, new ByteArrayOutputStream());

                            gatt.setCharacteristicNotification(characteristic, true);

                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BLEBase.CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
                            lock = new Object();
                            lockKey = getDescrLockKey(handle, descriptor);
                            // The lock is registered before the write is queued, so an
                            // acknowledgement that arrives before the wait starts still finds and
                            // removes the entry.
                            notificationDescriptorWriteCompletedLocks.put(lockKey,lock);

                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            writeDescriptor(gatt, descriptor);
                        }

                        Logger.d(TAG, "Waiting until descriptor has been written...");
                        synchronized (lock) // Function does not return until the descriptor has been written
                        {
                            try {
                                // The loop waits only while the map still holds this exact lock
                                // object, so a removal that happened before the wait ends it at
                                // once and spurious wakeups wait again.
                                while (notificationDescriptorWriteCompletedLocks.get(lockKey) == lock)
                                    lock.wait();
                            } catch (InterruptedException e) {
                                Logger.d(TAG, "We got interrupted! Implement Handling for this situation!");
                            }
                        }
                        Logger.d(TAG, "-- wait over.");
                    }
                }

            Logger.d(TAG, "startDataNotify() complete");
        }
        else if (bleServices.containsKey(handle))
        {
            Logger.d(TAG, "setting notification for gatt server. just return ok");
        } else {
            retVal = 3;
            Logger.e(TAG, "error in startDataNotify: BLE_ERR_PERIPHERAL_NOT_FOUND");
        }
        return retVal;
    }


    @Override
    public byte[] getData(int handle)
    {
        // BLEService handles read through the service; otherwise the client buffer is drained.
        // Example: notifications of 3 and 5 bytes give one 8-byte array, and the next call gives 0
        // bytes until more arrives.
        Logger.v(TAG, "getData called: handle = %d", handle);
        byte[] data;

        BLEService gattServer = bleServices.get(handle);

        if (gattServer != null && gattServer.isServicing())
        {
            data = gattServer.getData();
        }
        else // Gatt client
            synchronized (characteristicDataForDevice)
            {
                ByteArrayOutputStream baos = characteristicDataForDevice.get(handle);

                // A handle without a buffer, because startDataNotify never ran or the peripheral
                // was released, gives an empty array, not null.
                if (baos == null)
                {
                    Logger.e(TAG, "ERROR in getData(): No characteristicDataForDevice for handle "+handle);
                    data = new byte[0];
                }
                else
                {
                    // Copy and reset happen under the same lock as appends, so no bytes arrive
                    // between them and get lost.
                    data = baos.toByteArray();
                    Logger.v(TAG,"BLECentralImpl.getData() data to return: %s", Utils.bytesToHex(data));
                    baos.reset();
                }
            }

        return data;
    }


    @Override
    public int dataWrite(int handle, byte[] dataByteArray)
    {
        // An active BLEService takes precedence over a client for the same handle. Returns 9 when
        // the fixed service or characteristic is not among the discovered ones, 3 when the handle
        // has neither. 0 means the bytes were handed over, not that the write finished.
        Logger.v(TAG, "dataWrite() called. handle=" + handle + ", data: " + Utils.bytesToHex(dataByteArray));
        int result = 0;

        BluetoothGatt gatt      = gattMap.get(handle);
        BLEService gattServer   = bleServices.get(handle);

        if (gatt != null || gattServer != null)
        {
            if (gattServer != null)
            {
                result = gattServer.dataWrite("d0fd6b80-e62e-11e3-a2e9-0002a5d5c51b", dataByteArray);
            }
            else
            {
                BluetoothDevice peripheral = gatt.getDevice();

                String deviceServiceKey = DevSvcKey(peripheral, UUID.fromString("98ae7120-e62e-11e3-badd-0002a5d5c51b"));

                List<BluetoothGattCharacteristic> characteristics = deviceServiceCharacteristics.get(deviceServiceKey);

                if (characteristics != null)
                {
                    BluetoothGattCharacteristic chr = null;

                    for (BluetoothGattCharacteristic characteristic : characteristics)
                        if (characteristic.getUuid().equals(UUID.fromString("c6339440-e62e-11e3-a5b3-0002a5d5c51b")))
                        {
                            chr = characteristic;
                            break;
                        }

                    if (chr == null)
                    {
                        Logger.e(TAG, "(characteristic == null)");
                        result = 9;
                    }
                    else
                    {
						// Passed to the base class writeCharacteristic; completion is seen in
						// onCharacteristicWrite, not here.
						writeCharacteristic(gatt, chr, dataByteArray);
                    }
                }
                else
                {
                    Logger.e(TAG, "(characteristics == null).");
                    result = 9;
                }

            }
        }
        else
        {
            Logger.e(TAG, "No gattClient or bleService, exiting with error.");
            result = 3;
        }

        return result;
    }

    /**
     * Example: address "AA:BB:CC:DD:EE:FF" and service u give "AA:BB:CC:DD:EE:FF-u", the form
     * disconnect(String) matches by address prefix.
     */
    private String DevSvcKey(BluetoothDevice peripheral, UUID service) {
        return peripheral.getAddress() + "-" + service;
    }

    private void releasePeripheral(BluetoothDevice device)
    {
        // Removes everything keyed by the device handle and stops its BLEService; afterwards the
        // handle is invalid and the address gets a new one on its next lookup.
        Logger.d(TAG, "releasePeripheral() called. address="+device.getAddress());

        int handle = GetDeviceHandle(device, false);

        // Runs under the same lock as GetDeviceHandle, so no new handle for this device can be
        // created halfway through the release.
        synchronized (peripheralMap)
        {
            if (!peripheralMap.containsKey(handle))
                Logger.d(TAG, "Device does not exist. exiting...");
            else
            {
                // Close gatt
                BluetoothGatt gatt = gattMap.remove(handle);

                if (gatt != null)
                {
                    gatt.disconnect();
                    gatt.close();
                }

                connectablePeripherals.remove(handle);
                peripheralMap.remove(handle);
                gattMap.remove(handle);
                connectedGattMap.remove(handle);

                synchronized (characteristicDataForDevice)
                {
                    characteristicDataForDevice.remove(handle);
                }
                servicesDiscoveredMap.remove(handle);
                BLEService bleService = bleServices.remove(handle);

                if (bleService != null)
                    bleService.stopService();

                synchronized (characteristicDataForDevice)
                {
                    characteristicDataForDevice.remove(handle);
                }
            }
        }
    }


    // ***********GATT stuff ***************************************************

    // Callbacks
    private BluetoothGattCallback createGattCallback()
    {
        // A separate callback instance is made for each connectGatt call; they all share this
        // object's maps.
        return new BluetoothGattCallback()
        {
            // Invokes a method named refresh by reflection, since it is not in the public
            // BluetoothGatt API; a missing method or a failed call is only logged.
            private void clearBtCache(BluetoothGatt gatt)
            {
                BluetoothGatt localGatt = gatt;
                try {
                    Method localMethod = localGatt.getClass().getMethod("refresh", new Class[0]);
                    if (localMethod != null) {
                        localMethod.invoke(localGatt, new Object[0]);
                    }
                } catch (Exception localException) {
                    Logger.e(TAG, "An exception occured while refreshing device");
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
            {
                BluetoothDevice device = gatt.getDevice();
                String          address = device.getAddress();

                SharedGattServer srv = SharedGattServer.getInstance(context, false);

                // Events for addresses that the shared GATT server reports as its client are
                // ignored entirely.
                if (srv == null || !srv.isClient(address))
                {
                    if (newState == BluetoothProfile.STATE_CONNECTED)
                    {
                        Logger.i(TAG, "Connected to GATT server.");

                        // A device listed as lost is re-registered with its existing gatt and
                        // reported found without rediscovery; any other connection goes on to
                        // discoverServices, which ends in onServicesDiscovered.
                        if (lostPeripherals.contains(address))
                        {
                            Logger.d(TAG, "device is known => reconnect after disconnect");

                            // A handle is created again if the device was released while it was
                            // away.
                            int handle = GetDeviceHandle(gatt.getDevice(), true);
                            gattMap.put(handle, gatt);
                            connectablePeripherals.add(handle);

                            lostPeripherals.remove(address);

                            mBLECentral.call_deviceFound(handle);
                        }
                        else
                            gatt.discoverServices();
                    }
                    else if (newState == BluetoothProfile.STATE_DISCONNECTED)
                    {
                        Logger.i(TAG, "Disconnected from GATT server. device: %s", gatt.getDevice().getAddress());
                        int handle = GetDeviceHandle(gatt.getDevice(), false);

                        boolean gattClient = gattMap.containsKey(handle);

                        // Disconnect outcomes: explicitly disconnected handles are closed and
                        // their cache refreshed; handles owned by a BLEService are only closed; a
                        // spontaneous client drop starts a reconnection; any other gatt is closed.
                        if (disconnectedGattToBeClosed.contains(handle))
                        {
                            Logger.d(TAG, "closing gatt since it was explicit disconnect (placed in disconnectedGattToBeClosed)");
                            clearBtCache(gatt);
                            gatt.close();

                            disconnectedGattToBeClosed.remove(handle);

                            if (gattClient)
                                releasePeripheral(gatt.getDevice());
                        }
                        else if (bleServices.containsKey(handle) || disconnectedGattServices.contains(handle) )
                        {
                            Logger.d(TAG, "spontaneous disconnect of BLEService connection and related GattClient. Do nothing but close gatt. bleServices.containsKey(handle): "+  bleServices.containsKey(handle) + ", disconnectedGattServices.contains(handle): "+disconnectedGattServices.contains(handle));
                            gatt.close();
                        }
                        else
                        {
                            if (!gattClient)
                                gatt.close();
                            else
                            {
                                Logger.d(TAG, "spontaneous disconnect of gattClient. Set up reconnection for device when it comes available.");
                                // Reconnects using the same gatt object, which stays in gattMap.
                                // The address goes into lostPeripherals so the next
                                // STATE_CONNECTED takes the quick re-register branch.
                                gatt.connect();

                                connectablePeripherals.remove(handle);
                                lostPeripherals.add(gatt.getDevice().getAddress());

                                BLEService bleService = bleServicesNoLongerUsed.remove(handle);
                                if (bleService != null)
                                    bleService.stopService();

                                mBLECentral.call_deviceLost(handle);
                            }
                        }
                    }
                }
            }


            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status)
            {
                // The status is not checked; whatever services the gatt lists are stored.
                int handle = GetDeviceHandle(gatt.getDevice(), false);
                Logger.i(TAG, "onServicesDiscovered for device: %s, handle=%d", gatt.getDevice().getAddress(), handle);

                if (handle >= 0)
                {
                    // Characteristics are stored before the handle is marked discovered, because
                    // the waiting thread reads deviceServiceCharacteristics right after the mark
                    // appears.
                    for (BluetoothGattService svc : gatt.getServices())
                    {
                        List<BluetoothGattCharacteristic> chars = svc.getCharacteristics();
                        String deviceServiceKey = DevSvcKey(gatt.getDevice(),svc.getUuid());
                        Logger.d(TAG, "  => chars found: %d, saving to key: %s", chars.size(),deviceServiceKey);
                        deviceServiceCharacteristics.put(deviceServiceKey, chars);
                    }

                    servicesDiscoveredMap.put(handle, gatt.getDevice());
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // Runs under the base class queueLock, alongside the read and write queue
                // handlers.
                synchronized (queueLock) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Logger.d(TAG, "Callback: Wrote GATT Descriptor successfully. descriptor: "+descriptor);
                    } else {
                        Logger.e(TAG, "Callback: Error writing GATT Descriptor: " + status);
                    }

                    int handle = GetDeviceHandle(gatt.getDevice(), false);
                    // The waiter in startDataNotify is released even when the write failed; a
                    // failed status only shows in the log.
                    Object lock = notificationDescriptorWriteCompletedLocks.remove(getDescrLockKey(handle, descriptor));

                    if (lock != null)
                        synchronized (lock)
                        {
                            lock.notify();
                        }
                    else
                        Logger.e(TAG, "No lock! what is going on?!? Did someone else write the descriptor?" );


                    // The head of the descriptor queue is popped before the next queued operation
                    // is sent.
                    writeDescriptorQueue.remove();  // Pop the item that we just finishing writing
                    sendNextReadOrWrite(gatt);      // Send the next item in the queue
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                synchronized (queueLock) {
                    PrintCharQueue(writeCharacteristicQueue);
                    // The head is popped whatever the status, so a failed write still lets the
                    // queue advance.
                    writeCharacteristicQueue.remove(); // Pop the item that we just finishing writing
                    sendNextReadOrWrite(gatt);      // Send the next item in the queue
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                synchronized (queueLock) {
                    // The value is read and logged only; the queue advances to the next item.
                    readCharacteristicQueue.remove();

                    byte[] value = (characteristic.getValue() != null) ? characteristic.getValue():null;

                    final String charValue = characteristic.getUuid().toString();

                    Logger.v(TAG, "value read: "+Utils.bytesToHex(value));
                    Logger.e(TAG, "*UNIMPLEMENTED* read data forwarding! nothing will happen now!");
                    sendNextReadOrWrite(gatt); // Send the next item in the queue
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

                // Cloning copies the bytes before the buffer lock is taken, so later updates to
                // the characteristic do not change what is stored.
                Logger.v(TAG, "onCharacteristicChanged() characteristic="+characteristic.getUuid());
                // data is here
                byte[] data = characteristic.getValue().clone();

                synchronized (characteristicDataForDevice)
                {
                    int handle = GetDeviceHandle(gatt.getDevice(), false);
                    ByteArrayOutputStream baos = characteristicDataForDevice.get(handle);


                    // Notifications for a handle without a buffer, that is, before
                    // startDataNotify, are dropped and logged.
                    if (handle >= 0 && baos != null)
                    {
                        try {
                            Logger.v(TAG, "received characteristic value: %s", Utils.bytesToHex(data));
                            baos.write(data);
                            mBLECentral.call_dataAvailableCallback(handle);
                        } catch (IOException e) {
                            Logger.e(TAG, "IOException in baos.write(characteristic.getValue()): %s", e);
                        }
                    }
                    else
                        Logger.e(TAG, "ERROR in onCharacteristicChanged: No characteristicDataForDevice for handle "+handle);
                }
            }
        };
    }

    /**
     * UTF8 to String
     *
     * @param bytes
     * @return
     */
    private String getStringUTF8(byte[] bytes)
    {
        // Returns "" when the conversion throws.
        String ret = "";
        try {
            ret = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "Error in UTF8 conversion: "+e);
        }

        return ret;
    }

    /**
     * The same callback object is passed to start and stop, since stopLeScan identifies the scan
     * by that callback.
     */
    private void scanLeDevice(final boolean enable) {
        Logger.i(TAG, "scanLeDevice() called. enable="+enable);
        if (enable) {
            mScanning = true;
            getBluetoothAdapter().startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            getBluetoothAdapter().stopLeScan(mLeScanCallback);
        }
    }

    /*
     * Looks up the handle of a device; optionally creates a new handle if none exists.
     */
    private int GetDeviceHandle(BluetoothDevice device, boolean createIfNotFound)
    {
        // Linear search by address under the peripheralMap lock; returns the existing handle, or a
        // new one when creation is allowed, or -1. Example: empty map, first device gets 1, second
        // gets 2; a released 1 is never reused.
        int handle = -1;

        synchronized (peripheralMap)
        {
            for (Map.Entry<Integer, BluetoothDevice> entry : peripheralMap.entrySet()) {

                if (entry.getValue().getAddress().equals(device.getAddress()))
                {
                    return entry.getKey();
                }
            }

            if (createIfNotFound)
            {
                handle = nextDeviceHandle;

                Logger.d(TAG, "Generated new handle %d for device: %s", handle, device.getAddress());

                nextDeviceHandle = nextDeviceHandle + 1;

                peripheralMap.put(handle, device);
            }

        }

        return handle;
    }
}
