/*
 * Wraps a native object built from a data, config and temp path, and forwards delegate
 * registration and post, get, put and delete calls to native methods. The native library is loaded
 * once, when the class is initialized. The constructors and setPaths only store the context and
 * paths. startService reads them, so they must be set before that call for the native object to
 * receive them. The nested enums map fixed ints to names, and each lookup scans every constant and
 * returns null when none matches.
 */
package com.selrozo.komposti;

import android.content.Context;

public class SDSInternalWrapper implements AutoCloseable {

    private String mDataPath;
    private String mConfigPath;
    private String mTempPath;
    private Context mContext;

    /**
     * Boxed handle returned by createSDS2paths; null until startService runs and again after
     * close.
     */
    private Long _mSDSInternal = null;

    private SDSInternalDelegate delegate;

    static final String TAG="SDSInternalWrapper";

    static {
        // Only komposti-ng is tried here, so an UnsatisfiedLinkError propagates out of class
        // initialization, whereas SelrozoDeviceServiceWrapper falls back to a second library name
        // and logs.
        System.loadLibrary("komposti-ng");
    }

    public SDSInternalWrapper(final Context context) {
        setContexts(context);
    }

    public SDSInternalWrapper(final Context context, final String dataPath, final String configPath) {
        setContexts(context);
        setPaths(dataPath, configPath);
    }

    private void setContexts(final Context context) {
        mContext = context;
    }

    @Override
    protected void finalize() {
        close();
    }

    @Override
    public void close() {
        // Only the stored handle is cleared; finalize and dispose both end here, so repeated calls
        // just set null again.
        _mSDSInternal = null;

    }

    public void dispose() {
        close();
    }

    public void setDebugLevel(DebugLevel level)
    {
        switch (level) {
            case LOG_LEVEL_TRACE:
                break;
            case LOG_LEVEL_DEBUG:
                break;
            case LOG_LEVEL_INFO:
                break;
            case LOG_LEVEL_SUCCESS:
                break;
            case LOG_LEVEL_ERROR:
                break;

        }
    }

    public void setPaths(final String dataPath, final String configPath) {
        mDataPath = dataPath;
        mConfigPath = configPath;
    }

    /**
     * Sets data and config through the two-argument form, then the temp path; the two-argument
     * form on its own leaves any earlier temp path in place.
     */
    public void setPaths(final String dataPath, final String configPath, final String tempPath) {
        setPaths(dataPath, configPath);
        mTempPath = tempPath;
    }

    public void setDelegate(SDSInternalDelegate newDelegate)
    {
        // The delegate is forwarded to native code right away, rather than at startService as in
        // SelrozoDeviceServiceWrapper.
        delegate = newDelegate;
        sdsSetDelegate(newDelegate);
    }

    public void startService(final String licenseKey, ServiceType type) {

        String tempPath = mTempPath;
        // With no temp path set and a context present, the data path doubles as the temp path;
        // with no context a null temp path is passed on.
        if(tempPath == null && mContext != null){
            tempPath = this.mDataPath;
        }
        new StringBuilder("XXX startService: mDataPath: ").append(mDataPath).append(", mConfigPath: ")
                .append(mConfigPath).append(", tempPath: ").append(tempPath);
        // The paths are passed by value at this call; a later setPaths only changes the fields.
        _mSDSInternal = createSDS2paths(mDataPath, mConfigPath, tempPath);

    }

    /**
     * Each of post, get, put and del passes its two strings straight to the matching native call
     * and returns its int unchanged; get and del put accessToken into the native parameter named
     * userName.
     */
    public int post(String url, String body) {
        return sdsPost(url, body);
    }
    public int get(String url, String accessToken) {
        return sdsGet(url, accessToken);
    }
    public int put(String url, String body) {
        return sdsPut(url, body);
    }
    public int del(String url, String accessToken) {
        return sdsDel(url, accessToken);
    }

    private native
    long   createSDS2paths(final String dataPath,
                                                    final String configPath,
                                                    final String updatesPath);
    private native
    void sdsSetDelegate(Object delegate);

    private native
    int    sdsPost(String url, String body);
    private native
    int    sdsGet(String url, String userName);
    private native
    int    sdsPut(String url, String body);
    private native
    int    sdsDel(String url, String userName);

    /**
     * TRANSFER_LOGS is 7 here but 10 in SelrozoDeviceServiceWrapper.TransferSteps, where 7 is
     * TRANSFER_STEP_NOT_STARTED, so an int must be decoded with the enum it came from.
     */
    public enum TransferSteps {

        TRANSFER_STEP_LOAD_LATEST_MOVE(0),
        TRANSFER_STEP_MC_LATEST_MOVE_SYNC(1),
        TRANSFER_STEP_LOAD_MOVES(2),
        TRANSFER_STEP_MC_MOVES_SYNC(3),
        TRANSFER_STEP_LOAD_SETTINGS(4),
        TRANSFER_STEP_MC_SETTINGS_SYNC(5),
        TRANSFER_STEP_SAVE_SETTINGS(6),
        TRANSFER_LOGS(7);

        private final int value;
        TransferSteps(int value) { this.value = value; }
        public final int getValue() { return value; }

        /**
         * Example: 4 gives TRANSFER_STEP_LOAD_SETTINGS and 8 gives null.
         */
        public static TransferSteps fromInteger(int val) {
            for (TransferSteps type : TransferSteps.values()) {
                if (type.getValue() == val) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Compares with toString(), which here is the exact, case-sensitive constant name; a null
         * or unknown string returns null.
         */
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
     * These codes run 0..6. The same-named enum in SelrozoDeviceServiceWrapper uses 200, 401, etc.,
     * so a raw int from one must never be decoded with the other.
     */
    public enum SyncResultCode {

        SYNC_RESULT_OK(0),
        SYNC_RESULT_NOT_AUTHORIZED(1),
        SYNC_RESULT_ERROR(2),
        SYNC_RESULT_DEVICE_LOST(3),
        SYNC_RESULT_DEVICE_NOT_CONNECTED(4),
        SYNC_RESULT_MISSING_CREDENTIALS(5),
        SYNC_RESULT_SERVICE_NOT_AVAILABLE(6);
        private final int value;
        SyncResultCode(int value) { this.value = value; }
        public final int getValue() { return value; }

        /**
         * Example: 3 gives SYNC_RESULT_DEVICE_LOST, while 200 gives null here.
         */
        public static SyncResultCode fromInteger(int val) {
            for (SyncResultCode type : SyncResultCode.values()) {
                if (type.getValue() == val) {
                    return type;
                }
            }
            return null;
        }

        public static SyncResultCode fromString(String val) {
            for (SyncResultCode type : SyncResultCode.values()) {
                if (type.toString().equals(val)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Values 0..7 match the first eight constants of SelrozoDeviceServiceWrapper.ServiceType.
     */
    public enum ServiceType {

        Nightly(0),
        Testing(1),
        Production(2),
        Partner(3),
        Preprod(4),
        Localhost(5),
        ExternalTest(6),
        Developer(7);

        private final int value;
        ServiceType(int value) { this.value = value; }
        public final int getValue() { return value; }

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
    public enum DebugLevel{
        LOG_LEVEL_TRACE,
        LOG_LEVEL_DEBUG,
        LOG_LEVEL_INFO,
        LOG_LEVEL_SUCCESS,
        LOG_LEVEL_ERROR
    }
}
