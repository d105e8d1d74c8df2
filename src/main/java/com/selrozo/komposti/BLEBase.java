/*
 * Keeps a Bluetooth manager and adapter for each instance, built lazily when first asked for and
 * rebuilt or dropped when the system broadcasts that Bluetooth is on or off. Subclasses learn of
 * each change through OnBluetoothEnabled and OnBluetoothDisabled. Descriptor writes,
 * characteristic writes and characteristic reads enter three static queues guarded by queueLock. A
 * request is sent as it is queued only when nothing that outranks it is pending. After each
 * completion, the finished head must be removed and then sendNextReadOrWrite called. setContext
 * must run before any instance is constructed.
 */
package com.selrozo.komposti;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import com.selrozo.common.Logger;
import com.selrozo.common.Utils;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base for the BLE roles. It tracks the adapter across Bluetooth on/off broadcasts and sends GATT
 * requests one after another through static queues that all instances share. Each queued request
 * keeps the gatt of its own connection.
 */
@SuppressLint("NewApi")
abstract class BLEBase {
    final static String TAG = "BLEBase";

	// UUID of the NSP service
    public final static String NSP_SERVICE_UUID = "98ae7120-e62e-11e3-badd-0002a5d5c51b";
    
    // UUID for the server characteristic
    public final static String NSP_TO_SERVER_CHARACTERISTIC_UUID = "c6339440-e62e-11e3-a5b3-0002a5d5c51b";

    // UUID for the client characteristic
    public final static String NSP_TO_CLIENT_CHARACTERISTIC_UUID = "d0fd6b80-e62e-11e3-a2e9-0002a5d5c51b";
    

    /**
     * Shared by all instances and read in the constructor; if setContext has not run,
     * registerReceiver is called on null and throws NullPointerException.
     */
    protected static Context context = null;
    
    /**
     * Parsed once when the class loads; UUID.fromString throws IllegalArgumentException on a
     * malformed string, which would make class initialization fail.
     */
    protected static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    
    /**
     * Status codes are plain ints: BLE_OK is 0 and each failure has its own positive value, 1
     * through 18 plus 99.
     */
    public final static int BLE_ERR_CENTRAL_MANAGER_STATE = 1;
    public final static int BLE_ERR_PERIPHERAL_MANAGER_STATE = 2;
    public final static int BLE_ERR_PERIPHERAL_NOT_FOUND = 3;
    public final static int BLE_ERR_CENTRAL_NOT_FOUND = 4;
    public final static int BLE_ERR_CONNECT_PERIPHERAL_FAILED = 5;
    public final static int BLE_ERR_PERIPHERAL_DISCONNECTED = 6;
    public final static int BLE_ERR_PERIPHERAL_NOT_CONNECTED = 7;

    public final static int BLE_ERR_SERVICE_NOT_FOUND = 8;
    public final static int BLE_ERR_CHARACTERISTIC_NOT_FOUND = 9;
    public final static int BLE_ERR_DATA_NOT_READABLE = 10;
    public final static int BLE_ERR_DATA_NOT_WRITEABLE = 11;
    public final static int BLE_ERR_DATA_NOT_NOTIFY = 12;
    public final static int BLE_ERR_READ_DATA_ERROR = 13;
    public final static int BLE_ERR_WRITE_DATA_ERROR = 14;
    public final static int BLE_ERR_NOTIFY_ERROR = 15;
    public final static int BLE_ERR_TIMEOUT = 16;
    public final static int BLE_ERR_CENTRAL_DECLINED = 17;
    public final static int BLE_ERR_UNEXPECTED_DISCONNECT = 18;
    public final static int BLE_ERR_UNKNOWN_ERROR = 99;

    // result OK
    public final static int BLE_OK = 0;
    
    // items to be used at query queue
    protected static Object queueLock = new Object();
    /**
     * A request stays at the head of its queue while it is in flight, so a size of 1 right after
     * add means nothing of that kind was pending. queueLock makes each size check across the three
     * queues and the send that follows happen as one step.
     */
    protected static Queue<Pair<BluetoothGatt, BluetoothGattDescriptor>> writeDescriptorQueue = new ConcurrentLinkedQueue<Pair<BluetoothGatt, BluetoothGattDescriptor>>();
    protected static Queue<Pair<BluetoothGatt, BluetoothGattCharacteristic>> readCharacteristicQueue = new ConcurrentLinkedQueue<Pair<BluetoothGatt, BluetoothGattCharacteristic>>();
    protected static Queue<BLECharacteristicWriteEntry> writeCharacteristicQueue = new ConcurrentLinkedQueue<BLECharacteristicWriteEntry>();
    
    /**
     * Field initializers run before this body, so the receiver and _bluetoothLock already exist
     * when the receiver is registered.
     */
    protected BLEBase() {
    	IntentFilter bluetoothStatusIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothStatusChangeReceiver, bluetoothStatusIntentFilter);
    }
    
    protected abstract void OnBluetoothDisabled();

    protected abstract void OnBluetoothEnabled();
    
    private final BroadcastReceiver bluetoothStatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "bluetoothStatusChangeReceiver.onReceive() called. intent: " + intent.getAction());
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// The subclass callbacks run while _bluetoothLock is held; Java monitors are
				// reentrant, so they may call the getters on the same thread without blocking.
				synchronized (_bluetoothLock) {
					// Only the STATE_OFF and STATE_ON end states act; the turning-on, turning-off
					// and -1 missing-extra cases do nothing.
					final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
					if (state == BluetoothAdapter.STATE_OFF) {
						Logger.d(TAG, "clearing bluetoothManager");
						// With both cleared, isBluetoothEnabled returns false and the next getter
						// call re-runs initBluetooth.
						bluetoothAdapter = null;
						bluetoothManager = null;
						OnBluetoothDisabled();
					} else if (state == BluetoothAdapter.STATE_ON) {
						// Re-initialized before OnBluetoothEnabled so the subclass sees the new
						// adapter.
						initBluetooth();
						OnBluetoothEnabled();
					}
				}
			}
		}
	};
    
    /**
     * Guards both fields in the getters and the receiver; isBluetoothEnabled reads without it.
     */
    private Object _bluetoothLock = new Object();
    
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    
    /**
     * Does not initialize: returns false until a getter or a STATE_ON broadcast has run
     * initBluetooth and obtained an adapter.
     */
    protected boolean isBluetoothEnabled() {
    	return bluetoothAdapter != null;
    }
    
    /**
     * May still return null when the system provides no Bluetooth service.
     */
    protected BluetoothManager getBluetoothManager() {
		synchronized (_bluetoothLock) {
			if (bluetoothManager == null) {
				initBluetooth();
			}
			return bluetoothManager;
		}
    }
    
    /**
     * A null adapter triggers initBluetooth on every call, so on a device with no adapter each
     * call queries the system service again and returns null.
     */
    protected BluetoothAdapter getBluetoothAdapter() {
    	synchronized (_bluetoothLock) {
			if (bluetoothAdapter == null) {
				initBluetooth();
			}
			return bluetoothAdapter;
		}
    }

    /**
     * Callers hold _bluetoothLock; the adapter is reset together with the manager, so a null
     * manager leaves no old adapter behind.
     */
    @SuppressLint("NewApi")
	private void initBluetooth() {
    	Logger.d(TAG, "initBluetooth() called.");
    	bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			bluetoothAdapter = bluetoothManager.getAdapter();
		} else {
			bluetoothAdapter = null;
		}
		Logger.i(TAG, "initBluetooth() resulted bluetoothManager: " + bluetoothManager + " and bluetoothAdapter: " + bluetoothAdapter);
    }
    
    public static void setContext(Context ctx) {
    	BLEBase.context = ctx;
    }
    
    /* gatt write and read.
     * Queries are queued; only the first one is sent right away, and sendNextReadOrWrite()
     * feeds the next queued query to gatt.writeCharacteristic()/readCharacteristic()/writeDescriptor()
     */
    
    protected static void writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
    	// Descriptor writes outrank the other two kinds: this sends when it is the only queued
    	// descriptor write, without checking the read or characteristic-write queues.
    	synchronized (queueLock) {	// lock big queue
    		Logger.d(TAG, "writeDescriptor() called");
    		writeDescriptorQueue.add(Pair.create(gatt, descriptor));
    		Logger.v(TAG, "writeDescriptorQueue.size()=%d readCharacteristicQueue.size()=%d writeCharacteristicQueue.size()=%d",
    				writeDescriptorQueue.size(), readCharacteristicQueue.size(), writeCharacteristicQueue.size());
    		if ( writeDescriptorQueue.size() == 1) {
    			Logger.v(TAG, "gatt.writeDescriptor() ok = " + gatt.writeDescriptor(descriptor));
    		}
    	}
    }
    
    protected static void readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    	// Sent at once only when no writes of either kind are queued and this read is the only
    	// entry; otherwise it waits for sendNextReadOrWrite, which serves reads last.
    	synchronized (queueLock) {
    		Logger.d(TAG, "readCharacteristic() called");
    		readCharacteristicQueue.add(Pair.create(gatt, characteristic));
    		Logger.v(TAG, "writeDescriptorQueue.size()=%d readCharacteristicQueue.size()=%d writeCharacteristicQueue.size()=%d",
    				writeDescriptorQueue.size(), readCharacteristicQueue.size(), writeCharacteristicQueue.size());
    		if ( writeDescriptorQueue.size() == 0 && writeCharacteristicQueue.size() == 0
    		     && readCharacteristicQueue.size() == 1) {
    			Logger.v(TAG, "gatt.readCharacteristic() ok=" + gatt.readCharacteristic(characteristic));
    		}
    	}
    }

	/**
	 * Logs only when trace logging is on; callers that already hold queueLock re-enter it without
	 * blocking.
	 */
	static void PrintCharQueue(Queue<BLECharacteristicWriteEntry> q) {
		// lock
		if (Logger.isTRACE()) {
			synchronized (queueLock) {	// lock big queue
				Logger.d(TAG, "queue content:");
				int i = 0;
				for (BLECharacteristicWriteEntry chr: q) {
					Logger.v(TAG, "#%d charId: %s value: %s", i++, chr.charId, Utils.bytesToHex(chr.valueToWrite));
				}
			}
		}
	}
    
    protected static void writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
    	synchronized (queueLock) {	// lock big queue
    		Logger.v(TAG, "writeCharacteristic() called. gatt: " + gatt);
    		
    		// The entry keeps the UUIDs and its own value rather than the characteristic object,
    		// whose single value later setValue calls would overwrite; sendNextReadOrWrite looks
    		// the characteristic up again by these UUIDs.
    		writeCharacteristicQueue.add(new BLECharacteristicWriteEntry( gatt, characteristic.getService().getUuid(), characteristic.getUuid(), value));

    		PrintCharQueue(writeCharacteristicQueue);

    		Logger.v(TAG, "writeDescriptorQueue.size()=%d readCharacteristicQueue.size()=%d writeCharacteristicQueue.size()=%d",
    				writeDescriptorQueue.size(), readCharacteristicQueue.size(), writeCharacteristicQueue.size());

    		if ( writeDescriptorQueue.size() == 0 && readCharacteristicQueue.size() == 0
  		     	 && writeCharacteristicQueue.size() == 1) {
    			// The value is put on the caller's characteristic only when it is sent now; queued
    			// writes get theirs at send time.
    			characteristic.setValue(value);
    			int i = 0;
    			boolean written = false;
    			// Up to five back-to-back attempts, stopping at the first true: false, false, true
    			// makes three calls. The entry stays queued whatever the result.
    			while(i < 5 && written == false) {
    				written = gatt.writeCharacteristic(characteristic);
    				Logger.v(TAG, "gatt.writeCharacteristic() ok=" + written + " data: "+Utils.bytesToHex(characteristic.getValue()));
    				if (!written) {
    					Logger.e(TAG, "Error writing to gatt.writeCharacteristic(): " + gatt);
    				}
    				i++;
    			}
    		}
    	}
    }
    
    /**
     * With all three queues empty nothing is sent, so the chain stops until the next enqueue finds
     * its queue size at 1 and sends directly.
     */
    protected static void sendNextReadOrWrite(BluetoothGatt gatt) {
    	synchronized (queueLock) {
    		Logger.v(TAG, "sendNextReadOrWrite() called. gatt: %s writeDescriptorQueue.size()=%d readCharacteristicQueue.size()=%d writeCharacteristicQueue.size()=%d",
    				gatt, writeDescriptorQueue.size(), readCharacteristicQueue.size(), writeCharacteristicQueue.size());
    		
    		// if there is more to write, do it!
    		PrintCharQueue(writeCharacteristicQueue);
    		
    		// Priority is descriptors, then characteristic writes, then reads. element() only
    		// peeks, so the finished head must be removed before this is called, or the same
    		// request is sent again. Each request goes out through the gatt it was queued with, not
    		// the given one, which is the connection that just completed.
    		if ( writeDescriptorQueue.size() > 0 ) {
    			gatt = writeDescriptorQueue.element().first;
    			Logger.v(TAG, "gatt.writeDescriptor() ok=" + gatt.writeDescriptor(writeDescriptorQueue.element().second));
    		} else if ( writeCharacteristicQueue.size() > 0 ) {
    			BLECharacteristicWriteEntry writeEntry = writeCharacteristicQueue.element();
    			gatt = writeEntry.gatt;
    			// The characteristic is resolved by UUID on the entry's gatt, not on the object
    			// that was queued.
    			BluetoothGattCharacteristic gatchr = gatt.getService(writeEntry.svcId).getCharacteristic(writeEntry.charId);
    			// Same five-attempt loop as writeCharacteristic, applied to the bytes stored in
    			// the entry.
    			gatchr.setValue(writeEntry.valueToWrite);
    			int i = 0;
    			boolean written = false;
    			while(i < 5 && written == false) {
    				written = gatt.writeCharacteristic(gatchr);
    				Logger.v(TAG, "gatt.writeCharacteristic() ok=" + written + " data: "+Utils.bytesToHex(gatchr.getValue()));
    				if (!written) {
    					Logger.e(TAG, "Error writing to gatt.writeCharacteristic(): " + gatt);
    				}
    				i++;
    			}
    		} else if ( readCharacteristicQueue.size() > 0 ) {
    			gatt = readCharacteristicQueue.element().first;
    			Logger.d(TAG, "gatt.readCharacteristic() ok=" + gatt.readCharacteristic(readCharacteristicQueue.element().second));
    		}
    	}
    }

    /**
     * One queued characteristic write: the connection, the service and characteristic UUIDs used
     * to find the characteristic, and the bytes to write, kept as the array passed in.
     */
    public static class BLECharacteristicWriteEntry {
    	public BluetoothGatt gatt;
    	public UUID svcId;
    	public UUID charId;
    	public byte[] valueToWrite;
		public BLECharacteristicWriteEntry( BluetoothGatt gatt, UUID svcId, UUID charId, byte[] value) {
			this.gatt = gatt;
			this.svcId = svcId;
			this.charId = charId;
			this.valueToWrite = value;
		}
    }
    
}
