/*
 * Front end to the native device-service library. Construction hands the Android context to
 * BLECentralImpl and, by reflection, to helper classes chosen from the API level the library
 * reports. startService builds a native mobile-app object around the delegate and then a native
 * device service on top of it, keeping both handles until close disposes them. Most public methods
 * are native methods or thin overloads that pass an empty device id to their native forms. Sync
 * calls return SyncOperationResult, whose int codes are read through this class's SyncResultCode
 * (200, 401 and so on). A static map shared by all instances keeps the DeviceInfo given to
 * connectPeripheral for each address.
 */
package com.selrozo.komposti;

import android.content.Context;

import com.selrozo.common.Logger;
import com.selrozo.common.SharedGattServer;

import java.lang.reflect.Method;
import java.util.HashMap;

public class SelrozoDeviceServiceWrapper implements AutoCloseable {

    private String mDataPath;
    private String mConfigPath;
    private String mTempPath;
    private Context mContext;

    /**
     * Native handles; zero means none, and close resets both to zero after disposing them.
     */
    private long _mDeviceService = 0;
    private long _mMobileApp = 0;
    private SelrozoDeviceServiceDelegate delegate;
    /**
     * Pairs a belt flag with a name; the constructor stores its serialNumber argument as mName.
     */
    public static class DeviceInfo  {

        public DeviceInfo (boolean belt, String serialNumber) {
            this.mBelt = belt;
            this.mName = serialNumber;
        }

        final boolean mBelt;
        final String mName;
    }

    /**
     * Immutable result of a native sync call; resultString is exposed only through toString.
     */
    public static class SyncOperationResult {
        private final String   resultString;
        private final int               lastStep;
        private final int               returnCode;
        private final String   errorMessage;

        /**
         * The argument order differs from the field order: resultData, the last argument, becomes
         * resultString.
         */
        public SyncOperationResult(int lastStep, int returnCode, String errorMessage, String resultData) {
            this.resultString = resultData;
            this.lastStep = lastStep;
            this.returnCode = returnCode;
            this.errorMessage = errorMessage;
        }

        /**
         * Example: okResult has lastStep 0, returnCode 200 and an empty message and data;
         * errorResult uses 500 with the given message.
         */
        public static SyncOperationResult okResult() {
            return new SyncOperationResult(0, SyncResultCode.SYNC_RESULT_OK.getValue(), "", "");
        }

        public static SyncOperationResult errorResult(String message) {
            return new SyncOperationResult(0, SyncResultCode.SYNC_RESULT_ERROR.getValue(), message, "");
        }

        public int getLastStep() {
            return lastStep;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Decodes with this class's SyncResultCode, not SDSInternalWrapper's: 401 gives
         * SYNC_RESULT_NOT_AUTHORIZED, while 3, which SDSInternalWrapper reads as DEVICE_LOST,
         * matches nothing and falls back to SYNC_RESULT_ERROR.
         */
        public SyncResultCode getSyncResultCode() {
            SyncResultCode code = SyncResultCode.fromInteger(returnCode);
            return code == null ? SyncResultCode.SYNC_RESULT_ERROR : code;
        }

        @Override
        public String toString() {
            return resultString;
        }
    }

    static final String TAG="SelrozoDeviceServiceWrp";

    /**
     * Static, so every wrapper instance shares it; it is keyed by peripheral address, and a later
     * put for the same address replaces the earlier DeviceInfo.
     */
    static HashMap<String, DeviceInfo> mDeviceInfos = new HashMap<>();

    static {
        // Tries komposti-ng, then komposti. If both fail, the error is only logged, so the class
        // still loads and the first native call, getKompostiLibAndroidAPILevel in setContexts,
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("komposti-ng");
        } catch (UnsatisfiedLinkError e) {
            try {
                System.loadLibrary("komposti");
            } catch (UnsatisfiedLinkError e2) {
                Logger.e(TAG, String.format("System.loadLibrary(komposti-ng/komposti) FAILED! Error: komposti-ng: %s, Error: komposti: %s", e, e2));
            }
        }
    }

    /**
     * Private so outside code cannot build an instance that skips setContexts.
     */
    private SelrozoDeviceServiceWrapper() {}

    public SelrozoDeviceServiceWrapper(final Context context) {
        setContexts(context);
    }

    /**
     * The replacement is registered with BLECentral before setContexts runs, so it is in place
     * before any context setup.
     */
    public SelrozoDeviceServiceWrapper(final Context context, BLECenralInterface replacement) {
        BLECentral.setBleCentralReplacement(replacement);
        setContexts(context);
    }

    public SelrozoDeviceServiceWrapper(final Context context, final String dataPath, final String configPath) {
        setContexts(context);
        setPaths(dataPath, configPath);
    }

    private void setContexts(final Context context)
    {
        // BLECentralImpl gets the context directly; the classes below get it by reflection and are
        // named only as strings, so no compile-time reference to them is needed.
        mContext = context;
        BLECentralImpl.setContext(mContext);

        // Queried from the native library, so the library must already be loaded. Below 21 only
        // the API-18 USB HID class is initialized; otherwise BLEPeripheral and the API-21 USB HID
        // class are.
        final int apiLvl = getKompostiLibAndroidAPILevel();
        Logger.d(TAG, "apiLvl = "+apiLvl);
        final String[] classesToInit;
        if (apiLvl < 21) {
            classesToInit = new String[]{
                    "com.selrozo.komposti.UsbHidHost_Android_18"
            };
        } else {
            classesToInit = new String[]{
                    "com.selrozo.komposti.BLEPeripheral",
                    "com.selrozo.komposti.UsbHidHost_Android_21"
            };
        }
        // Each class must expose a public static setContext(Context), since getMethod finds only
        // public methods; a missing method or a failing invocation is logged with Logger.e.
        for (final String className : classesToInit) {
            Class<?> initClass = null;
            Method initMethod = null;

            try {
                initClass = Class.forName(className);
                Logger.d(TAG, "got class " + className);
            } catch (ClassNotFoundException e) {
                Logger.e(TAG, "Context init failed: class " + className + " not found!");
            }
            try {
                initMethod = initClass.getMethod("setContext", Context.class);
                Logger.d(TAG, "got method " + initMethod);
            } catch (NoSuchMethodException e) {
                Logger.e(TAG, "Context init failed: setContext()-method not found!");
            }
            try {
                // Static method -> no instance.
                initMethod.invoke(null, context);
            } catch (Exception e) {
                Logger.e(TAG, "Context init failed for " + initClass.getCanonicalName() + " reason:" + e);
            }
        }

    }
    @Override
    protected void finalize() {
        Logger.d(TAG, "finalize() called");
        close();
    }

    @Override
    public void close() {
        Logger.d(TAG, "close() called");
        // Native disposal runs before the fields are zeroed, so a second close, or a later
        // finalize, passes 0 for both handles.
        disposeNativeObjects(_mDeviceService, _mMobileApp);
        _mDeviceService = 0;
        _mMobileApp = 0;
    }

    public void dispose() {
        Logger.d(TAG, "dispose() called");
        close();
    }


    public void setDebugLevel(DebugLevel level)
    {
        // Starts at 1, so a constant without a case would map to the debug level; the cases give
        // TRACE 0, DEBUG 1, INFO 2, SUCCESS 3 and ERROR 4.
        int levelInt = 1;
        switch (level) {
            case LOG_LEVEL_TRACE:
                levelInt = 0;
                break;
            case LOG_LEVEL_DEBUG:
                levelInt = 1;
                break;
            case LOG_LEVEL_INFO:
                levelInt = 2;
                break;
            case LOG_LEVEL_SUCCESS:
                levelInt = 3;
                break;
            case LOG_LEVEL_ERROR:
                levelInt = 4;
                break;

        }
        setDebugLevelImpl(levelInt);
    }

    public void setPaths(final String dataPath, final String configPath) {
        mDataPath = dataPath;
        mConfigPath = configPath;
    }

    public void setPaths(final String dataPath, final String configPath, final String tempPath) {
        setPaths(dataPath, configPath);
        mTempPath = tempPath;
    }

    public void setDelegate(SelrozoDeviceServiceDelegate newDelegate)
    {
        // The delegate is only stored here. It reaches native code when startService passes this
        // field to createMobileApp, so it must be set before startService to be handed over there.
        delegate = newDelegate;
    }

    /**
     * The mobile app must be created first, because its handle is an argument to
     * createSelrozoDeviceService. A repeated call disposes both stored handles before replacing them.
     */
    public void startService(final String licenseKey, ServiceType type, boolean bleServerLogsEnabled) {

        String tempPath = mTempPath;
        // With neither a temp path nor a context, tempPath stays null and is passed on as is.
        if(tempPath == null && mContext != null){
            // Without an explicit temp path, the app's external cache directory is used, or the
            // internal cache directory when external storage is unavailable.
            java.io.File cacheDir = this.mContext.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = this.mContext.getCacheDir();
            }
            tempPath = cacheDir.getPath();
        }
        if (_mDeviceService != 0 || _mMobileApp != 0) {
            close();
        }
        _mMobileApp = createMobileApp(delegate);
        // The service type is sent as its getValue int, for example Production as 2 or FieldTest
        // as 9.
        _mDeviceService = createSelrozoDeviceService(_mMobileApp, licenseKey, mDataPath, mConfigPath, tempPath, bleServerLogsEnabled, type.getValue());

    }

    /**
     * Each overload without a device id passes an empty string to the same native method that the
     * overload with a device id calls.
     */
    public SyncOperationResult syncDeviceSettings() {
        return syncDeviceSettingsImpl("");
    }
    public SyncOperationResult syncDeviceSettings(final String deviceId) {
        return syncDeviceSettingsImpl(deviceId);
    }
    public SyncOperationResult syncDeviceMoves() {
        return syncDeviceMovesImpl("");
    }
    public SyncOperationResult syncDeviceMoves(final String deviceId) {
        return syncDeviceMovesImpl(deviceId);
    }
    public SyncOperationResult syncDevice() {
        return syncDeviceImpl("");
    }
    public SyncOperationResult syncDevice(final String deviceId) {
        return syncDeviceImpl(deviceId);
    }
    public SyncOperationResult syncPendingMoves() {
        return syncPendingMovesImpl();
    }
    public SyncOperationResult loadMoves(HashMap<String, String> params) {
        return loadMovesImpl(params, "");
    }
    public SyncOperationResult loadMoves(HashMap<String, String> params, final String deviceId) {
        return loadMovesImpl(params, deviceId);
    }
    /**
     * Unlike the other sync-style calls, this returns the native String directly rather than a
     * SyncOperationResult.
     */
    public String loadSportModes() {
        return loadSportModesImpl("");
    }
    public String loadSportModes(final String deviceId) {
        return loadSportModesImpl(deviceId);
    }
    public SyncOperationResult saveSportModes() {
        return saveSportModesImpl("");
    }
    public SyncOperationResult saveSportModes(final String deviceId) {
        return saveSportModesImpl(deviceId);
    }
    public SyncOperationResult syncDeviceTime(boolean force) {
        return syncDeviceTimeImpl(force, "");
    }
    public SyncOperationResult syncDeviceTime(boolean force, final String deviceId) {
        return syncDeviceTimeImpl(force, deviceId);
    }

    public int getBatteryLevel() {
        return getBatteryLevel("");
    }
    public String[] getCredentials() {
        return getCredentials("");
    }
    public boolean setCredentials(final String userName, final String accessToken) {
        return setCredentials(userName, accessToken, "");
    }
    public String getLogBook() {
        return getLogBook("");
    }

    public String getSmlData(final String command) {
        return getSmlData(command, "");
    }
    /**
     * The single argument fills the native XmlData parameter, the empty string or options fills
     * the native deviceId, and the answer buffer is null.
     */
    public boolean setSmlData(final String deviceId) {
        return setSmlData(deviceId, "", null );
    }
    public boolean setSmlData(final String deviceId, final String options) {
        return setSmlData(deviceId, options, null);
    }

    /**
     * A non-null info is stored in the shared map under address before the native connect,
     * replacing any earlier entry; a null info leaves an existing entry in place.
     */
    public boolean connectPeripheral(final String address, DeviceInfo info) {
        if(info != null) {
            mDeviceInfos.put(address, info);
        }
        return connectPeripheral(address);
    }

    public void ensureConnection() {
        // Does nothing when getInstance returns null.
        final SharedGattServer server = SharedGattServer.getInstance(this.mContext,false);
        if( server != null ){
            server.ensureConnection();
        }
    }

    public boolean isFirmwareUpdateAvailable() {
        return isFirmwareUpdateAvailable("");
    }
    public SyncResultCode updateFirmware( boolean forceUpdate) {
        return updateFirmware(forceUpdate, "");
    }
    public SyncResultCode updateFirmware( boolean forceUpdate, final String deviceId) {
        return updateFirmware(forceUpdate, deviceId, "");
    }
    /**
     * Returns null when the native int matches no constant; for example, 0 matches none because
     * these codes start at 200.
     */
    public SyncResultCode updateFirmware( boolean forceUpdate, final String deviceId, final String firmwarePath) {
        return SyncResultCode.fromInteger(updateFirmwareImpl(forceUpdate, deviceId, firmwarePath));
    }

    public String getConnectedDeviceInfo() {
        return getConnectedDeviceInfo("");
    }

    private native
    int getKompostiLibAndroidAPILevel();

    /**
     * Returns the handle that startService stores in _mMobileApp and then passes to
     * createSelrozoDeviceService.
     */
    private native
    long   createMobileApp( SelrozoDeviceServiceDelegate delegate );

    private native
    long   createSelrozoDeviceService(long mobile, final String licenseKey, final String dataPath, final String configPath, final String updatesPath, boolean bleServerLogsEnabled, int type);

    /**
     * Receives both handles together; close calls it with the stored values.
     */
    private native
    void disposeNativeObjects(long pDeviceService, long pMobile);

    public native
    String getKompostiVersion();

    public native
    String getKompostiBuildDate();

    public native String getCurrentDevice();

    public native boolean setCurrentDevice(final String address);

    public native String [] getConnectedDevices();

    public native
    boolean scanPeripherals();

    public native
    boolean stopScanning();

    public native
    boolean cancelConnectRequest();

    public native
    boolean connectPeripheral(String serialNumber);

    public native
    boolean disconnectPeripheral(String serialNumber);

    public native
    int getNumberOfPendingMoves();
    public native
    SyncOperationResult syncPendingMovesImpl();

    public native
    SyncOperationResult syncDeviceSettingsImpl(String deviceId);

    public native
    SyncOperationResult syncDeviceMovesImpl(String deviceId);

    public native
    SyncOperationResult syncDeviceImpl(String deviceId);

    public native
    SyncOperationResult loadMovesImpl(HashMap<String, String> parameters, final String deviceId);

    public native
    String loadSportModesImpl(final String deviceId);

    public native
    SyncOperationResult saveSportModesImpl(final String deviceId);

    public native
        SyncOperationResult syncDeviceTimeImpl(boolean force, final String deviceId);

    public native
    int getBatteryLevel(String deviceId);

    public native
    String[] getCredentials(String deviceId);

    public native
    boolean setCredentials(String userName, String accessToken, String deviceId);

    public native
    boolean sendLogs();

    public native
    String getLog(int logLevel);

    public native
    String getLogBook(String deviceId);

    public native
    String getSmlData(final String command, String deviceId);

    /**
     * Both overloads in this class pass null for smlVarAnswerStr.
     */
    public native
    boolean setSmlData(final String XmlData, String deviceId, StringBuilder smlVarAnswerStr);

    public native
    String[] getWhitelist();

    public native
    String[] getBlacklist();

    public native
    int removeFromWhitelist(String deviceId);

    public native
    int clearBlacklist();

    public native
    boolean isFirmwareUpdateAvailable(final String deviceId);

    public native
    int updateFirmwareImpl( boolean forceUpdate, final String deviceId, final String firmwarePath);

    public native
    String getConnectedDeviceInfo(final String deviceId);

    private native
    void setDebugLevelImpl(int level);

    /**
     * Only this enum has SYNC_RESULT_DEVICE_NOT_SUPPORTED (501); getSyncResultCode and
     * updateFirmware decode through it.
     */
    public enum SyncResultCode {

        SYNC_RESULT_OK(200),
        SYNC_RESULT_NOT_AUTHORIZED(401),
        SYNC_RESULT_ERROR(500),
        SYNC_RESULT_DEVICE_LOST(408),
        SYNC_RESULT_DEVICE_NOT_CONNECTED(404),
        SYNC_RESULT_MISSING_CREDENTIALS(403),
        SYNC_RESULT_DEVICE_NOT_SUPPORTED(501),
        SYNC_RESULT_SERVICE_NOT_AVAILABLE(503);

        private final int value;
        SyncResultCode(int value) { this.value = value; }
        public final int getValue() { return value; }

        /**
         * Example: 404 gives SYNC_RESULT_DEVICE_NOT_CONNECTED, and an unknown value gives null.
         */
        public static SyncResultCode fromInteger(int val) {
            for (SyncResultCode type : SyncResultCode.values()) {
                if (type.getValue() == val) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Matches the exact, case-sensitive constant name; a null or unknown string returns null.
         */
        public static SyncResultCode fromString(String val) {
            for (SyncResultCode type : SyncResultCode.values()) {
                if (type.toString().equals(val)) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum DebugLevel{
        LOG_LEVEL_TRACE,
        LOG_LEVEL_DEBUG,
        LOG_LEVEL_INFO,
        LOG_LEVEL_SUCCESS,
        LOG_LEVEL_ERROR
    }

    /**
     * Values 0..6 match SDSInternalWrapper.TransferSteps, but from 7 on they differ: 7 here is
     * TRANSFER_STEP_NOT_STARTED, and TRANSFER_LOGS is 10.
     */
    public enum TransferSteps {

        TRANSFER_STEP_LOAD_LATEST_MOVE(0),
        TRANSFER_STEP_MC_LATEST_MOVE_SYNC(1),
        TRANSFER_STEP_LOAD_MOVES(2),
        TRANSFER_STEP_MC_MOVES_SYNC(3),
        TRANSFER_STEP_LOAD_SETTINGS(4),
        TRANSFER_STEP_MC_SETTINGS_SYNC(5),
        TRANSFER_STEP_SAVE_SETTINGS(6),
        TRANSFER_STEP_NOT_STARTED(7),
        TRANSFER_STEP_EXCEPTION(8),
        TRANSFER_SETUP_CREDENTIALS(9),
        TRANSFER_LOGS(10),
        TRANSFER_TIMELINE(11);

        private final int value;
        TransferSteps(int value) { this.value = value; }
        public final int getValue() { return value; }

        public static TransferSteps fromInteger(int val) {
            for (TransferSteps type : TransferSteps.values()) {
                if (type.getValue() == val) {
                    return type;
                }
            }
            return null;
        }

        public static TransferSteps fromString(String val) {
            for (TransferSteps type : TransferSteps.values()) {
                if (type.toString().equals(val)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * getValue is the int passed as type to createSelrozoDeviceService. Values 0..7 match
     * SDSInternalWrapper.ServiceType, and 8 to 10 exist only here.
     */
    public enum ServiceType {

        Nightly(0),
        Testing(1),
        Production(2),
        Partner(3),
        Preprod(4),
        Localhost(5),
        ExternalTest(6),
        Developer(7),
        CloudConnectivity(8),
        FieldTest(9),
        Unknown(10);

        private final int value;
        ServiceType(int value) { this.value = value; }
        public final int getValue() { return value; }

        /**
         * Example: 8 gives CloudConnectivity, and 11 gives null.
         */
        public static ServiceType fromInteger(int val) {
            for (ServiceType type : ServiceType.values()) {
                if (type.getValue() == val) {
                    return type;
                }
            }
            return null;
        }

        public static ServiceType fromString(String val) {
            for (ServiceType type : ServiceType.values()) {
                if (type.toString().equals(val)) {
                    return type;
                }
            }
            return null;
        }
    }

}
