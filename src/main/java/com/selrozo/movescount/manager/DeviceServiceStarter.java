/*
 * Starts the device service as a side effect of construction. It turns off the library's OS log
 * piping, copies the bundled configuration files into the app files directory, points the service
 * at that directory, starts the service for the chosen environment, and then initializes and wakes
 * the SDS manager. The copy runs before setPaths and startService, so the files are already in the
 * directory the service is given.
 */
package com.selrozo.movescount.manager;

import android.content.Context;

import com.selrozo.common.Logger;
import com.selrozo.komposti.SelrozoDeviceServiceWrapper;
import com.selrozo.movescount.manager.sdsmanager.SdsManager;

public class DeviceServiceStarter {

    private final static String TAG = DeviceServiceStarter.class.getSimpleName();
    private final Context context;
    private final SdsManager sdsManager;
    private final SelrozoDeviceServiceWrapper serviceWrapper;
    private final BundledResourceCopier resourceCopier;

    public DeviceServiceStarter(Context context,
                                SdsManager sdsManager,
                                SelrozoDeviceServiceWrapper selrozoDeviceServiceWrapper,
                                BundledResourceCopier bundledResourceCopier
    ) {

        this.context = context;
        this.sdsManager = sdsManager;
        this.serviceWrapper = selrozoDeviceServiceWrapper;
        this.resourceCopier = bundledResourceCopier;

        Logger.setPipeToOSLoggingEnabled(false);

        this.resourceCopier.copyBundledResources();

        // Any exception from here on is caught. If startService throws, the SDS manager is never
        // initialized, but construction still completes.
        try {
            String folderPath = this.context.getFilesDir().getPath();


            // The same directory is passed for both paths.
            this.serviceWrapper.setPaths(folderPath, folderPath);

            SelrozoDeviceServiceWrapper.ServiceType serviceType;

            // the build flavor selects the service environment
            switch ("production") {

                case "preprod":
                    serviceType = SelrozoDeviceServiceWrapper.ServiceType.Preprod;
                    break;
                case "exttest":
                    serviceType = SelrozoDeviceServiceWrapper.ServiceType.ExternalTest;
                    break;
                case "fieldtest":
                    serviceType = SelrozoDeviceServiceWrapper.ServiceType.FieldTest;
                    break;
                default:
                    serviceType = SelrozoDeviceServiceWrapper.ServiceType.Production;
                    break;
            }
            this.serviceWrapper.startService("YOUR_KOMPOSTI_SERVICE_KEY", serviceType, false);

            // initialize runs before wakeupWhiteboard, and both run only after startService
            // returned without throwing.
            this.sdsManager.initialize();
            this.sdsManager.wakeupWhiteboard();

        } catch (Exception ex) {
            // Logged rather than rethrown: this runs from Application.onCreate, where a throw
            // would keep the whole app from starting.
            android.util.Log.e(TAG, "Device service failed to start", ex);
        }
    }
}
