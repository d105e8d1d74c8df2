/*
 * Bridges USB HID devices on Android to native code: it opens them by vendor and product id, feeds
 * a per-device byte buffer from a background reader thread, and sends bulk writes. setContext must
 * run before the constructor, which registers one broadcast receiver for permission results and
 * for attach and detach events. openDevice asks for permission and then sleeps for up to 30
 * seconds until that receiver interrupts it. In between, the receiver runs openDeviceImpl, which
 * stores the connection, device, endpoints and buffer in maps under the next handle number. A
 * handle is handed out only if those maps were filled, so 0 means failure; closeDevice empties the
 * maps, which ends the reader thread.
 */
package com.selrozo.komposti;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.selrozo.common.Logger;
import com.selrozo.common.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Native interface for USB HID devices.
 */
public class UsbHidHost_Android_18 {

    static final String TAG = "UsbHidHost_Android_18";

    // time-out for writing to USB device
    static final int TIMEOUT = 500;

    /**
     * Stays null until setContext runs, and every device lookup goes through it.
     */
    private static UsbManager usbManager;

    protected static Context context = null;

    // TODO make it thread-safe?
    private static int s_nextHandle = 1;

    /**
     * Each of these maps is keyed by the handle that openDevice returns, and they are filled and
     * emptied together. A handle's presence in connectedDevices is what keeps its reader thread
     * looping.
     */
    private Map<Integer, UsbDeviceConnection> connectedDevices = new HashMap<Integer, UsbDeviceConnection>();
    private Map<Integer, UsbDevice> devices = new HashMap<Integer, UsbDevice>();
    private Map<Integer, UsbEndpoint> readEndpoints = new HashMap<Integer, UsbEndpoint>();
    private Map<Integer, UsbEndpoint> writeEndpoints = new HashMap<Integer, UsbEndpoint>();
    private Map<Integer, ByteArrayOutputStream> dataFromDevice = new HashMap<Integer, ByteArrayOutputStream>();
    private Map<Integer, Thread> receiverThreads = new HashMap<Integer, Thread>();

    public static void setContext(Context context) {
        UsbHidHost_Android_18.context = context;

        usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        Logger.d(TAG, "UsbManager initialized to: " + usbManager);
    }

    /**
     * Fires a broadcast with the custom "permission" action, which mUsbReceiver is registered to
     * catch.
     */
    private PendingIntent mPermissionIntent;
    /**
     * The caller blocked inside openDevice, which the receiver interrupts once a permission answer
     * arrives; it is null when no open is pending.
     */
    private Thread notifyThread;
    /**
     * Holds only the reader started most recently; the per-handle threads are tracked in
     * receiverThreads.
     */
    private Thread receiverThread;  // is this thread global to the application?
    /**
     * Runs on the context's main thread. Its synchronized (this) block locks this receiver object,
     * the same monitor openDevice takes, so notifyThread is set before any answer can be handled.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Logger.i(TAG, "onReceive() called. action: " + action);

            // Connects the device only when permission was granted and the manager confirms it.
            // The waiting thread is woken on denial too, and openDevice then reads the real state
            // itself.
            if ("permission".equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null && usbManager.hasPermission(device)) {
                            // call method to set up device communication
                            openDeviceImpl(device);
                        }
                    }
                    else {
                        Logger.d(TAG, "permission denied for device " + device);
                    }

                    Logger.d(TAG, "Notifying the openDevice thread: " + notifyThread);
                    if (notifyThread != null) {
                        notifyThread.interrupt();
                    }
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                // A device class of 0 means the class is declared per interface, so the first
                // interface's class is used instead.
                int clazz = device.getDeviceClass();
                boolean hasDeviceClass = (clazz!=0);
                if (!hasDeviceClass) {
                    clazz = device.getInterface(0).getInterfaceClass();
                }
                Logger.d(TAG, "Usb device attached. name: " + device.getDeviceName() + ", class: "+clazz);

                // Only HID devices are passed on to native code; other attached devices are only
                // logged.
                if (clazz == UsbConstants.USB_CLASS_HID) {
                    deviceFound();
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                int clazz = device.getDeviceClass();
                boolean hasDeviceClass = (clazz!=0);
                if (!hasDeviceClass) {
                    clazz = device.getInterface(0).getInterfaceClass();
                }
                Logger.d(TAG, "Usb device detached. name:" + device.getDeviceName() + ", class: "+clazz);
                // Mirrors the attach branch, so native code hears of HID removals only.
                if (clazz == UsbConstants.USB_CLASS_HID) {
                    deviceLost();
                }
            }
        }
    };

    /**
     * Held around requestWait so that only one reader thread at a time blocks there. The 200 ms
     * tryLock limit lets each reader return often enough to recheck whether its handle is still
     * open.
     */
    private ReentrantLock requestQueueLock = new ReentrantLock();

    /**
     * Throws NullPointerException if setContext has not been called first.
     */
    public UsbHidHost_Android_18() {
        Logger.d(TAG, "UsbHidHost_Android_18() called.");
        setupUsbReceiver();
    }

    void setupUsbReceiver() {

        if (context == null) {
            throw new NullPointerException("context == null in  setupUsbReceiver()");
        }

        try {
            // The same action string is used for the PendingIntent and the filter, so permission
            // results come back to this object's receiver.
            mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("permission"), 0);
            IntentFilter filter = new IntentFilter("permission");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            context.registerReceiver(mUsbReceiver, filter);
        }
        catch (RuntimeException e) {
            Logger.e(TAG, "Exception in setupUsbReceiver: " + e);
            throw e;
        }
    }

    /**
     * Returns the ids of all attached USB devices, not only HID devices, as flat pairs: [vendor0,
     * product0, vendor1, product1, ...].
     */
    public int[] getAvailablePorts() {

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        // Two slots per device, so three attached devices give an array of six ints.
        int[] indentifiers = new int[deviceList.values().size() * 2];

        int index = 0;
        for (UsbDevice device : deviceList.values()) {

            StringBuffer sb = new StringBuffer();
            sb.append(device.getDeviceName())
                    .append(": vendor-id=")
                    .append(device.getVendorId())
                    .append(", product-id=")
                    .append(device.getProductId());

            indentifiers[index++] = device.getVendorId();
            indentifiers[index++] = device.getProductId();
        }

        return indentifiers;
    }

    /**
     * Opens a new connection to given device. Device is identified by the vendorId and productId.
     * Returns Non-zero handle to the opened connection.
     * @return handle to opened connection. Is non-zero if opened ok, and zero if could not open connection.
     */
    public int openDevice(int vendorId, int productId) {

        // The connectedDevices monitor is held for the whole wait of up to 30 s. closeDevice and
        // other openDevice calls wait until it is released.
        synchronized (connectedDevices) {

            UsbDevice usbDevice = null;

            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> it = deviceList.values().iterator();
            while (it.hasNext()) {
                UsbDevice dev = it.next();
                // Takes the first device that matches both ids; if several identical devices are
                // attached, the one picked depends on the map's iteration order.
                if (dev.getProductId() == productId && dev.getVendorId() == vendorId) {
                    usbDevice = dev;
                    break;
                }
            }

            if (usbDevice == null) {
                return 0;
            }
            else {

                // mPermissionIntent is a broadcast-typed PendingIntent so when it is fired,
                // it sends a broadcast.
                synchronized (mUsbReceiver) {

                    notifyThread = Thread.currentThread(); // remember the current thread

                    // it is non-blocking and later the mUsbReceiver.onReceive() is called with the result
                    usbManager.requestPermission(usbDevice, mPermissionIntent);
                }

                // Stays false if the full 30 s pass with no interrupt from the receiver.
                boolean permitted = false;
                try {
                    long UI_SLEEP_TIME = 30*1000; // 30 sec
                    Thread.sleep(UI_SLEEP_TIME); // throws an InterruptedException if interrupted early

                    Logger.e(TAG, "Timeout when asking USB permission");
                } catch (InterruptedException e) {
                    // Thread is interrupted when we get a notification from mUsbReceiver; the actual
                    // permission state is taken from the UsbManager rather than from the notification.
                    permitted = usbManager.hasPermission(usbDevice);
                    Logger.d(TAG, "Notification received from mUsbReceiver, permitted: " + permitted);
                }
                finally {
                    notifyThread = null;
                }

                // openDeviceImpl stores its objects under the current s_nextHandle without
                // advancing it, so a key present there means setup succeeded. For example, the
                // first success stores key 1, this returns 1, and the counter moves to 2.
                if (!permitted || !connectedDevices.containsKey(s_nextHandle)) {
                    return 0;
                }

                int handle = s_nextHandle++;

                return handle;
            }
        }
    }

    /**
     * Called from the receiver after permission is granted, and it may return early. If it does,
     * nothing is stored under the handle, which makes openDevice return 0.
     */
    void openDeviceImpl(UsbDevice usbDevice) {
        UsbDeviceConnection connection = usbManager.openDevice(usbDevice);

        if (connection == null) {
            Logger.e(TAG, "Could not create USB connection to device: " + usbDevice);
        }
        else {
            // This uses the counter as it stands; openDevice advances it only after confirming
            // success.
            int handle = s_nextHandle;
            Logger.d(TAG, "openDeviceImpl() handle: " + handle);

            int interfaceCount = usbDevice.getInterfaceCount();
            for (int interfaceIndex = 0; interfaceIndex<interfaceCount; interfaceIndex++) {
                Logger.d(TAG, "Interface: " + usbDevice.getInterface(interfaceIndex));
            }

            if (interfaceCount <= 0) {
                Logger.e(TAG, "No interfaces in USB device: " + usbDevice);
            }
            else {
                // Only interface 0 is used, and closeDevice releases that same interface.
                UsbInterface iface = usbDevice.getInterface(0);

                // Expecting that the first interface is the one we want to use.
                // First endpoint is for reading, second one for writing.
                UsbEndpoint endPointRead = null;
                UsbEndpoint endPointWrite = null;
                try {
                    // Fewer than two endpoints makes getEndpoint throw, which aborts the setup. An
                    // endpoint 1 that exists but is not OUT leaves endPointWrite null, and write
                    // then returns -2 for this handle.
                    if (iface.getEndpoint(1).getDirection() == UsbConstants.USB_DIR_OUT) {
                        endPointWrite = iface.getEndpoint(1);

                        Logger.d(TAG, "endPointWrite.type: " + endPointWrite.getType()+", direction="+endPointWrite.getDirection());
                        Logger.d(TAG, "endPointWrite: " + endPointWrite);
                    }
                }
                catch (Exception e) {
                    Logger.e(TAG, "Device have no endPointWrite", e);
                    return;
                }


                try {
                    // Endpoint 0 is kept for reading only if its direction is IN; otherwise
                    // endPointRead stays null.
                    if (UsbConstants.USB_DIR_IN == iface.getEndpoint(0).getDirection()) {
                        endPointRead = iface.getEndpoint(0);

                        Logger.d(TAG, "endPointRead.type: " + endPointRead.getType()+", direction="+endPointRead.getDirection());
                        Logger.d(TAG, "endPointRead: " + endPointRead);
                    }
                }
                catch (Exception e) {
                    Logger.e(TAG, "Device have no endPointRead", e);
                    return;
                }

                final boolean forceClaim = true;
                // With force set to true, Android detaches any kernel driver bound to the
                // interface so this app can use it.
                connection.claimInterface(iface, forceClaim);

                Logger.d(TAG, "storing USB objects to maps");
                connectedDevices.put(handle, connection);
                devices.put(handle, usbDevice);
                readEndpoints.put(handle, endPointRead);
                writeEndpoints.put(handle, endPointWrite);
                dataFromDevice.put(handle, new ByteArrayOutputStream());

                // copy object reference for the endPointRead value to be captured by the below mentioned anonymous inner class
                final UsbEndpoint readEndpoint = endPointRead;

                // Reader loop: it keeps one 64-byte IN request queued, waits for it to complete,
                // and appends the received bytes to this handle's buffer for read to take.
                receiverThread = new Thread() {
                    public void run() {
                        final UsbRequest inRequest = new UsbRequest();
                        int inSize = 64;

                        // The connection is read once at start; the loop afterwards only checks
                        // whether the handle is still a key in the map.
                        final UsbDeviceConnection deviceConnection = connectedDevices.get(handle);
                        inRequest.initialize(deviceConnection, readEndpoint);
                        Logger.d(TAG, "inRequest.queue() 1st");
                        ByteBuffer inBuf = ByteBuffer.allocate(inSize);
                        boolean status = inRequest.queue(inBuf, inSize);

                        UsbRequest response;
                        // Ends once closeDevice removes the handle, after which the request is
                        // closed.
                        while (connectedDevices.containsKey(handle)) {
                            if (status) {

                                response = null;

                                try {
                                    // If the lock is not free within 200 ms, or the wait is
                                    // interrupted, response stays null and the loop simply checks
                                    // the handle again.
                                    if (requestQueueLock.tryLock(200, TimeUnit.MILLISECONDS)) {
                                        response = deviceConnection.requestWait();
                                        requestQueueLock.unlock();
                                    }
                                }
                                catch (InterruptedException e) {
                                    // seems that this branch is run when we close the usb device connection
                                }

                                // Only completion of this thread's own request is handled; any
                                // other response is ignored.
                                if (response == inRequest) {
                                    synchronized (dataFromDevice) {
                                        ByteArrayOutputStream output = dataFromDevice.get(handle);

                                        if (output == null) {
                                            Logger.e(TAG, "ERROR: No dataFromDevice for handle: " + handle);
                                            continue;
                                        }
                                        else {
                                            final byte[] buffer = inBuf.array();
                                            // The buffer's position is taken as the count of bytes
                                            // received, so only that prefix of the 64-byte array
                                            // is copied.
                                            int length = inBuf.position();
                                            Logger.d(TAG, "received data from usb. length = " + length + ", data: " + Utils.bytesToHex(buffer));
                                            output.write(buffer, 0, length);
                                        }
                                    }

                                    // A fresh buffer starts at position 0 for the next request,
                                    // and the request is queued again only after a completed read.
                                    inBuf = ByteBuffer.allocate(inSize);
                                    status = inRequest.queue(inBuf, inSize);
                                }
                            }
                            else {
                                // After a failed queue it waits 100 ms and retries with a new
                                // buffer for as long as the handle stays open.
                                Logger.e(TAG, "failed to queue USB request");

                                try {
                                    int TIME_OUT = 100;
                                    Thread.sleep(TIME_OUT);
                                } catch (InterruptedException e) {}

                                inBuf = ByteBuffer.allocate(inSize);
                                status = inRequest.queue(inBuf, inSize);
                            }
                        }
                        inRequest.close();
                    }
                };

                receiverThreads.put(handle, receiverThread);
                receiverThread.start();
            }
        }
    }

    /**
     * Removing the map entries first ends the reader loop. The interrupt then breaks any sleep or
     * lock wait, and finally interface 0 is released and the connection closed. An unknown handle
     * just leaves nothing to release or close.
     */
    public void closeDevice(int handle) {
        synchronized (connectedDevices) {
            UsbDevice usbDevice = devices.remove(handle);
            UsbDeviceConnection connection = connectedDevices.remove(handle);
            readEndpoints.remove(handle);
            writeEndpoints.remove(handle);
            synchronized (dataFromDevice) {
                dataFromDevice.remove(handle);
            }

            Thread thread = receiverThreads.remove(handle);
            if (thread != null) {
                thread.interrupt();
            }

            if (connection != null && usbDevice != null) {
                connection.releaseInterface(usbDevice.getInterface(0));
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * For a device with vendor id 1234 this returns "VID: #1234"; an unknown handle gives null.
     */
    public String getVendorName(int handle) {
        Logger.d(TAG, "getVendorName() called.");
        UsbDevice dev = devices.get(handle);
        return dev == null ? null : "VID: #" + dev.getVendorId();
    }

    public String getProductName(int handle) {
        Logger.d(TAG, "getProductName() called.");
        UsbDevice dev = devices.get(handle);
        // A known handle gives an empty string and an unknown one gives null; getSerialNumber
        // below follows the same rule.
        return dev == null ? null : "";
    }

    public String getSerialNumber(int handle) {
        Logger.d(TAG, "getSerialNumber() called.");
        UsbDevice dev = devices.get(handle);
        return dev == null ? null : "";
    }

    /**
     * Writes to USB device specified by handle.
     * @return number of bytes written, or negative number if write failed.
     */
    public int write(int handle, byte[] data) {

        // Assumes data is non-null, since it is logged and its length is passed to the transfer.
        Logger.d(TAG, "write() called. data: " + Utils.bytesToHex(data));

        int count;
        UsbDeviceConnection connection = connectedDevices.get(handle);

        // -1 means the handle is not open, and -2 means it has no OUT endpoint.
        if (connection == null) {
            count = -1;
            Logger.e(TAG, "no open UsbDeviceConnection with handle="+handle);
        }
        else {
            UsbDevice device = devices.get(handle);
            UsbInterface iface = device.getInterface(0);

            UsbEndpoint endpoint = writeEndpoints.get(handle);
            if (endpoint == null) {
                count = -2;
                Logger.e(TAG, "no open endPointWrite with handle="+handle);
            }
            else {
                // Blocks for at most TIMEOUT ms and returns the bytes sent or a negative number
                // from Android.
                count = connection.bulkTransfer(endpoint, data, data.length, TIMEOUT);
            }
        }

        return count;
    }

    /**
     * Reads at most length bytes received from the USB device.
     *
     * @param handle USB device's handle
     * @param length byte count of data to be read from the buffer
     *
     * @return null if there is no buffer for the handle, otherwise the read bytes (empty if no data)
     */
    public byte[] read(int handle, int length) {

        // The map lookup happens outside the lock, and the lock is then taken so the reader thread
        // cannot append while the buffer is being split.
        ByteArrayOutputStream buffer = dataFromDevice.get(handle);

        byte[] bytes1 = null;

        if (buffer == null) {
            Logger.e(TAG, "no ByteArrayOutputStream with handle="+handle);
        }
        else {
            synchronized (dataFromDevice) {

            bytes1 = buffer.toByteArray();

            // When nothing has arrived yet, an empty array is returned and the buffer is left
            // untouched.
            if (bytes1.length > 0) {
                buffer.reset();

                int overflow = bytes1.length - length;

                // Example: 100 buffered bytes and length 64 give overflow 36. Bytes 64–99 go back
                // into the emptied buffer and bytes 0–63 are returned. A length at or above the
                // buffered count returns everything and leaves the buffer empty.
                if (overflow > 0) {
                    // put the overflow back to the buffer top
                    buffer.write(bytes1, length, overflow);

                    // copy the first part (maxPackSize) back to the bytes1
                    ByteArrayOutputStream buffer2 = new ByteArrayOutputStream(length);
                    buffer2.write(bytes1, 0, length);
                    bytes1 = buffer2.toByteArray();
                }
            }
            }
        }

        return bytes1;
    }

    /**
     * Called by the receiver when a HID-class device is attached; its body is native.
     */
    public native void deviceFound();
    /**
     * Called by the receiver when a HID-class device is detached; its body is native.
     */
    public native void deviceLost();
}
