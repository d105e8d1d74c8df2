/*
 * Implements the device service delegate. It answers the service's requests for credentials and
 * app identity. It passes connection, transfer, firmware and availability events to registered
 * listeners by testing each listener against the sub-interface that carries that event. The
 * listener list doubles as the lock. Most events notify listeners on the calling thread, but the
 * transfer step callbacks post their listener pass to the main looper. transferStepCompleted also
 * sends analytics and keeps a small list of completed steps, which it uses to turn the raw step
 * into overall sync progress.
 */
package com.selrozo.movescount.manager;

import android.os.Handler;
import android.os.Looper;

import com.selrozo.komposti.SelrozoDeviceServiceDelegate;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.analytics.AppLogger;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.util.DeviceSerialUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Callbacks of the Selrozo device service; forwards the events to the registered listeners.
 */

public final class DeviceServiceCallbacks implements SelrozoDeviceServiceDelegate {

    /**
     * Source of the email and user key handed back to the service.
     */
    private final CredentialStore controller;
    private final WatchList watchList;
    /**
     * Every access to this list in this class, including the passes posted to the main thread,
     * synchronizes on the list itself.
     */
    public final List<ServiceListener> listeners;
    /**
     * Sync context copied into the analytics parameters of a failed transfer step; starts empty.
     */
    public String username;
    /**
     * Step number last passed to transferStepCompleted; -1 before any step.
     */
    private int lastStep;
    private final List<Integer> completedSteps;

    public DeviceServiceCallbacks(CredentialStore controller, WatchList watchList) {

        this.controller = controller;
        this.watchList = watchList;
        this.listeners = new ArrayList<ServiceListener>();
        this.username = "";
        this.lastStep = -1;
        this.completedSteps = new ArrayList<Integer>();
    }

    /**
     *  add serviceListener to be notified on certain events. Duplicate listeners are not added.
     * @param serviceListener a listener to be added
     */
    public final void addListener(ServiceListener serviceListener) {

        // The contains check and the add happen under one lock, so two threads cannot both add the
        // same listener. Duplicates are judged by the listener's equals.
        synchronized (this.listeners) {

            if (!this.listeners.contains(serviceListener)) {

                this.listeners.add(serviceListener);
            }
        }
    }

    /**
     * Reports a connection that did not come through the device service delegate, such as a
     * whiteboard watch seen over SDS.
     */
    public final void notifyConnected(String name, String serialInternal, String firmwareVersion, String serialVisible, String variant) {
        this.notifyDeviceConnected(name, serialInternal, firmwareVersion, serialVisible, variant);
    }

    @Override
    public final String getUserNameRequest(String ipAdress) {

        // The address argument is ignored; every watch gets the same stored credentials.
        return this.controller.getEmail();
    }

    @Override
    public final String getKeyRequest(String ipAdress) {

        return this.controller.getUserKey();
    }

    @Override
    public final String getAppName() {
        return "com.selrozo.movescount.android";
    }

    @Override
    public final String getAppVersion() {

        String version = "1.5.11";
        return version;
    }

    @Override
    public final void peripheralFound(String address, String name, int deviceCategory, byte[] manufacturerData) {

        new StringBuilder("peripheralFound(").append(address).append(", ").append(name).append(", ").append(deviceCategory).append(")");
        synchronized (this.listeners) {
            for (ServiceListener listener : this.listeners) {
            }
        }
    }

    /**
     * No serial comes with this event, so the visible serial is derived from the advertised name.
     */
    @Override
    public final void deviceConnectingSoon(String address, String name, String event) {

        new StringBuilder("deviceConnectingSoon(").append(address).append(", ").append(name).append(", ").append(event).append(")");
        synchronized (this.listeners) {
            for (ServiceListener serviceListener : this.listeners) {
                if (serviceListener instanceof ConnectionListener) {
                    ((ConnectionListener) serviceListener).onDeviceConnectingSoon(name, DeviceSerialUtils.getVisibleSerial(name));
                }
            }
        }
    }

    @Override
    public final void deviceConnected(String address, String name, String serialNumber, String[] services, String firmwareVersion) {

        // The visible serial is the tail of the advertised name. This path carries no variant, so
        // null is passed.
        this.notifyDeviceConnected(name, serialNumber, firmwareVersion, DeviceSerialUtils.getVisibleSerial(name), null);
    }

    /**
     * Single path for connection notices, used both by the delegate callback and by
     * notifyConnected. Only ConnectionListener instances are told, and they are told on the
     * caller's thread.
     */
    private void notifyDeviceConnected(String name, String serialInternal, String firmwareVersion, String serialVisible, String variant) {

        new StringBuilder("deviceConnected(").append(name).append(", ").append(serialInternal).append(", ").append(serialVisible).append(")");
        synchronized (this.listeners) {

            for (ServiceListener serviceListener : this.listeners) {

                if (serviceListener instanceof ConnectionListener) {

                    ((ConnectionListener)serviceListener).onDeviceConnected(name, serialInternal, firmwareVersion, serialVisible, variant);
                }
            }
        }
    }

    /**
     * Here the visible serial is computed from the serial number itself, whereas the connect path
     * derives it from the name.
     */
    @Override
    public final void deviceDisconnected(String address, String serialNumber) {

        new StringBuilder("deviceDisconnected(").append(address).append(", ").append(serialNumber).append(")");
        synchronized (this.listeners) {

            for (ServiceListener serviceListener : this.listeners) {

                if (serviceListener instanceof ConnectionListener) {

                    ((ConnectionListener)serviceListener).onDeviceDisconnected(serialNumber, DeviceSerialUtils.getVisibleSerial(serialNumber));
                }
            }
        }
    }

    @Override
    public final void transferStepStarted(int step, String serialNumber) {
        new StringBuilder("transferStepStarted: step:").append(step).append(", serialInternal: ").append(serialNumber);

        // A new Handler on the main looper is created for each call, so the listener pass runs
        // later on the main thread, after this callback has returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public final void run() {

                synchronized (DeviceServiceCallbacks.this.listeners) {
                    for (Object object : DeviceServiceCallbacks.this.listeners) {
                    }
                }
            }
        });
    }

    @Override
    public final void transferStepProgress(int percentComplete, String serialNumber) {
        new StringBuilder("transferStepProgress: percent:").append(percentComplete).append(", serialInternal: ").append(serialNumber);
    }

    /**
     * Logs the step, reports failures to analytics, then uses completedSteps to map the raw step
     * onto overall sync progress before posting to the main thread.
     */
    @Override
    public final void transferStepCompleted(int step, int transferResult, String serialNumber, String username, int moveCount) {

        new StringBuilder("XXX transferStepCompleted: step:").append(step).append(", errorCode: ").append(transferResult).append(", username: ").append(username).append(", moveCount: ").append(moveCount).append(", serialInternal: ").append(serialNumber);

        String stepName = String.valueOf(step);
        String resultName = String.valueOf(transferResult);
        // Codes that cannot be resolved keep their numeric text. If the step lookup throws, both
        // names stay numeric, because the result lookup never runs.
        try {
            stepName = SelrozoDeviceServiceWrapper.TransferSteps.fromInteger(step).name();
            resultName = SelrozoDeviceServiceWrapper.SyncResultCode.fromInteger(transferResult).name();
        } catch (Exception e) {
        }

        AppLogger.logEntry("KompostiTransferStep", stepName, resultName, "");

        // Only non-OK results send this detailed event. It reads the current watch's firmware
        // version and name, so it expects a current watch to be set.
        if (transferResult != SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_OK.getValue()) {
            WatchDevice currentWatch = watchList.getCurrentWatch();

            // Locale.US keeps the digits ASCII. For example, step 4 with result 3, where neither
            // name resolves, gives STEP_4(4)_ERROR_3(3).
            String stepAndErrorCode = String.format(Locale.US, "STEP_%d(%s)_ERROR_%d(%s)", step, stepName, transferResult, resultName);

            Map<String, String> params = new HashMap<String, String>();
            params.put("FirmwareVersion", currentWatch.getFirmwareVersion());
            params.put("WatchName", currentWatch.getName());
            params.put("StepAndErrorCode", stepAndErrorCode);
            params.put("SyncContext", this.username);
            params.put("SyncContextAndError", this.username + "_" + stepAndErrorCode);
            Analytics.logEventWithDeviceParams("Device Sync Transfer Step Completed", params);
        }

        // This event is sent for every result, OK or not, with the step name in the event title.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Result", resultName);
        Analytics.logEventWithDeviceParams("Transfer Step Completed: Step: " + stepName, params);

        this.lastStep = step;

        SelrozoDeviceServiceWrapper.SyncResultCode error = SelrozoDeviceServiceWrapper.SyncResultCode.fromInteger(transferResult);
        boolean stepAlreadyExists = completedSteps.contains(step);
        // The list grows only with new step numbers and stops growing once it holds six entries. A
        // repeated step or a full list falls through to the last branch, which restarts the list
        // with just this step.
        boolean anyStepsFailed = completedSteps.size() > 5;
        if (!stepAlreadyExists && !anyStepsFailed) {
            completedSteps.add(step);
        }
        // Example: steps 0, 2, 4 and 5 arrive in turn and are reported as the largest step so far
        // (0, 2, 4, 5). When 6 arrives, the list holds all five required steps, so it is cleared
        // and 6 is reported. If 2 arrives after 4, the report stays at 4.
        Integer[] requiredSteps = new Integer[] {0, 2, 4, 5, 6};
        if (completedSteps.containsAll(Arrays.asList(requiredSteps))) {
            // every required step is done: report the final step
            completedSteps.clear();
            step = 6;
        } else if (!stepAlreadyExists && !anyStepsFailed) {
            int largestStep = 0;
            for (int i = 0; i < completedSteps.size(); i++) {
                largestStep = completedSteps.get(i) > largestStep ? completedSteps.get(i) : largestStep;
            }
            step = largestStep;
        } else {
            // Example: a repeated step 2 when the list is [0, 2] resets the list to [2] and
            // reports 2 unchanged.
            completedSteps.clear();
            completedSteps.add(step);
        }

        // Copied into a final local so the posted Runnable captures the adjusted value.
        final int finalStep = step;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public final void run() {
                synchronized (DeviceServiceCallbacks.this.listeners) {

                    for (ServiceListener serviceListener : DeviceServiceCallbacks.this.listeners) {
                    }
                }
            }
        });
    }

    @Override
    public final void pendingMoveSendingProgress(int errorCode, String username) {
        new StringBuilder("pendingMoveSendingProgress: errorCode:").append(errorCode).append(", username: ").append(username);
    }

    @Override
    public final void pendingMoveSendingFinished(int errorCode, int moveCount) {
        new StringBuilder("pendingMoveSendingFinished: errorCode:").append(errorCode).append(", moveCount:").append(moveCount);
    }

    @Override
    public final void loadMovesProgress(int movesCount, int percentCompleted, int errorCode) {
        synchronized (this.listeners) {

            for (ServiceListener serviceListener : this.listeners) {

                if (serviceListener instanceof TransferListener) {
                    ((TransferListener)serviceListener).onLoadMovesProgress(movesCount, percentCompleted, errorCode);
                }
            }
        }
    }

    /**
     * The request text reaches each ConnectionListener as an availability change, on the calling
     * thread.
     */
    @Override
    public final String receivedRequest(boolean bluetoothConnection, String address, String request) {

        new StringBuilder("receivedRequest(").append(bluetoothConnection).append(", ").append(address).append(", ").append(request).append(")");
        synchronized (this.listeners) {

            for (ServiceListener serviceListener : this.listeners) {

                if (serviceListener instanceof ConnectionListener) {
                    ((ConnectionListener)serviceListener).onDeviceAvailabilityChanged(request);
                }
            }
        }

        // Always answers with an empty string; listeners only receive the request text.
        return "";
    }

    /**
     * Returns 0 for every address without consulting any state.
     */
    @Override
    public final int requestWhitelisting(String ipAdress) {
        return 0;
    }

    /**
     * Progress and finish events go only to FirmwareListener instances, and the address is not
     * forwarded.
     */
    @Override
    public final void firmwareUpdateProgress(int percentCompleted, String ipAdress) {

        new StringBuilder("firmwareUpdateProgress(").append(percentCompleted).append(", ").append(ipAdress).append(")");
        synchronized (this.listeners) {

            for (ServiceListener serviceListener : this.listeners) {

                if (serviceListener instanceof FirmwareListener) {
                    ((FirmwareListener)serviceListener).onFirmwareUpdateProgress(percentCompleted);
                }
            }
        }
    }

    @Override
    public final void firmwareUpdateFinished(int errorCode, String ipAdress) {

        new StringBuilder("firmwareUpdateFinished(").append(errorCode).append(", ").append(ipAdress).append(")");
        synchronized (this.listeners) {

            for (ServiceListener serviceListener : this.listeners) {

                if (serviceListener instanceof FirmwareListener) {
                    ((FirmwareListener)serviceListener).onFirmwareUpdateFinished(errorCode);
                }
            }
        }
    }

    /**
     * Marker type. Each callback selects listeners of one sub-interface with instanceof, so a
     * class that implements several sub-interfaces receives several kinds of event.
     */
    public interface ServiceListener {
    }

    public interface FirmwareListener extends ServiceListener {

        void onFirmwareUpdateProgress(int percentCompleted);

        void onFirmwareUpdateFinished(int errorCode);
    }

    public interface TransferListener extends ServiceListener {

        void onLoadMovesProgress(int movesCount, int percentCompleted, int errorCode);
    }

    public interface ConnectionListener extends ServiceListener {

        void onDeviceConnected(String name, String serialInternal, String firmwareVersion, String serialVisible, String variant);

        /**
         * serialVisible is computed from the serial the service reported, not from a device name.
         */
        void onDeviceDisconnected(String serialInternal, String serialVisible);

        /** Receives the request text the watch sent, e.g. a DeviceAvailability or SyncRequest message. */
        void onDeviceAvailabilityChanged(String request);

        void onDeviceConnectingSoon(String name, String serialVisible);
    }
}
