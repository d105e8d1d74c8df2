/*
 * Uploads locally stored devices to the remote service one at a time by chaining promises. Each
 * postDevices overload starts from an already resolved promise and appends one step per selected
 * storage entry, so each upload starts only after the previous one has succeeded. A rejection
 * skips the remaining steps and reaches the caller. postDevice sends the request and marks the
 * device Stored in the store on success or on a 409 response, which postDevices() later uses to
 * skip it.
 */
package com.selrozo.movescount.util;

import com.selrozo.movescount.diagnostics.events.DeviceUploadFailed;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.manager.WatchDevice;
import com.selrozo.movescount.model.UserDevice;
import com.selrozo.movescount.model.device.Device;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.DeviceStore;
import com.selrozo.movescount.storage.DeviceStorage;
import com.selrozo.movescount.storage.RecordState;

import retrofit2.Response;

import org.jdeferred.Deferred;
import org.jdeferred.DonePipe;
import org.jdeferred.FailPipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class UserDevicePoster {

    private static final String TAG = UserDevicePoster.class.getSimpleName();
    private final DeviceStore deviceStorage;
    private final RequestHelper networkManager;
    private final MovescountService movescountService;

    public UserDevicePoster(DeviceStore deviceStorage, RequestHelper networkManager, MovescountService movescountService) {
        this.deviceStorage = deviceStorage;
        this.networkManager = networkManager;
        this.movescountService = movescountService;
    }

    /**
     * Post all devices that have not been stored yet.
     *
     * @return Promise that should be resolved when all devices that have not "Stored" state
     * in the storage are posted
     */
    public Promise<Void, NetworkError, Void> postDevices() {
        // Starting from a resolved promise lets the loop attach every device step with then() in
        // the same way; if no entry is selected, the caller gets this resolved promise back.
        Deferred deviceProtectionPromise = new DeferredObject();
        deviceProtectionPromise.resolve(null);

        Promise rootPromise = deviceProtectionPromise.promise();
        // Entries that are already Stored or have no device are skipped; each kept entry is
        // chained after the previous one, so uploads run one after another in the order getAll
        // returns them.
        for (final DeviceStorage.DeviceEntry record : deviceStorage.getAll()) {
            if (record.remoteState != RecordState.Stored && record.getDevice() != null) {
                new StringBuilder().append("Adding to sync pipe: device(").append(record.getDevice().getSerialNumber()).append(")");

                // The step is attached now, but record.getDevice() is read only when the step
                // runs, after the earlier uploads have finished.
                rootPromise = rootPromise.then(new DonePipe<Void, Void, NetworkError, Void>() {
                    @Override
                    public Promise<Void, NetworkError, Void> pipeDone(Void result) {
                        return postDevice(record.getDevice());
                    }
                });
            }
        }
        return rootPromise;
    }

    /**
     * Post all devices whose serial number matches the specified watch.
     *
     * @return Promise that should be resolved when all matching devices are
     * posted.
     */
    public Promise<Void, NetworkError, Void> postDevices(WatchDevice watch) {
        Deferred deviceProtectionPromise = new DeferredObject();
        deviceProtectionPromise.resolve(null);

        Promise rootPromise = deviceProtectionPromise.promise();
        for (final DeviceStorage.DeviceEntry record : deviceStorage.getAll()) {

            Device recordDevice = record.getDevice();
            // Unlike the other overload, this one does not check remote state, so a matching
            // device that is already Stored is posted again; a null device never matches.
            // watch.serialInternal must not be null, or equals throws.
            boolean boundDevice = (recordDevice != null && watch.serialInternal.equals(recordDevice.getSerialNumber()));

            if (boundDevice) {
                new StringBuilder().append("Adding to sync pipe: device(").append(record.getDevice().getSerialNumber()).append(")");

                rootPromise = rootPromise.then(new DonePipe<Void, Void, NetworkError, Void>() {
                    @Override
                    public Promise<Void, NetworkError, Void> pipeDone(Void result) {
                        return postDevice(record.getDevice());
                    }
                });
            }
        }
        return rootPromise;
    }

    private Promise<Void, NetworkError, Void> postDevice(final Device device) {
        // Both the success and the failure of the request are mapped to a new promise; on success
        // the device is saved as Stored before the promise resolves.
        return networkManager.request(
                movescountService.postUserDevice(
                        new UserDevice(device))).then(
                new DonePipe<Response<Void>, Void, NetworkError, Void>() {
                    @Override
                    public Promise<Void, NetworkError, Void> pipeDone(Response<Void> result) {
                        deviceStorage.saveWithState(device, RecordState.Stored);
                        return new DeferredObject<Void, NetworkError, Void>().resolve(null);
                    }
                },

                new FailPipe<NetworkError, Void, NetworkError, Void>() {
                    @Override
                    public Promise<Void, NetworkError, Void> pipeFail(NetworkError result) {
                        DeferredObject<Void, NetworkError, Void> posting = new DeferredObject<Void, NetworkError, Void>();
                        // A conflict means the device is already known to the service
                        if (result.statusCode == 409) {
                            deviceStorage.saveWithState(device, RecordState.Stored);
                            posting.resolve(null);
                        } else {
                            // Any other error sends a DeviceUploadFailed event and rejects, which
                            // skips every upload chained after this one.
                            new StringBuilder("Bad request for device: ").append(device.getDeviceName());
                            new DeviceUploadFailed(result).send();
                            posting.reject(result);
                        }
                        return posting;
                    }
                });
    }
}
