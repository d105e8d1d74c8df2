/*
 * Connects a BLE device finder to the NGBLEWrapper in both directions. Wrapper callbacks (connect,
 * disconnect, send, device listing and address conversion) become DeviceFinder calls, and finder
 * events (device found, device lost, data available) are passed back into the wrapper. Addresses
 * are lowercase hex strings, translated to BLE MACs and logical handles through SdsBleAddressMap.
 * Three fields are shared between the threads that run these callbacks: mHandle (set by
 * deviceFound, reset by deviceLost, written to by sendCb), mWbAddress (set by
 * ngDirectConnectFuture and attached to every received packet) and mWaitForConnect (created by
 * each connect attempt and released by deviceFound). Incoming bytes are reassembled into packets
 * by the packetizer, and outgoing data is framed by FrameCodec.
 */
package com.selrozo.movescount.manager;

import android.content.Context;

import com.selrozo.komposti.NGBLEDelegate;
import com.selrozo.komposti.NGBLEWrapper;
import com.selrozo.movescount.manager.sdsmanager.SdsBleAddressMap;
import com.selrozo.movescount.util.DeviceSerialUtils;
import com.selrozo.movescount.util.NgBle.IncomingDataPacketizer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The constructor registers this instance as both the wrapper's delegate and the finder's
 * listener, so every callback in either direction lands on this one object.
 */
public class NgBleManager implements NGBLEDelegate, DeviceListener {


    /**
     * Translates hex addresses to BLE MACs and peripheral IDs to logical BLE handles; every
     * address conversion in this class goes through it.
     */
    private final SdsBleAddressMap mSdsBleAddressMap;
    /**
     * Holds raw BLE bytes until whole packets can be fetched; deviceLost clears it.
     */
    private final IncomingDataPacketizer incomingDataPacketizer;
    private final DeviceFinder mBLECentral;
    private final boolean runDeviceSimulator = false;
    /**
     * Keeps the low 32 bits of a long, e.g. 0x1000000FF & mask = 0xFF; used when reporting a send
     * as completed.
     */
    private final long TOP_MASK_FOR_LONG = 0xffffffffL;
    private final String TAG = getClass().getSimpleName();


    /**
     * Static but assigned in the constructor, so each new manager replaces the wrapper that all
     * instances use.
     */
    private static NGBLEWrapper mNGBLEWrapper;
    public static final String mServiceName = "Selrozo NSP";
    /**
     * Address of the latest direct connect; every packet forwarded by dataAvailableCallback is
     * tagged with it.
     */
    public String mWbAddress = "";
    /**
     * Volatile because listener callbacks write it and pool threads read it; -1 means no current
     * peripheral.
     */
    public volatile int mHandle = -1;
    public long mWbLocalDataPointer = 0; // data pointer of the latest send
    /**
     * A new latch for each connect attempt; deviceFound's worker thread counts it down.
     */
    private CountDownLatch mWaitForConnect;
    /**
     * Set just before connect so that deviceFound can log the elapsed time.
     */
    private Date connectStartTime;
    private Date sendStartTime;
    /**
     * Fixed pool of ten threads for connect tasks; if more than ten attempts are waiting, further
     * ones queue.
     */
    private final ExecutorService pool;


    /**
     * Message-type codes carried in the low seven bits of a packet's second byte, as decoded by
     * wbPacketDemystifier.
     */
    public enum WbMessageType {
        WB_MSG_INVALID(0),
        WB_DATAMSG_CLIENT_ON_NOTIFY(1),
        WB_DATAMSG_CLIENT_ON_GET_RESOURCE_RESULT(2),
        WB_DATAMSG_CLIENT_ON_RELEASE_RESOURCE_RESULT(3),
        DEPRECATED_WB_DATAMSG_CLIENT_ON_GET_RESOURCE_METADATA_RESULT(4),
        WB_DATAMSG_CLIENT_ON_GET_RESULT(5),
        WB_DATAMSG_CLIENT_ON_GET_STREAM(6),
        WB_DATAMSG_CLIENT_ON_PUT_RESULT(7),
        WB_DATAMSG_CLIENT_ON_SUBSCRIBE_RESULT(8),
        WB_DATAMSG_CLIENT_ON_UNSUBSCRIBE_RESULT(9),
        WB_DATAMSG_RESOURCE_GET_REQUEST(10),
        WB_DATAMSG_RESOURCE_RELEASE_REQUEST(11),
        DEPRECATED_WB_DATAMSG_RESOURCE_GET_METADATA_REQUEST(12),
        WB_DATAMSG_PROVIDER_GET_REQUEST(13),
        WB_DATAMSG_PROVIDER_PUT_REQUEST(14),
        DEPRECATED_WB_DATAMSG_PROVIDER_PUT_STREAM(15),
        WB_DATAMSG_PROVIDER_SUBSCRIBE_REQUEST(16),
        WB_DATAMSG_PROVIDER_UNSUBSCRIBE_REQUEST(17),
        WB_COMMMSG_HELLO(18),
        WB_COMMMSG_HELLO_ACK(19),
        WB_COMMMSG_KEEP_ALIVE(20),
        NOT_USED_2(21),
        WB_DATAMSG_PROVIDER_POST_REQUEST(22),
        WB_DATAMSG_PROVIDER_DELETE_REQUEST(23),
        WB_DATAMSG_CLIENT_ON_POST_RESULT(24),
        WB_DATAMSG_CLIENT_ON_DELETE_RESULT(25),
        WB_DATAMSG_DONT_UNDERSTAND(26),
        // Fallback for unrecognized values
        UNKNOWN(99);

        public int value;
        WbMessageType(int value) {this.value = value;}
        public final int toInt() {return value;}

        /**
         * Linear search over all constants; any code with no constant, e.g. 27 or 127, returns
         * UNKNOWN, and 99 also returns UNKNOWN.
         */
        public static WbMessageType fromInt(int val) {
            for ( WbMessageType msgType : WbMessageType.values() ) {
                if (msgType.toInt() == val) {
                  return msgType;
                }
            }
            return UNKNOWN;
        }

    }

    /**
     * Result object for deviceToWhiteboardCb, carrying one hex address.
     */
    public class JavaReturnString {
        public final String wbAddress;
        private JavaReturnString(String wbAddress) {
            this.wbAddress = wbAddress;
        }
    }
    /**
     * Result object for getConnectedBleDevicesCb, holding flattened uuid, serial and name
     * triplets.
     */
    public class JavaReturnStringArray {
        public String[] connectedDevices;
        private JavaReturnStringArray(String[] connectedDevices) {
            String logMarker = "JavaReturnStringArray: constructor:";
            Locale locale = Locale.getDefault();
            String.format(locale, "XXX %s connectedDevices: %s", logMarker, stringArrayToString(connectedDevices));

            // Don't allow given connectedDevices array to be null.
            // Instead make it an empty array.
            final String[] zeroLengthStringArray = new String[0];
            // Both null and empty input become a new zero-length array, so the field is never null
            // right after construction.
            if ((connectedDevices == null) || (connectedDevices.length == 0)) {
                this.connectedDevices = zeroLengthStringArray;
            } else {
                this.connectedDevices = connectedDevices;
            }
        }
    }

    public NgBleManager(Context context,
                        SdsBleAddressMap sdsBleAddressMap,
                        DeviceFinder bleCentral,
                        IncomingDataPacketizer incomingDataPacketizer)
    {
        mSdsBleAddressMap = sdsBleAddressMap;
        this.incomingDataPacketizer = incomingDataPacketizer;
        mNGBLEWrapper = new NGBLEWrapper(context);
        // Makes the wrapper's callbacks (connectCb, sendCb, disconnectCb and the others) reach
        // this object.
        mNGBLEWrapper.setDelegate(this);
        mBLECentral = bleCentral;
        // Makes deviceFound, deviceLost, dataAvailableCallback and dataSent arrive here.
        mBLECentral.listener = this;

        pool = Executors.newFixedThreadPool(10);
    }

    /**
     * Runs the connect on the pool. The future yields true if the peripheral under the current
     * handle already maps to uuid, or if deviceFound releases the latch within 45 seconds. It
     * yields false if uuid has no MAC, if connect returns nonzero, on timeout, or on any
     * exception. name is used only for logging, falling back to uuid.
     */
    public Future<Boolean> ngDirectConnectFuture(final String deviceSerial, final String uuid, final String name){
        return pool.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean ret = false;
                try {
                    // Replacing the field means deviceFound always releases the latch of the
                    // latest attempt.
                    mWaitForConnect = new CountDownLatch(1);    //Wait for a connected device to be found, will be released when connect complete
                    String deviceName;
                    if(null == name) {
                        deviceName = uuid;
                    } else {
                        deviceName = name;
                    }
                    String.format(Locale.getDefault(),"XXX ngDirectConnectFuture: Enter. deviceSerial: %s, uuid: %s, name: %s", deviceSerial, uuid,deviceName);
                    // uuid is the hex address; with no MAC mapped, no connect is attempted and the
                    // future yields false.
                    String bleMac = mSdsBleAddressMap.wbAddressToBleMac(uuid);
                    if (bleMac == null) {
                        String.format(Locale.getDefault(),
                                "XXX ngDirectConnectFuture: bleMac == null for wbAddress/uuid: %s. Connect failed!", uuid);
                        return false;
                    }

                    // Set before connecting so that deviceFound's log and all forwarded data use
                    // this address.
                    mWbAddress = uuid;

                    // Already connected: nothing more to do.
                    final int currentHandle = mHandle;
                    String currentPeripheralId = mBLECentral.isConnected(currentHandle)
                            ? mBLECentral.getPeripheralID(currentHandle) : null;
                    // Compares the hex form of the logical handle with uuid, ignoring case; e.g.
                    // handle 171 gives "ab", which matches "AB".
                    if (currentPeripheralId != null
                            && Integer.toHexString(mSdsBleAddressMap.getBleHandle(currentPeripheralId)).equalsIgnoreCase(uuid)) {
                        ret = true;
                    } else {
                        String.format(Locale.getDefault(),"XXX ngDirectConnectFuture: Calling mBLECentral.connect(\"%s\"); wbAddress was: %s", bleMac, uuid);
                        connectStartTime = new Date();
                        // 0 means the connect was started; success then arrives later through
                        // deviceFound.
                        if(0 == mBLECentral.connect(bleMac))
                        {
                            String.format(Locale.getDefault(),"XXX ngDirectConnectFuture: Wait (for deviceFound()). deviceSerial: %s, uuid: %s, name: %s", deviceSerial, uuid,deviceName);
                            // await returns false after 45 seconds without a countDown, and ret
                            // stays false.
                            if (mWaitForConnect.await(45, TimeUnit.SECONDS)) {
                                String.format(Locale.getDefault(),"XXX ngDirectConnectFuture: Done calling mBLECentral.connect(\"%s\"); bleOk: %s", bleMac, "OK");
                                ret = true;
                            } else {
                                String.format(Locale.getDefault(),"XXX ngDirectConnectFuture: Timeout exceeded! Return false. mBLECentral.connect(\"%s\"); bleOk: %s", bleMac, "OK");
                            }
                        }else {
                            String.format(Locale.getDefault(),"XXX ngDirectConnectFuture: mBLECentral.connect(\"%s\") returned NOT_OK! wbAddress was: %s", bleMac, uuid);
                        }
                    }
                }catch (Exception e) {
                    String.format(Locale.getDefault(),"XXX ngDirectConnectFuture: Returning failure. Exception: %s", e.toString());
                    // Any exception, including an interrupt during await, turns into a false
                    // result rather than a failed future.
                    ret = false;
                }
                return ret;
            }
        });
    }

    /**
     * Stores the handle and starts data notifications on the callback thread. It then uses a new
     * thread to turn the peripheral ID into a hex address, calls bypassConnect and only then
     * releases the connect latch. Because of this order, a waiting ngDirectConnectFuture returns
     * true only after the wrapper has been told.
     */
    @Override
    public void deviceFound(final int handle) {
        mHandle = handle;
        mBLECentral.startDataNotify(handle);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {Thread.sleep(1);}
                catch (InterruptedException e) {}

                Date connectCompleteTime = new Date();
                if (connectStartTime != null) {
                    String.format(Locale.getDefault(),"XXX deviceFound: Call bypassConnect: handle: %d, mWbAddress: %s, elapsed: %dus", handle, mWbAddress, connectCompleteTime.getTime() - connectStartTime.getTime());
                }
                String bleMac = "";
                // If the finder has no peripheral ID for the handle, bleMac stays empty and
                // bypassConnect still runs.
                String peripheralDeviceId = mBLECentral.getPeripheralID(handle);
                if (peripheralDeviceId != null) {
                    int logicalBleHandle = mSdsBleAddressMap.getBleHandle(peripheralDeviceId);
                    // Same lowercase hex form that whiteboardToDevice parses back, e.g. 26 becomes
                    // "1a".
                    bleMac = Integer.toHexString(logicalBleHandle);
                }
                String.format(Locale.getDefault(),"XXX deviceFound: Call bypassConnect: uuid: %s", bleMac);
                mNGBLEWrapper.bypassConnect(bleMac);
                // Released after bypassConnect so the connect future cannot finish before the
                // wrapper knows about the link.
                mWaitForConnect.countDown();
            }
        }).start();

    }

    /**
     * Drops buffered partial packets so bytes from the old link are not joined to later data. It
     * resets the handle and then reports bypassDisconnect from a separate thread.
     */
    @Override
    public void deviceLost(final int handle) {
        incomingDataPacketizer.clearAllPackets();
        String.format(Locale.getDefault(),"XXX deviceLost: Device lost with handle: %d", handle);
        // After this, ngDirectConnectFuture's already-connected check and sendCb's write both use
        // handle -1.
        mHandle = -1;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {Thread.sleep(1);}
                catch (InterruptedException e) {}

                String.format(Locale.getDefault(),"XXX deviceLost: Call bypassDisconnect: mWbAddress: %s", mWbAddress);
                String bleMac = "";
                // The ID is looked up by the lost handle; if it is null, bypassDisconnect gets an
                // empty address.
                String peripheralDeviceId = mBLECentral.getPeripheralID(handle);
                if (peripheralDeviceId != null) {
                    int logicalBleHandle = mSdsBleAddressMap.getBleHandle(peripheralDeviceId);
                    bleMac = Integer.toHexString(logicalBleHandle);
                }
                mNGBLEWrapper.bypassDisconnect(bleMac);
            }
        }).start();
    }

    @Override
    public void dataSent(long notifyTarget, boolean success) {
        // Not used.
    }

    /**
     * Appends the raw chunk from the finder, then drains every complete packet now available in
     * the packetizer.
     */
    @Override
    public void dataAvailableCallback(final int handle) {
        byte[] yummyData = mBLECentral.getData(handle);
        incomingDataPacketizer.addData(yummyData);

        byte[] wbData = incomingDataPacketizer.fetchPacket(true);
        // Looping until null makes sure one chunk holding several packets forwards all of them.
        while (wbData != null ) {
            // Packets shorter than two bytes are fetched but not forwarded.
            if (wbData.length > 1) {
                String logMessage = String.format(Locale.getDefault(),
                        "XXX dataAvailableCallback: handle: %d, decoded: %s",
                        handle,
                        wbPacketDemystifier(wbData));
                // Tagged with mWbAddress, the last direct-connect address, not with an address
                // derived from handle.
                mNGBLEWrapper.dataReceived(mWbAddress, wbData, wbData.length);
            }
            wbData = incomingDataPacketizer.fetchPacket(true);
        }

    }

    /**
     * Starts no BLE connect; it returns true at once, and connectCompleted(name, true) reaches the
     * wrapper from another thread.
     */
    @Override
    public boolean connectCb(String  name) {
        // Report the connect as completed right away.
        String.format(Locale.getDefault(),"XXX connectCb: Returning immediately and calling connectCompleted... wbAddress: %s", name );

        return delayDummyConnect(name);
    }
    /**
     Handled as a BLE disconnect of the peripheral mapped to the given address.
     */
    @Override
    public boolean cancelConnectCb(String name) {
        // Returns true whenever name maps to a MAC, whatever disconnect returns; false only when
        // no mapping exists. Unlike disconnectCb, it never calls disconnectCompleted.
        boolean ngBleInterfaceApproved = false;
        String.format(Locale.getDefault(),
                "XXX cancelConnectCb: Currently supported as a disconnect. " +
                        "Always return true. wbAddress: %s", name);

        String bleMac = mSdsBleAddressMap.wbAddressToBleMac(name);
        if (bleMac != null) {
            String.format(Locale.getDefault(),
                    "XXX cancelConnectCb: Calling mBLECentral.disconnect(\"%s\"); wbAddress was: %s", bleMac, name);
            int bleOk = mBLECentral.disconnect(bleMac);
            String.format(Locale.getDefault(),
                    "XXX cancelConnectCb: Done calling mBLECentral.disconnect(\"%s\"); bleOk: %s",
                    bleMac, bleOk == 0 ? "OK" : "NOT_OK");
            ngBleInterfaceApproved = true;
        } else {
            String.format(Locale.getDefault(),
                    "XXX cancelConnectCb: bleMac == null for wbAddress: %s", name);
        }
        return ngBleInterfaceApproved;
    }
    /**
     Disconnects the BLE peripheral mapped to the given address and, on success,
     reports the disconnect as completed.
     */
    @Override
    public boolean disconnectCb(String address) {
        boolean ngBleInterfaceApproved = false;
        String bleMac = mSdsBleAddressMap.wbAddressToBleMac(address);
        if (bleMac != null) {
            String.format(Locale.getDefault(),
                    "XXX disconnectCb: Calling mBLECentral.disconnect(\"%s\"); wbAddress was: %s", bleMac, address);
            int bleOk = mBLECentral.disconnect(bleMac);
            String.format(Locale.getDefault(),
                    "XXX disconnectCb: Done calling mBLECentral.disconnect(\"%s\"); bleOk: %s", bleMac, bleOk == 0 ? "OK" : "NOT_OK");
            // The completion is reported only when disconnect returned 0, and the return value
            // matches that check.
            if (bleOk == 0) {
                delayDummyDisconnectCompleted(address);
            }
            ngBleInterfaceApproved = (bleOk == 0);
        } else {
            String.format(Locale.getDefault(),
                    "XXX disconnectCb: bleMac == null for wbAddress: %s", address);
        }
        return ngBleInterfaceApproved;
    }


    /**
     * The address is mapped only for logging. The framed data is always written to mHandle, the
     * current peripheral, and the result is true only when dataWrite returns 0.
     */
    @Override
    public boolean sendCb(String address, byte[] data, int size, long notifyTarget)
    {
        boolean ngBleInterfaceApproved = false;

        String bleMac = mSdsBleAddressMap.wbAddressToBleMac(address);
        if (bleMac == null) {
            String.format(Locale.getDefault(),
                    "XXX sendCb: bleMac == null for wbAddress: %s, wbData: %s",
                    address, wbPacketDemystifier(data));
        }

        // Remember the data pointer of the latest send
        mWbLocalDataPointer = notifyTarget;
        sendStartTime = new Date();

        // Each payload is wrapped by FrameCodec before going to the finder.
        byte[] n4Bytes = com.selrozo.movescount.suuntoconnectivity.ng_ble.FrameCodec.encodeFrame(data);
        int bleOk = mBLECentral.dataWrite(mHandle, n4Bytes);
        // On success, dataSent is called right away on the finder's listener, which the
        // constructor set to this object; the wrapper's sendCompleted is not called here.
        if (bleOk == 0 && mBLECentral.listener != null) {
            mBLECentral.listener.dataSent(notifyTarget, true);
        }

        ngBleInterfaceApproved = (bleOk == 0);

        return ngBleInterfaceApproved;
    }



    /**
     * Takes no action and always returns true.
     */
    @Override
    public boolean cancelSendCb(long notifyTarget) {
        String.format(Locale.getDefault(),
                "XXX cancelSendCb: Not really supported. " +
                "Return true. wbLocalDataPointer: 0x%s", Long.toHexString(notifyTarget));

        return true;
    }


    /**
     * Returns handle as lowercase hex, e.g. 255 becomes "ff"; whiteboardToDevice does the reverse.
     */
    @Override
    public Object deviceToWhiteboardCb(int handle) {
        String.format(Locale.getDefault(),
                "XXX deviceToWhiteboardCb: wbDeviceId: %d", handle);

        return new JavaReturnString(Integer.toHexString(handle));
    }


    /**
     * Lists one uuid, serial, name triplet for each connected peripheral whose info is complete,
     * so two valid devices give six strings. Any exception during the scan gives an empty array.
     */
    @Override
    public Object getConnectedBleDevicesCb() {

        Locale locale = Locale.getDefault();

        ArrayList<String> connectedDevices = new ArrayList<>();

        int[] peripheralHandles = mBLECentral.getPeripheralHandles();
        try {
            // If getPeripheralHandles returns null, this read throws inside the try and the method
            // returns an empty array.
            int peripheralCount = peripheralHandles.length;
            for (int ndx = 0; ndx < peripheralCount; ++ndx) {
                int peripheralHandle = peripheralHandles[ndx];

                boolean deviceConnected = mBLECentral.isConnected(peripheralHandle);

                // Only connected peripherals are reported
                if (! deviceConnected) {
                    String.format(locale,
                            "XXX getConnectedBleDevicesCb: Skipping non-connected device: %d", peripheralHandle);
                    continue;
                } else {
                    String name = mBLECentral.getPeripheralName(peripheralHandle);
                    String uuid = "";

                    String peripheralDeviceId = mBLECentral.getPeripheralID(peripheralHandle);
                    if (peripheralDeviceId != null) {
                        // Logical BLE handle mapped to this peripheral
                        int logicalBleHandle = mSdsBleAddressMap.getBleHandle(peripheralDeviceId);
                        uuid = Integer.toHexString(logicalBleHandle);
                    } else {
                        String.format(locale,
                                "XXX getConnectedBleDevicesCb: bleMac == null for handle: %d",
                                peripheralHandle);
                    }
                    // The serial is taken from the advertised name through DeviceSerialUtils.
                    String serial = DeviceSerialUtils.getVisibleSerial(name);
                    // A device missing any of the three values is left out completely, so the
                    // flattened list stays aligned in groups of three.
                    if (serial == null ||
                            name == null ||
                            uuid.isEmpty() ||
                            serial.isEmpty() ||
                            name.isEmpty() ) {
                        String.format(locale,
                                "XXX getConnectedBleDevicesCb: Invalid device info:" +
                                        " handle: %d" +
                                        ", uuid: %s" +
                                        ", serial: %s" +
                                        ", name: %s",
                                peripheralHandle,
                                uuid,
                                serial == null ? "null" : serial,
                                name == null ? "null" : name);
                    } else {
                        // Each device adds a triplet to one flattened list: uuid, serial, name
                        connectedDevices.add(uuid);
                        connectedDevices.add(serial);
                        connectedDevices.add(name);
                    }
                }
            }
        } catch (Exception e) {
            String.format(locale,
                    "XXX getConnectedBleDevicesCb: Exception: %s", e.toString());

            // On failure return an empty list
            String[] zeroLengthStringArray = new String[0];
            return new JavaReturnStringArray(zeroLengthStringArray);
        }

        String.format(locale,
                "XXX getConnectedBleDevicesCb: Found connected devices: %s", connectedDevices.toString());

        // Converted to a plain array through FrameCodec before being wrapped.
        String[] flattenedConnectedDevices = com.selrozo.movescount.suuntoconnectivity.ng_ble.FrameCodec.toStringArray( connectedDevices );
        return new JavaReturnStringArray(flattenedConnectedDevices);


    }


    /**
     * Parses uuid as base-16, e.g. "ff" gives 255. Text that is not hex, or a value above
     * 0x7fffffff such as "80000000", throws NumberFormatException.
     */
    @Override
    public int whiteboardToDevice(String uuid) {
        String.format(Locale.getDefault(),
                "XXX whiteboardToDevice: wbAddress: %s", uuid);

        return Integer.valueOf(uuid, 16);
    }

    


    // Describes the header of a Whiteboard packet as readable text.
    public String wbPacketDemystifier(byte[] wbData) {
        String msgType = "";
        String retval = "";

        // do/while(false) lets each check break to the single return; the first check that fails
        // decides the text.
        do {  // break (instead of returning) after every statement
            if (wbData == null) {
                retval = "Null packet";
                break;
            }

            if (wbData[0] != (byte)0xA5) {
                retval = "Not a valid packet. Does not start with 0xA5";
                break;
            }

            if (wbData.length < 2) {
                retval = "Empty packet";
                break;
            }

            if (wbData.length < 4) {
                retval = "Packet too short to be meaningful";
                break;
            }

            // The top bit of byte 1 marks a routed message and the low seven bits give the type;
            // e.g. 0x85 means routed, type 5, WB_DATAMSG_CLIENT_ON_GET_RESULT.
            boolean routedMsg = (wbData[1] & 0x80) == 0x80;

            int rawMsgType = wbData[1] & 0x7F;
            msgType = WbMessageType.fromInt( rawMsgType ).toString();
            msgType = String.format(Locale.getDefault(), "%s, type: %d, %s msg",
                    msgType,
                    rawMsgType,
                    routedMsg ? "routed" : "direct");

            // Low byte at wbData[2]
            int msgLen = wbData[2] & 0xFF;
            // High byte at wbData[3]
            msgLen += (wbData[3] & 0xFF) * 256;


            int reqId = 0;
            // The request ID is read only when at least six bytes exist, and it is big-endian
            // (bytes 0x01, 0x02 give 258); otherwise it stays 0.
            if (wbData.length > 5) {
                reqId = (wbData[4] & 0xFF) * 256 + (wbData[5] & 0xFF);
                reqId &= 0xFFFF;
            }
            retval = String.format(Locale.getDefault(), "%s, msgLen: %d, reqId: %d, size: %d",
                    msgType,
                    msgLen,
                    reqId,
                    wbData.length);


        } while (false);

        return retval;
    }

    /**
     * Null or empty input gives "[]"; otherwise entries are joined with ", " inside brackets, e.g.
     * {"a","b"} gives "[a, b]".
     */
    public static String stringArrayToString(String[] connectedDevices) {
        String retVal = "";
        if ((connectedDevices == null) || (connectedDevices.length == 0)) {
            retVal = "[]";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            int counter = 0;
            for (String entry : connectedDevices) {
                stringBuilder.append(entry);
                if (counter < (connectedDevices.length -1)) {
                    stringBuilder.append(", ");
                }
                ++counter;
            }
            stringBuilder.append("]");
            retVal = stringBuilder.toString();
        }
        return retVal;
    }

    /**
     * Formats the current connected-device triplets with stringArrayToString, or returns "" when
     * the array is null.
     */
    private String testConnectedBleDevicesCb() {
        JavaReturnStringArray result = (JavaReturnStringArray) getConnectedBleDevicesCb();

        if (result.connectedDevices != null) {
            String[] connectedDevices = result.connectedDevices;
            return stringArrayToString(connectedDevices);
        } else {
            return "";
        }
    }


    /**
     * Always returns true; after a short sleep on a new thread it reports a successful connect to
     * the wrapper without any BLE activity.
     */
    public boolean delayDummyConnect(final String address) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {Thread.sleep(1);}
                catch (InterruptedException e) {}
                String.format(Locale.getDefault(),
                        "XXX connectCb:delayDummyConnect: Call mNGBLEWrapper.connectCompleted. "
                                + "address: %s, true", address);
                mNGBLEWrapper.connectCompleted(address, true);
            }
        }).start();
        return true;
    }

    /**
     * Always returns true; after a short sleep on a new thread it reports a successful disconnect
     * for address to the wrapper.
     */
    public boolean delayDummyDisconnectCompleted(final String address) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {Thread.sleep(1);}
                catch (InterruptedException e) {}
                String.format(Locale.getDefault(),
                        "XXX disconnectCb:delayDummyDisconnectCompleted: Call mNGBLEWrapper.disconnectCompleted. "
                                + "address: %s, true", address);
                mNGBLEWrapper.disconnectCompleted(address, true);
            }
        }).start();
        return true;
    }

    /**
     * Starts a thread that only sleeps for one second and reports nothing; always returns true.
     */
    public boolean delayDummyCancelConnect(final String address) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {Thread.sleep(1000);}
                catch (InterruptedException e) {}
            }
        }).start();
        return true;
    }

    /**
     * On a new thread, after about 1.5 seconds it reports the send as completed, using the low 32
     * bits of notifyTarget. About 2 seconds later it passes a fixed response to dataReceived under
     * address.
     */
    public boolean delayDummySendCompleted(final String address, final byte[] data,
                                           final Integer size, final Long notifyTarget) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {Thread.sleep(1000);}
                catch (InterruptedException e) {}
                String.format(Locale.getDefault(),
                        "XXX sendCb:delayDummySendCompleted: Call mNGBLEWrapper.sendCompleted. "
                                + "wbLocalDataPointer: 0x%s, true", Long.toHexString(notifyTarget.intValue() & TOP_MASK_FOR_LONG ));
                // Wait just a moment for effect
                try {Thread.sleep(500);} catch (InterruptedException e) {}
                // The mask keeps the low 32 bits, e.g. 0x1000000FF is reported as 0xFF.
                mNGBLEWrapper.sendCompleted(notifyTarget.longValue() & TOP_MASK_FOR_LONG, true);

                try {Thread.sleep(2000);} catch (InterruptedException e) {}

                // Craft simulated return...
                String wbResponse = "500270";
                // The fixed hex text is turned into bytes by FrameCodec and forwarded unchanged.
                byte[] buf = com.selrozo.movescount.suuntoconnectivity.ng_ble.FrameCodec.fromHexString(wbResponse);
                mNGBLEWrapper.dataReceived(address, buf, buf.length);



            }
        }).start();
        return true;
    }

    /**
     * Starts a thread that only sleeps for one second and reports nothing; always returns true.
     */
    public boolean delayDummyCancelSendCompleted(final Long notifyTarget) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {Thread.sleep(1000);}
                catch (InterruptedException e) {}
            }
        }).start();
        return true;
    }

}
