/*
 * Keeps locally stored workouts in step with Movescount guidance rules and with the rule IDs held
 * in the connected watch's device settings, exchanging SML strings through the device service
 * wrapper. A call to sync runs on a new thread in a fixed order: download rules and store unseen
 * ones, upload locally changed workouts as new rules, write targeted IDs to the device, delete
 * superseded rules remotely, delete records marked for local removal, then read the device IDs
 * back to verify. Every step reads and saves through the shared WorkoutStore, and each workout's
 * syncState and per-device deviceStates carry decisions from one step to the next. The listener
 * hears about each step, and a sync requested while one runs is queued and started when it ends.
 */
package com.selrozo.movescount.util;

import com.google.gson.annotations.SerializedName;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.manager.WatchList;
import com.selrozo.movescount.manager.connect.SyncManager;
import com.selrozo.movescount.model.Workout;
import com.selrozo.movescount.storage.WorkoutStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import rx.functions.Action1;
import rx.functions.Actions;
import rx.internal.operators.OnSubscribeDelaySubscription;
import rx.Observable;
import rx.Scheduler;
import rx.Single;
import rx.schedulers.Schedulers;

public class WorkoutSyncer {

    /**
     * Passed as the target with Komposti requests and also joined into the root tag names of the
     * rule queries below.
     */
    private static final String KompostiSML_Id = "Komposti";
    /**
     * Sent by downloadWorkouts to list the guidance rules; smlToObject parses the reply into Sml.
     */
    private static final String KompostiSML_WorkoutQuery = "<sml." + KompostiSML_Id + ".Movescount>" //
            + "<Rules>" //
            + "<Rule>" //
            + "<Type>guidance</Type>" //
            + "</Rule>" //
            + "</Rules>" //
            + "</sml." + KompostiSML_Id + ".Movescount>";
    /**
     * Name and Source are inserted with XML escaping, so the JSON arrives in the Source element
     * as text.
     */
    private static final String KompostiSML_UploadWorkoutQuery = "<sml." + KompostiSML_Id + ".Movescount.Rules>" //
            + "<Rule>" //
            + "<Name>%s</Name>" // the Name of the Rule is the Workout's name in the app
            + "<Type>guidance</Type>" //
            + "<Source>%s</Source>" // the Source of the Rule is the JSON representation of the workout model
            + "<OutputFormat>onedecimal</OutputFormat>" //
            + "</Rule>" //
            + "</sml." + KompostiSML_Id + ".Movescount.Rules>";
    /**
     * Its single %s takes the rule ID; used only by deleteWorkoutFromMovescount.
     */
    private static final String KompostiSML_WorkoutWriteRequest = "<sml." + KompostiSML_Id + ".Movescount.Rules>" + "<Rule>" + "<RuleID>%s</RuleID>"
            + "<SelfURI/>" // an empty SelfURI tag together with the RuleID deletes the workout
            + "</Rule>" + "</sml." + KompostiSML_Id + ".Movescount.Rules>";
    /**
     * Sent by readWorkoutIDsFromAmbit; the reply is parsed into AmbitSml.
     */
    private static final String KompostiSML_DeviceSettingsQuery = "<sml.DeviceSettings/>";

    /**
     * Milliseconds by which the watch sync subscription is delayed after a workout sync asked with
     * SYNC_AMBIT_AFTER_WORKOUT_SYNC.
     */
    private static final int AMBIT_SYNC_DELAY = 2000;
    private static final String TAG = WorkoutSyncer.class.getSimpleName();
    private final SelrozoDeviceServiceWrapper selrozoDeviceServiceWrapper;

    /**
     * SYNC_AMBIT_AFTER_WORKOUT_SYNC also starts a watch sync through SyncManager once the workout
     * steps have finished; SYNC_ONLY_WORKOUTS does not.
     */
    public enum SyncRequest {
        SYNC_ONLY_WORKOUTS, SYNC_AMBIT_AFTER_WORKOUT_SYNC
    }

    /**
     * SYNCING lasts from a sync call until its worker thread has run every step; sync checks it to
     * queue a request instead of starting a second run.
     */
    public enum SyncState {
        IDLE, SYNCING
    }

    private final WorkoutStore workoutStorage;
    private final SyncManager watchSyncer;
    private final WatchList knownDevices;
    /**
     * Rule IDs last read from the device, filled by readWorkoutIDsFromAmbit. Within one sync,
     * saveWorkoutsToDevice runs before verifyIDsOnAmbit, so it compares against the IDs read at
     * the end of the previous sync, or against an empty list on the first one.
     */
    private ArrayList<String> mAmbitWorkoutIDs = null;

    /**
     * volatile so the IDLE written by the worker thread is seen by getSyncState callers on other
     * threads.
     */
    private volatile SyncState syncState = SyncState.IDLE;
    /**
     * Holds at most one request that arrived while a sync ran; read and cleared under the instance
     * lock when the worker finishes.
     */
    private SyncRequest pendingSyncRequest = null;
    /**
     * May be null, and every use checks for that; all callbacks are made from the sync worker
     * thread.
     */
    private WorkoutSyncStateChangedListener
            mListener = null;

    public WorkoutSyncer(final WorkoutStore workoutStorage, final SyncManager watchSyncer, final WatchList knownDevices,
            final SelrozoDeviceServiceWrapper selrozoDeviceServiceWrapper){
        this.workoutStorage = workoutStorage;
        this.watchSyncer = watchSyncer;
        this.knownDevices = knownDevices;
        this.selrozoDeviceServiceWrapper = selrozoDeviceServiceWrapper;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    private void setSyncState(final SyncState syncState) {
        this.syncState = syncState;
    }

    public void setListener(final WorkoutSyncStateChangedListener listener) {
        mListener = listener;
    }

    /**
     * Replaces &, < and > with entities so a name or JSON text can sit inside an element; & goes
     * first so the & of the added entities is not escaped again. Example: "a<b & c" becomes
     * "a&lt;b &amp; c". Null passes through as null.
     */
    private static String escapeXml(final String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Sends one workout as a new guidance rule and, on success, overwrites the given object's
     * workoutId with the rule ID from the reply; the caller must save it. The listener gets
     * onWorkoutUploadCompleted on every path.
     */
    private boolean uploadWorkout(final Workout workout) {
        boolean result;

        String.format("Uploading workout '%s' (id: %s)", workout.name, workout.workoutId);

        // Upload the workout to Movescount through Komposti as a guidance Rule whose Source is the workout as JSON.
        String
                currentJSON =
                JSONHelper.getJSON(workout);

        // A workout that yields no JSON, or an empty one, is not sent and counts as a failed
        // upload.
        if (currentJSON != null && !currentJSON.isEmpty()) {
            String
                    rules =
                    String.format(KompostiSML_UploadWorkoutQuery, escapeXml(workout.name), escapeXml(currentJSON));

            // setSmlData writes the raw reply into this builder, which is parsed below.
            StringBuilder kompostiResponse = new StringBuilder("");
            boolean success = selrozoDeviceServiceWrapper.setSmlData(rules, KompostiSML_Id, kompostiResponse);
            String
                    rawResponse =
                    kompostiResponse.toString();

            Sml result1 = smlToObject(rawResponse);
            // Counts as uploaded only if the call returned true and the reply holds at least one
            // rule with an ID; smlToObject has already copied RuleID into RuleId when only that
            // spelling came back.
            boolean uploaded = success && result1 != null && result1.Komposti != null && result1.Komposti.Movescount != null
                    && result1.Komposti.Movescount.Rules != null && !result1.Komposti.Movescount.Rules.isEmpty()
                    && result1.Komposti.Movescount.Rules.get(0).RuleId != null;

            if (uploaded) {
                // we have a new rule ID for the workout, take it from the first rule
                workout.workoutId = result1.Komposti.Movescount.Rules.get(0).RuleId;

                String.format("Upload of workout '%s' (id: %s) succeeded.", workout.name, workout.workoutId);

                Analytics.logEvent("Backend Workout Upload Successful");
            } else {
                // Takes the text between the first <Status> and </Status> for the analytics event;
                // 8 is the length of "<Status>". Example: "<Status>X</Status>" gives start 0 and
                // end 9, so substring(8, 9) is "X". If either tag is missing the status stays
                // empty.
                String status = "";
                int startIndex = rawResponse.indexOf("<Status>");
                int endIndex = rawResponse.indexOf("</Status>");

                if (startIndex >= 0 && endIndex >= 0) {
                    status = rawResponse.substring(startIndex + 8, endIndex);
                }

                String.format("Upload of workout '%s' (id: %s) failed. Status: %s RestResponse: %s", workout.name, workout.workoutId, status,
                        rawResponse);

                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("Status", status);
                Analytics.logEventWithParams("Backend Workout Upload Failure", eventParams);
            }

            if (mListener != null) {
                mListener.onWorkoutUploadCompleted(workout, uploaded);
            }

            result = uploaded;
        } else {
            if (mListener != null) {
                mListener.onWorkoutUploadCompleted(workout, false);
            }

            result = false;
        }

        return result;
    }

    /**
     * Rebuilds mAmbitWorkoutIDs from the device settings; the list is cleared first, so after an
     * empty reply or one without "Rules" it is empty and the method returns false.
     */
    private boolean readWorkoutIDsFromAmbit() {
        boolean result;

        // Read the workout Rule IDs stored in the device settings.
        String kompostiResponse = selrozoDeviceServiceWrapper.getSmlData(KompostiSML_DeviceSettingsQuery);
        if (mAmbitWorkoutIDs == null) {
            mAmbitWorkoutIDs = new ArrayList<>();
        }

        mAmbitWorkoutIDs.clear();

        if (kompostiResponse != null && !kompostiResponse.isEmpty() && kompostiResponse.contains("Rules")) {
            XmlParserCreator kompostiParserCreator = new XmlParserCreator() {
                @Override
                public XmlPullParser createParser() {
                    try {
                        return XmlPullParserFactory.newInstance().newPullParser();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };

            // Unlike smlToObject's parser, this one skips the root element and enables same-name
            // lists.
            GsonXml
                    gsonXml =
                    new GsonXmlBuilder().setXmlParserCreator(kompostiParserCreator).setSkipRoot(true)
                            .setSameNameLists(true)
                            .create();

            // Each Id element becomes one entry, its text bound to the field through the "$" name.
            AmbitSml result1 = gsonXml.fromXml(kompostiResponse, AmbitSml.class);

            for (AmbitSml.DeviceSettings.Id ID : result1.DeviceSettings.Rules) {
                mAmbitWorkoutIDs.add(ID.Id);
            }

            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Sends the given workouts' rule IDs as the device's rule list and reports the outcome through
     * onWorkoutsSaveToDeviceCompleted. With no visible device serial nothing is sent and the
     * result is false. Example: workouts with IDs A and B give
     * <sml.DeviceSettings.Rules><Id>A</Id><Id>B</Id></sml.DeviceSettings.Rules>.
     */
    private boolean writeWorkoutsToAmbit(final ArrayList<Workout> writeToAmbit) {
        boolean result;

        // Write the workout Rule IDs to the device settings so that the workouts show up on the device.
        String workoutIDList = new String("");
        for (Workout writeItem : writeToAmbit) {
            workoutIDList = workoutIDList + writeItem.workoutId + " ";
        }

        String selectedDeviceName = knownDevices.getCurrentSerialVisible();
        if (selectedDeviceName == null || "".equals(selectedDeviceName)) {
            String.format("Couldn't write Workouts (ID values) to Device because it's not connected: %s", workoutIDList);

            if (mListener != null) {
                mListener.onWorkoutsSaveToDeviceCompleted(writeToAmbit, false);
            }

            result = false;
        } else {
            String workouts;

            // An empty list still sends a request, with a single Id element, so the device list is
            // changed rather than left as it was.
            if (writeToAmbit.isEmpty()) {
                // if there are no workouts, put *some* value in the Rules tag so that the workouts on the device get removed
                workouts = "<sml.DeviceSettings.Rules.Id>0</sml.DeviceSettings.Rules.Id>";
            } else {
                String.format("Writing workouts (ID values) to Ambit device: %s", workoutIDList);

                workouts = "<sml.DeviceSettings.Rules>";

                for (Workout workout : writeToAmbit) {
                    workouts = workouts + String.format("<Id>%s</Id>", workout.workoutId);
                }

                workouts = workouts + "</sml.DeviceSettings.Rules>";
            }

            boolean writeResult = selrozoDeviceServiceWrapper.setSmlData(workouts);

            if (mListener != null) {
                mListener.onWorkoutsSaveToDeviceCompleted(writeToAmbit, writeResult);
            }

            result = writeResult;
        }

        return result;
    }

    /**
     * Uploads each non-empty PendingUpload workout that has a device state for the connected
     * serial or a "" placeholder entry; others are skipped and keep PendingUpload. The upload
     * works on a copy; on success the copy is saved as a new UpToDate record and the original is
     * marked for remote or local deletion, which the later delete steps act on. A failed upload
     * makes the result false but the loop goes on, and that workout's syncState stays
     * PendingUpload.
     */
    private boolean uploadChangesToMovescount() {
        boolean result = true;

        ArrayList<Workout> allWorkouts = workoutStorage.getAllWorkouts();

        for (Workout workoutA : allWorkouts) {
            if (workoutA.syncState == Workout.WorkoutSyncState.PendingUpload && !workoutA.isEmpty()) {
                // Locally modified workout: upload a copy, which replaces the original after a successful upload.
                Workout workoutACopy = new Workout(workoutA);

                String deviceName = knownDevices.getCurrentSerialVisible();

                Workout.WorkoutDeviceState devState = workoutACopy.deviceStates.get(deviceName);

                // The "" key stands for a workout not yet tied to a device. Traced: the original
                // gets Written for this device, the copy is treated as Targeted, so after a
                // successful upload the copy stays Targeted and the original moves from Written to
                // PendingDisable.
                if (devState == null && workoutACopy.deviceStates.containsKey("")) {
                    // none found for this device, but an empty entry exists. Replace that entry with one for the connected device.
                    workoutACopy.deviceStates.remove("");
                    workoutA.deviceStates.remove("");

                    workoutA.deviceStates.put(deviceName, Workout.WorkoutDeviceState.Written);

                    devState = Workout.WorkoutDeviceState.Targeted;
                } else if (devState == null) {
                    continue;
                }

                String.format("Found changed workout %s (id:%s) which will be uploaded.", workoutA.name, workoutA.workoutId);

                if (uploadWorkout(workoutACopy)) {
                    // Upload succeeded: store the new version and mark the old one for deletion
                    workoutACopy.syncState = Workout.WorkoutSyncState.UpToDate;

                    // Moves the copy one step on: Written becomes Targeted, since the new rule ID
                    // still has to reach the device; PendingDisable becomes Disabled; Targeted and
                    // Disabled are kept.
                    Workout.WorkoutDeviceState stateToStore;
                    if (devState == Workout.WorkoutDeviceState.Written) {
                        stateToStore = Workout.WorkoutDeviceState.Targeted;
                    } else if (devState == Workout.WorkoutDeviceState.PendingDisable) {
                        stateToStore = Workout.WorkoutDeviceState.Disabled;
                    } else {
                        stateToStore = devState;
                    }

                    // save returns the store ID, which is put back into the copy's mId so it
                    // matches the new record.
                    workoutACopy.deviceStates.put(deviceName, stateToStore);

                    // replace old with new
                    workoutACopy.mId = workoutStorage.save(workoutACopy);

                    // mark the old workout as deleted
                    Workout.WorkoutDeviceState newState;
                    // An old version still on the device becomes PendingDisable, which
                    // deleteWorkoutFromMovescount treats as blocking, so its rule is not deleted
                    // while that state lasts; any other old version becomes Disabled.
                    if (workoutA.deviceStates.get(deviceName) == Workout.WorkoutDeviceState.Written) {
                        newState = Workout.WorkoutDeviceState.PendingDisable;
                    } else {
                        newState = Workout.WorkoutDeviceState.Disabled;
                    }
                    workoutA.deviceStates.put(deviceName, newState);

                    // Only a version with a rule ID has something to remove on Movescount; one
                    // without one goes straight to local deletion.
                    if (workoutA.workoutId != null && !workoutA.workoutId.isEmpty()) {
                        workoutA.syncState = Workout.WorkoutSyncState.PendingRemoteDelete;
                    } else {
                        workoutA.syncState = Workout.WorkoutSyncState.PendingLocalDelete;
                    }

                    // An old version with a rule ID is stored as PendingRemoteDelete, so
                    // executeRemoteDeletes removes the old rule from Movescount later in the same sync.
                    workoutStorage.save(workoutA);
                } else {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Gathers every workout whose state for the connected device is Targeted or Written and sends
     * their IDs, unless the device already lists all of them. PendingDisable and Disabled workouts
     * are left out of the list sent. Returns false with no visible device serial.
     */
    private boolean saveWorkoutsToDevice() {
        boolean result;

        // Take all the Workouts targeted to the connected device to Ambit
        String selectedDeviceName = knownDevices.getCurrentSerialVisible();
        if (selectedDeviceName == null || "".equals(selectedDeviceName)) {
            result = false;
        } else {
            ArrayList<Workout> allWorkouts = workoutStorage.getAllWorkouts();
            ArrayList<Workout> writeToAmbit = new ArrayList<>();

            for (Workout realWorkout : allWorkouts) {
                Workout.WorkoutDeviceState devState = realWorkout.deviceStates.get(selectedDeviceName);

                if (devState == Workout.WorkoutDeviceState.Targeted || devState == Workout.WorkoutDeviceState.Written) {
                    // workout is targeted for the connected device, write to Ambit
                    writeToAmbit.add(realWorkout);
                }
            }

            allWorkouts.clear();

            boolean writeOp = true; // also write if there is nothing to write, so the list on the device gets cleared

            // Still null only if readWorkoutIDsFromAmbit has not yet run in this instance; an
            // empty list then forces a write for any targeted workout.
            if (mAmbitWorkoutIDs == null) {
                mAmbitWorkoutIDs = new ArrayList<>();
            }

            if (!writeToAmbit.isEmpty()) {
                ArrayList<String> writeToAmbitIDs = new ArrayList<>();

                for (Workout workoutid : writeToAmbit) {
                    // These are rule IDs, compared with the IDs read from the device.
                    writeToAmbitIDs.add(workoutid.workoutId);
                }

                // Extra IDs on the device do not force a write: with [A, B, C] read from the
                // device and [A, B] targeted, nothing is sent.
                if (!writeToAmbitIDs.isEmpty() && mAmbitWorkoutIDs.containsAll(writeToAmbitIDs)) {
                    // all workouts are already on the device
                    writeOp = false;
                }
            }

            if (writeOp) {
                // either something is not in the list or the list is empty. write.
                result = writeWorkoutsToAmbit(writeToAmbit);
            } else {
                // A skipped write reports true, since the device already has every workout.
                result = true;
            }
        }

        return result;
    }

    /**
     * Gives the state's name for messages; any other constant yields "". Callers pass only Written
     * or PendingDisable.
     */
    private String StringFromWorkoutDeviceState(Workout.WorkoutDeviceState devState) {
        String marker;

        switch (devState) {
            case Targeted:
                marker = "Targeted";
                break;

            case Written:
                marker = "Written";
                break;

            case PendingDisable:
                marker = "PendingDisable";
                break;

            case Disabled:
                marker = "Disabled";
                break;

            default:
                marker = "";
                break;
        }

        return marker;
    }

    /**
     * Deletes one PendingRemoteDelete workout's rule from Movescount. It refuses while any device
     * state is Written or PendingDisable, and also fails for any other syncState or a missing rule
     * ID. The listener gets onWorkoutRemoteDeleteCompleted with the outcome on every path.
     */
    private boolean deleteWorkoutFromMovescount(final Workout delItem) {
        boolean result;

        boolean deleteFailed = false;

        if (delItem.syncState == Workout.WorkoutSyncState.PendingRemoteDelete && delItem.workoutId != null && !delItem.workoutId.isEmpty()) {
            for (String device : delItem.deviceStates.keySet()) {
                Workout.WorkoutDeviceState devStateA = delItem.deviceStates.get(device);

                if (devStateA == Workout.WorkoutDeviceState.Written || devStateA == Workout.WorkoutDeviceState.PendingDisable) {
                    String.format("Not executing pending remote delete for workout '%s' ('%s') because it has device state %s for device %s" +
                            ".", delItem.workoutId, delItem.name, StringFromWorkoutDeviceState(devStateA), device);

                    deleteFailed = true;
                    break;
                }
            }

            if (deleteFailed) {
                if (mListener != null) {
                    mListener.onWorkoutRemoteDeleteCompleted(delItem, false);
                }

                result = false;
            } else {
                String.format("Executing pending remote delete for workout with id '%s'. All device states are disabled.", delItem.workoutId);

                // delete the workout from Movescount by its Rule ID
                String rules = String.format(KompostiSML_WorkoutWriteRequest, delItem.workoutId);

                // No reply is captured here, so success depends only on the returned boolean.
                boolean success = selrozoDeviceServiceWrapper.setSmlData(rules, KompostiSML_Id);

                if (!success) {
                    String.format("Pending remote delete for workout with id '%s' failed.", delItem.workoutId);
                }

                if (mListener != null) {
                    mListener.onWorkoutRemoteDeleteCompleted(delItem, success);
                }

                result = success;
            }
        } else {
            if (mListener != null) {
                mListener.onWorkoutRemoteDeleteCompleted(delItem, false);
            }

            result = false;
        }

        return result;
    }

    /**
     * For each PendingRemoteDelete workout, a successful delete moves it to PendingLocalDelete, so
     * executeLocalDeletes, which runs next in sync, drops the record in the same run; a failure
     * keeps PendingRemoteDelete for a later sync. Each such workout is saved either way.
     */
    private boolean executeRemoteDeletes() {
        boolean result = true;

        ArrayList<Workout> delWorkouts = workoutStorage.getAllWorkouts();

        for (Workout delItem1 : delWorkouts) {
            if (delItem1.syncState == Workout.WorkoutSyncState.PendingRemoteDelete) {
                // Execute the remote delete
                if (deleteWorkoutFromMovescount(delItem1)) {
                    delItem1.syncState = Workout.WorkoutSyncState.PendingLocalDelete;
                } else {
                    result = false;
                    delItem1.syncState = Workout.WorkoutSyncState.PendingRemoteDelete;
                }

                workoutStorage.save(delItem1);
            }
        }

        return result;
    }

    /**
     * Deletes every PendingLocalDelete record by its mId and reports each one to the listener; the
     * result is true in every case.
     */
    private boolean executeLocalDeletes() {
        boolean result = true;

        ArrayList<Workout> delWorkouts = workoutStorage.getAllWorkouts();

        for (Workout delItem1 : delWorkouts) {
            if (delItem1.syncState == Workout.WorkoutSyncState.PendingLocalDelete) {
                String.format("Executing local delete for workout with id '%s'. All device states are disabled.", delItem1.workoutId);

                workoutStorage.deleteById(delItem1.mId);

                if (mListener != null) {
                    mListener.onWorkoutLocalDeleteCompleted(delItem1, true);
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Public way to mark a workout for deletion: remote delete when isOnServer says it is on the
     * server, local delete otherwise. Device states move Written to PendingDisable and Targeted to
     * Disabled, others unchanged. The workout is not saved here, while the delete steps of sync
     * act only on what getAllWorkouts returns.
     */
    public void transformToPendingDeleteState(Workout workout) {
        workout.syncState = workout.isOnServer() ? Workout.WorkoutSyncState.PendingRemoteDelete : Workout.WorkoutSyncState.PendingLocalDelete;

        // set all device states to disable states so that the workout will not end up getting synced to any Watch
        for (String deviceName : workout.deviceStates.keySet()) {
            Workout.WorkoutDeviceState devState = workout.deviceStates.get(deviceName);

            if (devState == Workout.WorkoutDeviceState.Written) {
                devState = Workout.WorkoutDeviceState.PendingDisable;
            } else if (devState == Workout.WorkoutDeviceState.Targeted) {
                devState = Workout.WorkoutDeviceState.Disabled;
            }

            workout.deviceStates.put(deviceName, devState);
        }
    }

    /**
     * Returns the first stored workout with the same workoutId, treating null and "" as equal, or
     * null if none matches. Example: a reference with a null ID matches the first stored workout
     * whose ID is null or empty.
     */
    private Workout findExistingWorkout(final Workout reference) {
        Workout result = null;

        ArrayList<Workout> inWorkouts = workoutStorage.getAllWorkouts();

        for (Workout workout : inWorkouts) {
            // if either is null, compare to empty string. makes this statement safe.
            String workoutID;
            if (workout.workoutId != null) {
                workoutID = workout.workoutId;
            } else {
                workoutID = "";
            }

            String refID;
            if (reference.workoutId != null) {
                refID = reference.workoutId;
            } else {
                refID = "";
            }

            if (workoutID.equals(refID)) {
                result = workout;
                break;
            }
        }

        return result;
    }

    /**
     * Parses a reply into Sml with the parser's default settings, returning null for null or empty
     * input. A rule ID may arrive as RuleId or RuleID; afterwards every rule that had either
     * spelling has both set to the same value.
     */
    private Sml smlToObject(final String responseSML) {
        Sml result = null;

        if (responseSML != null && !responseSML.isEmpty()) {
            XmlParserCreator kompostiParserCreator = new XmlParserCreator() {
                @Override
                public XmlPullParser createParser() {
                    try {
                        return XmlPullParserFactory.newInstance().newPullParser();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };

            GsonXml gsonXml = new GsonXmlBuilder().setXmlParserCreator(kompostiParserCreator).create();

            result = gsonXml.fromXml(responseSML, Sml.class);

            if (result != null) {
                // process result
                if (result.Komposti != null && result.Komposti.Movescount != null && result.Komposti.Movescount.Rules != null && result
                        .Komposti.Movescount.Rules.size() > 0) {
                    // the rule ID may come in either spelling, fill in the missing one
                    for (Sml.Komposti.Movescount.Rule firstRule : result.Komposti.Movescount.Rules) {
                        if (firstRule.RuleId == null) {
                            firstRule.RuleId = firstRule.RuleID;
                        } else if (firstRule.RuleID == null) {
                            firstRule.RuleID = firstRule.RuleId;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Stores each downloaded rule whose Source parses to a workout and whose rule ID is not yet
     * stored, as UpToDate and Disabled for the connected device, so saveWorkoutsToDevice leaves it
     * off the watch until it is targeted. Workouts already stored are not changed even if the
     * server copy differs. Returns true whenever the reply had a Rules list, even if nothing new
     * was stored.
     */
    private boolean downloadWorkouts() {
        boolean result = false;

        // Query the guidance rules (workouts) from Movescount
        String ambitResponse = selrozoDeviceServiceWrapper.getSmlData(KompostiSML_WorkoutQuery, KompostiSML_Id);

        Sml ambitSyncDat = smlToObject(ambitResponse);
        if (ambitSyncDat != null && ambitSyncDat.Komposti != null && ambitSyncDat.Komposti.Movescount != null
                && ambitSyncDat.Komposti.Movescount.Rules != null) {
            for (Sml.Komposti.Movescount.Rule rule : ambitSyncDat.Komposti.Movescount.Rules) {
                // process Rule
                Workout newWorkout = JSONHelper.getWorkout(rule.Source);

                if (newWorkout != null) {
                    // RuleID is filled in even when the reply used RuleId, because smlToObject
                    // copies it across.
                    newWorkout.workoutId = rule.RuleID;

                    // Lets check if we already have a workout with that ID in DB
                    Workout foundItem = findExistingWorkout(newWorkout);

                    if (foundItem == null) {
                        // Item was not found, store the new workout
                        newWorkout.syncState = Workout.WorkoutSyncState.UpToDate;

                        if (newWorkout.deviceStates == null) {
                            newWorkout.deviceStates = new HashMap<>();
                        }

                        newWorkout.deviceStates.put(knownDevices.getCurrentSerialVisible(), Workout.WorkoutDeviceState.Disabled);

                        workoutStorage.save(newWorkout);
                    }
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Reads the device IDs, refreshing mAmbitWorkoutIDs, and passes only if every workout marked
     * Written for the connected device is listed; Targeted ones are not checked. The read's result
     * is not used: after a failed read the list is empty and the check passes only when no workout
     * is Written.
     */
    private boolean verifyIDsOnAmbit() {
        boolean result;

        // Check that all workouts written to the connected device are on it.
        String selectedDeviceName = knownDevices.getCurrentSerialVisible();
        if (selectedDeviceName == null || "".equals(selectedDeviceName)) {
            result = false;
        } else {
            ArrayList<Workout> allWorkouts = workoutStorage.getAllWorkouts();
            ArrayList<String> writtenIDs = new ArrayList<>();

            // read the list of workouts currently on Ambit
            readWorkoutIDsFromAmbit();

            for (String RuleID : mAmbitWorkoutIDs) {
                String.format("WorkoutID: %s on Ambit", RuleID);
            }

            String ruleIDList = new String("");

            for (Workout workout : allWorkouts) {
                Workout.WorkoutDeviceState deviceState = workout.deviceStates.get(selectedDeviceName);

                if (deviceState == Workout.WorkoutDeviceState.Written) {
                    // The workout should be on the device

                    writtenIDs.add(workout.workoutId);
                    ruleIDList = ruleIDList + workout.workoutId + " ";
                }
            }

            String ambitRuleIDList = new String("");
            for (String rule : mAmbitWorkoutIDs) {
                ambitRuleIDList = ambitRuleIDList + rule + " ";
            }

            String.format("Verifying that Rule IDs currently on device match our state. Rules on device: %s, our state: %s.", ambitRuleIDList,
                    ruleIDList);

            result = mAmbitWorkoutIDs.containsAll(writtenIDs);
        }

        return result;
    }

    /**
     * synchronized, together with the block inside the worker, so a request cannot arrive between
     * the worker reading pendingSyncRequest and going IDLE. The steps run on a new thread and this
     * call returns at once.
     */
    public synchronized void sync(final SyncRequest syncRequest) {
        if (getSyncState() == SyncState.SYNCING) {
            // Runs once the running sync ends, so the request is not lost; a watch sync request is kept.
            if (pendingSyncRequest != SyncRequest.SYNC_AMBIT_AFTER_WORKOUT_SYNC) {
                pendingSyncRequest = syncRequest;
            }
            return;
        }
        // Set inside the lock before the thread starts, so a second call made right away already
        // sees SYNCING.
        setSyncState(SyncState.SYNCING);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onWorkoutSyncStarting();
                }

                setSyncState(SyncState.SYNCING);

                // No matter what happens to us in the following code, we'll do all of the following steps.
                boolean bDownload = downloadWorkouts();

                if (mListener != null) {
                    mListener.onWorkoutDownloadCompleted(bDownload);
                }

                // Upload runs before the delete steps so the old versions it marks are handled in
                // the same run; remote deletes run before local ones so workouts just deleted on
                // Movescount become PendingLocalDelete and are removed too.
                boolean bUpload = uploadChangesToMovescount();

                if (mListener != null) {
                    mListener.onWorkoutsUploadCompleted(bUpload);
                }

                // No listener call here; writeWorkoutsToAmbit reports on its own, and nothing is
                // reported when no write was needed or no device was visible.
                boolean bWrite = saveWorkoutsToDevice();

                boolean bDelete = executeRemoteDeletes();

                if (mListener != null) {
                    mListener.onWorkoutsRemoteDeleteCompleted(bDelete);
                }

                boolean bLocalDelete = executeLocalDeletes();

                if (mListener != null) {
                    mListener.onWorkoutsLocalDeleteCompleted(bLocalDelete);
                }

                boolean bVerify = verifyIDsOnAmbit();

                // Sync done...
                boolean syncStatus = bDownload & bUpload & bWrite & bDelete & bLocalDelete & bVerify;

                // The overall status is true only if all six steps returned true.
                final SyncRequest nextRequest;
                // Taking the queued request and going IDLE together under the lock means a request
                // after this point starts a new run at once instead of being queued.
                synchronized (WorkoutSyncer.this) {
                    nextRequest = pendingSyncRequest;
                    pendingSyncRequest = null;
                    setSyncState(SyncState.IDLE);
                }

                // Runs after the state is IDLE; the subscription to SyncManager's sync is delayed
                // by AMBIT_SYNC_DELAY milliseconds on the computation scheduler, and a success
                // value is ignored.
                if (syncRequest == SyncRequest.SYNC_AMBIT_AFTER_WORKOUT_SYNC) {
                    Observable syncObservable = watchSyncer.startSync("workoutSync").toObservable();
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    Scheduler scheduler = Schedulers.computation();
                    Observable.create(new OnSubscribeDelaySubscription(syncObservable, AMBIT_SYNC_DELAY, unit, scheduler)).toSingle().subscribe(Actions.empty(), new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            new StringBuilder("Sync failed: ").append(throwable.toString());
                        }
                    });
                }

                // Reported after going IDLE, so a listener that calls getSyncState here sees IDLE
                // and a sync call from it starts a run.
                if (mListener != null) {
                    mListener.onWorkoutSyncCompleted(syncStatus);
                }

                // A sync asked for while this one ran starts now.
                if (nextRequest != null) {
                    // Starts a new worker thread; this one ends right after.
                    sync(nextRequest);
                }
            }
        }).start();
    }

    /**
     * Every callback is invoked from the sync worker thread.
     */
    public interface WorkoutSyncStateChangedListener {
        public void onWorkoutSyncStarting();

        public void onWorkoutDownloadCompleted(final boolean result);

        public void onWorkoutsUploadCompleted(final boolean result);

        /**
         * Called once for each workout an upload was tried for, including ones skipped for empty
         * JSON.
         */
        public void onWorkoutUploadCompleted(final Workout inputWorkout, final boolean result);

        /**
         * Called only when a device write was attempted, or refused because no device serial was
         * visible.
         */
        public void onWorkoutsSaveToDeviceCompleted(final ArrayList<Workout> workouts, final boolean result);

        public void onWorkoutRemoteDeleteCompleted(final Workout inputWorkout, final boolean result);

        public void onWorkoutsRemoteDeleteCompleted(final boolean result);

        /**
         * Called once per record deleted, always with true.
         */
        public void onWorkoutLocalDeleteCompleted(final Workout inputWorkout, final boolean result);

        public void onWorkoutsLocalDeleteCompleted(final boolean result);

        public void onWorkoutSyncCompleted(final boolean result);
    }

    /**
     * Mapping target for Movescount replies; field names follow element names, and both RuleId and
     * RuleID are kept because either spelling may appear.
     */
    public class Sml {
        Komposti Komposti;

        public class Komposti {
            Movescount Movescount;

            public class Movescount {
                public class Rule {
                    public String RuleId;
                    public String LastModifiedDate;
                    public String IsPublic;
                    public String Source;
                    public String Binary;
                    public String Name;
                    public String OutputFormat;
                    public String SelfURI;
                    public String Activity;
                    public String RuleID;
                    public String Type;
                    public String TargetVirtualMachine;
                    public String Target;
                }
                List<Rule> Rules;
            }
        }
    }

    /**
     * Mapping target for the device settings reply, parsed with the root element skipped.
     */
    private final class AmbitSml {
        DeviceSettings DeviceSettings;
        private final class DeviceSettings {
            List<Id> Rules;
            private final class Id {
                /**
                 * The "$" name binds this field to the Id element's text.
                 */
                @SerializedName("$")
                public String Id;
            }
        }
    }
}
