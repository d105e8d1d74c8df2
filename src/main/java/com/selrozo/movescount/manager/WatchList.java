/*
 * Keeps the list of known watches, stored as a JSON array string in the settings store and loaded
 * from it on construction. Add and update refuse a second watch marked current. Adding, updating
 * and removing write the whole list back to storage, and removal also asks the pairing manager to
 * drop the Bluetooth bond. During construction, and whenever pruneUnpairedWatches is called,
 * watches the adapter reports as not bonded are removed, and the survivors are recorded in the
 * device info store. List-change notices are posted to the main looper.
 */
package com.selrozo.movescount.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selrozo.movescount.manager.connect.WatchState;
import com.selrozo.movescount.manager.deviceid.DeviceCapabilityFactory;
import com.selrozo.movescount.manager.deviceid.DeviceGeneration;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.model.device.Device;
import com.selrozo.movescount.storage.DeviceStore;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.suuntoconnectivity.DeviceInfo;
import com.selrozo.movescount.suuntoconnectivity.devicestorage.DeviceInfoStore;
import com.selrozo.movescount.suuntoconnectivity.ble.DeviceModel;
import com.selrozo.movescount.util.If;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WatchList implements Iterable<WatchDevice> {

    private final SettingsStore storage;
    /**
     * The synchronized wrapper locks on itself, so the synchronized block in
     * notifyWatchListChanged shares one lock with the wrapper's own methods.
     */
    private final List<Object> listeners;
    /**
     * Internal serials of removed watches; addWatch takes a serial back out when that watch is
     * added again.
     */
    private final Set<String> removedAddresses;
    private final DeviceCapabilityFactory capabilityFactory;
    private final DeviceStore preferences;
    private final DeviceInfoStore deviceInfoStore;
    public final BluetoothPairingManager pairingManager;
    /**
     * Kept in insertion order. updateWatch replaces entries in place, so positions stay stable.
     */
    public List<WatchDevice> watches;

    public WatchList(SettingsStore storage, BluetoothPairingManager pairingManager, DeviceStore preferences, DeviceCapabilityFactory capabilityFactory, DeviceInfoStore deviceInfoStore) {

        this.storage = storage;
        this.pairingManager = pairingManager;

        listeners = Collections.synchronizedList(new ArrayList<Object>());
        removedAddresses = new HashSet<String>();

        this.preferences = preferences;
        this.capabilityFactory = capabilityFactory;
        this.deviceInfoStore = deviceInfoStore;

        // Loading must come first, because pruning walks the loaded list.
        watches = loadWatchesFromPreferences();

        pruneUnpairedWatches();
    }

    /**
     * Skipped entirely while Bluetooth is off, so neither removal nor the device info pass happens
     * then. A watch is removed only on a definite NOT_PAIRED, never on UNKNOWN.
     */
    public final void pruneUnpairedWatches() {
        // Watches are collected first and removed in a second loop. removeWatch edits watches, and
        // editing the list inside the for-each over it would throw
        // ConcurrentModificationException.
        List<WatchDevice> watchesToBeRemoved = new ArrayList<WatchDevice>();
        if (pairingManager.isBluetoothEnabled()) {
            for (WatchDevice watch : watches) {
                if (pairingManager.getDevicePairingState(watch) == WatchState.PairingState.NOT_PAIRED) {
                    watchesToBeRemoved.add(watch);
                }
            }
            for (WatchDevice watchToRemove : watchesToBeRemoved) {
                removeWatch(watchToRemove);
            }
            // Each remaining watch that has a MAC and a name but no stored entry gets one, with
            // the whiteboard flag taken from the model looked up by name. Existing entries are
            // left untouched.
            for (WatchDevice watchToCheckInDeviceInfoStore : watches) {
                DeviceInfoStore deviceInfoStore = this.deviceInfoStore;
                if ((watchToCheckInDeviceInfoStore.getBleMac() != null) &&
                    (watchToCheckInDeviceInfoStore.getName() != null) &&
                    (deviceInfoStore.getDeviceInfo(watchToCheckInDeviceInfoStore.getBleMac()) == null)) {
                    deviceInfoStore.saveDeviceInfo(
                            new DeviceInfo(
                                    watchToCheckInDeviceInfoStore.getName(),
                                    watchToCheckInDeviceInfoStore.getBleMac(),
                                    DeviceCapabilityFactory.createCapabilityInfo(DeviceModel.fromName(watchToCheckInDeviceInfoStore.name)).isWhiteboard()));
                }
            }
        }
    }

    /**
     * Returns 0 on success. Returns -3 for a duplicate: the watch shares a BLE MAC with a listed
     * watch, or both it and some listed watch are marked current.
     */
    public final int addWatch(WatchDevice watch) {

        // Watches of any generation other than WHITEBOARD are written to the device store first,
        // even if the uniqueness check below then rejects them. The stored name is the
        // modelCodeNames entry for the watch name when one exists, otherwise the name itself.
        if (DeviceCapabilityFactory.createCapabilityInfo(watch.getName()).getGeneration() != DeviceGeneration.WHITEBOARD) {
            preferences.save(new Device(watch.getSerialInternal(), If.isNull(watch.name) || !WatchDevice.modelCodeNames.containsKey(watch.name) ? watch.name : WatchDevice.modelCodeNames.get(watch.name),
                                        watch.getFirmwareVersion()));
        }
        boolean isUnique = true;
        for(WatchDevice device : watches) {
            if((watch.currentDevice && device.currentDevice)) {
                isUnique = false;
                break;
            }
            else if (device.getBleMac().equals(watch.getBleMac())) {
                isUnique = false;
                break;
            }
        }

        if (!isUnique) {
            new StringBuilder("add: !isUnique(watch) watch: ").append(watch.toString());
            return -3;
        }

        // At three or more watches, the first one reported NOT_PAIRED is removed to make room. If
        // every watch is PAIRED or UNKNOWN, nothing is removed and the new watch is still
        // appended.
        if (watches.size() >= 3) {
            new StringBuilder("add: mListOfKnownDevices.size() >= MAX_NO_OF_WATCHES, length: ").append(watches.size())
                    .append(", the new Watch w: ").append(watch.toString());

            for (int i = 0; i < watches.size(); i++) {
                if (pairingManager.getDevicePairingState(watches.get(i)) == WatchState.PairingState.NOT_PAIRED) {
                    removeWatch(watches.get(i));
                    break;
                }
            }
        }

        watches.add(watch);
        // A re-added watch no longer counts as removed.
        removedAddresses.remove(watch.getSerialInternal());

        saveWatchesToPreferences(watches);

        notifyWatchListChanged();

        return 0;
    }

    /**
     * The current-watch getters return an empty string instead of null when there is no current
     * watch or the field is null.
     */
    public final String getCurrentSerialInternal() {
        return getCurrentWatch() != null && getCurrentWatch().getSerialInternal() != null ?
                getCurrentWatch().getSerialInternal() : "";
    }

    public final String getCurrentSerialVisible() {
        return getCurrentWatch() != null && getCurrentWatch().getSerialVisible() != null ?
                getCurrentWatch().getSerialVisible() : "";
    }

    public final String getCurrentName() {
        return getCurrentWatch() != null && getCurrentWatch().getName() != null ?
                getCurrentWatch().getName() : "";
    }

    /**
     * With no current watch, the name is empty, so capability info is built for an empty name.
     */
    public final ISelrozoDeviceCapabilityInfo getCurrentCapabilityInfo() {
        return DeviceCapabilityFactory.createCapabilityInfo(this.getCurrentName());
    }

    /**
     * Matches by BLE MAC, not by identity, so a copy with the same MAC removes the listed entry. A
     * null MAC or no match changes nothing, and every path returns 0. The bond is removed last,
     * after saving and posting the notice, and its result is ignored.
     */
    public final int removeWatch(WatchDevice watchToBeRemoved) {

        if (watchToBeRemoved.getBleMac() == null) {
            return 0;
        }

        WatchDevice searchedWatch = null;
        for (WatchDevice watch : watches) {
            if (watchToBeRemoved.getBleMac().equals(watch.getBleMac())) {
                searchedWatch = watch;
                break;
            }
        }

        if (searchedWatch != null) {
            watches.remove(searchedWatch);
            removedAddresses.add(searchedWatch.getSerialInternal());
            saveWatchesToPreferences(watches);
            notifyWatchListChanged();

            pairingManager.unpairDevice(searchedWatch.getBleMac());
        }

        return 0;
    }

    /**
     * Refuses with -3, changing nothing, when another watch with a different MAC is already
     * current. Otherwise it replaces the entry with the same MAC in place, or hands the watch to
     * addWatch when no entry exists. In that case it returns 0 even if addWatch refused the watch.
     */
    public final int updateWatch(WatchDevice updatedWatch) {

        if (updatedWatch.currentDevice) {

            //Check for uniqueness, there should be only one "Current" device Report error if this is not the case
            final WatchDevice existingCurrentDevice = this.getCurrentWatch();
            if (null != existingCurrentDevice &&
                    //also protect against the invocation of updateWatch twice with the same Watch
                    !existingCurrentDevice.getBleMac().equals(updatedWatch.getBleMac())) {
                List<String> changes = new ArrayList<String>();
                if (existingCurrentDevice.currentDevice != updatedWatch.currentDevice) changes.add("CurrentDevice: " + updatedWatch.currentDevice);
                if (!Objects.equals(existingCurrentDevice.getName(), updatedWatch.getName())) changes.add("Name: " + updatedWatch.getName());
                if (!existingCurrentDevice.getBleMac().equals(updatedWatch.getBleMac())) changes.add("BleMac: " + updatedWatch.getBleMac());
                if (!Objects.equals(existingCurrentDevice.getSerialVisible(), updatedWatch.getSerialVisible())) changes.add("SerialVisible: " + updatedWatch.getSerialVisible());
                if (!Objects.equals(existingCurrentDevice.getSerialInternal(), updatedWatch.getSerialInternal())) changes.add("SerialInternal: " + updatedWatch.getSerialInternal());
                if (!Objects.equals(existingCurrentDevice.getFirmwareVersion(), updatedWatch.getFirmwareVersion())) changes.add("FirmwareVersion: " + updatedWatch.getFirmwareVersion());
                if (existingCurrentDevice.lastSyncTime != updatedWatch.lastSyncTime) changes.add("LastSyncTime: " + updatedWatch.lastSyncTime);
                if (!Objects.equals(existingCurrentDevice.lastSyncResultCode, updatedWatch.lastSyncResultCode)) changes.add("LastSyncCode: " + updatedWatch.lastSyncResultCode);
                if (!Objects.equals(existingCurrentDevice.variant, updatedWatch.variant)) changes.add("Variant: " + updatedWatch.variant);

                new StringBuilder("update: attempt to make a second CurrentDevice: ").append(updatedWatch.getName()).append(" ")
                        .append(updatedWatch.getBleMac()).append(", existing CurrentDevice:").append(existingCurrentDevice.getName())
                        .append(" ").append(existingCurrentDevice.getBleMac()).append(", delta: ").append(changes);

                return -3;
            }

        }

        // Searches from the end of the list. An equal entry returns early without saving, and a
        // changed entry is swapped at the same index and saved. Replacing an entry posts no
        // list-change notice.
        for (int i = watches.size() - 1; i >= 0; i--) {
            WatchDevice watch = watches.get(i);
            if (updatedWatch.getBleMac().equals(watch.getBleMac())) {
                if (watch.equals(updatedWatch)) {
                    return 0;
                } else {
                    watches.remove(i);
                    watches.add(i, updatedWatch);
                    saveWatchesToPreferences(watches);
                    return 0;
                }
            }
        }

        new StringBuilder("update: There was no existing Watch to replace. Adding the watch: ").append(updatedWatch.toString());

        addWatch(updatedWatch);

        return 0;
    }

    /**
     * Exact, case-sensitive MAC match; returns null when no watch matches.
     */
    public final WatchDevice findWatchByAddress(String bleMac) {

        for (WatchDevice watch : watches) {
            if (watch.getBleMac().equals(bleMac)) {
                return watch;
            }
        }

        return null;
    }

    /**
     * Out-of-range indexes, including negative ones, return null instead of throwing.
     */
    public final WatchDevice getWatchAt(int index) {

        WatchDevice watch = null;

        if (index >= 0 && index <= watches.size() - 1) {
            watch = watches.get(index);
        }

        return watch;
    }

    /**
     * If several watches are flagged current, the first in list order wins.
     */
    public final WatchDevice getCurrentWatch() {
        WatchDevice watch = null;

        for (WatchDevice watchDevice : watches) {
            if (watchDevice.currentDevice) {
                watch = watchDevice;
                break;
            }
        }

        return watch;
    }

    /**
     * A new main-looper Handler is created per call, so the listener pass runs later on the main
     * thread, whichever thread changed the list.
     */
    public final void notifyWatchListChanged() {

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public final void run() {

                synchronized (listeners) {

                    for (Object object : listeners) {
                    }
                }
            }
        });
    }

    @Override
    public final String toString() {
        return this.watches.toString();
    }

    /**
     * The iterator reads the live list through getWatchAt, so changes made during iteration shift
     * what it returns instead of throwing, and next past the end returns null. remove deletes the
     * last returned watch through removeWatch, which also unpairs it, then steps the index back.
     * For example, after next returns index 1, remove drops that watch and the index goes from 2
     * back to 1.
     */
    @Override
    public final Iterator<WatchDevice> iterator() {
        return(new Iterator() {
            int index = 0;

            public final Object next() {
                WatchDevice watchDevice = WatchList.this.getWatchAt(this.index);
                ++this.index;
                return (watchDevice);
            }

            public final boolean hasNext() {
                return this.index < WatchList.this.watches.size();
            }

            public final void remove() {
                WatchDevice watchDevice = WatchList.this.getWatchAt(this.index - 1);
                if (watchDevice != null) {
                    WatchList.this.removeWatch(watchDevice);
                    --this.index;
                }
            }
        });
    }

    /**
     * Entries with a null BLE MAC are skipped. A parse error skips only that entry and loading
     * continues: if entry 2 of 3 is malformed, entries 1 and 3 are loaded.
     */
    private List<WatchDevice> loadWatchesFromPreferences() {

        List<WatchDevice> list = new ArrayList<WatchDevice>();

        String watchesAsASingleJsonString = storage.knownWatches.get();
        // A null or empty stored string yields an empty list.
        if (!TextUtils.isEmpty(watchesAsASingleJsonString)) {
            // If the whole string fails to parse as an array, the outer catch leaves the list
            // empty.
            try {
                JSONArray jsonArray = new JSONArray(watchesAsASingleJsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject singleWatchObject = jsonArray.getJSONObject(i);
                        WatchDevice watch = WatchDevice.fromJson(singleWatchObject);
                        if (null == watch.getBleMac()) {
                            new StringBuilder("loaded Device from preferences with null BLE address: ").append(watch.toString());
                        }
                        else {
                            list.add(WatchDevice.fromJson(singleWatchObject));
                        }
                    } catch (Exception entryEx) {
                        entryEx.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Rewrites the whole stored array from the given list each time; there is no partial update.
     */
    public final void saveWatchesToPreferences(List<WatchDevice> watches) {
        JSONArray arrayOfWatches = new JSONArray();
        for (WatchDevice watch : watches) {
            JSONObject jsonForWatch = watch.toJson();
            arrayOfWatches.put(jsonForWatch);
        }

        String watchesToJsonString = arrayOfWatches.toString();
        storage.knownWatches.set(watchesToJsonString);
    }
}
