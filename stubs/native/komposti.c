/*
 * Stand-in for the native watch device library (libkomposti / libkomposti-ng), which cannot be
 * had. It carries every `native` method that com.selrozo.komposti declares and behaves as a device
 * service with no watch attached: starting the services succeeds and hands out handles, nothing is
 * ever found or connected, no callback is ever made, and every call that needs a device answers
 * "not connected" with the result codes the Java side defines:
 *   SelrozoDeviceServiceWrapper.SyncResultCode.SYNC_RESULT_DEVICE_NOT_CONNECTED = 404 and
 *   SelrozoDeviceServiceWrapper.TransferSteps.TRANSFER_STEP_NOT_STARTED = 7,
 *   SDSInternalWrapper.SyncResultCode.SYNC_RESULT_DEVICE_NOT_CONNECTED = 4.
 * The API level reported is 18, so the Java side initialises UsbHidHost_Android_18.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define KOMPOSTI_API_LEVEL 18
#define SYNC_RESULT_OK 200
#define SYNC_RESULT_DEVICE_NOT_CONNECTED 404
#define TRANSFER_STEP_NOT_STARTED 7
#define SDS_RESULT_DEVICE_NOT_CONNECTED 4
#define NO_DEVICE_MESSAGE "No device connected"

/* A started service: the delegate the Java side handed over, kept alive while the handle lives. */
typedef struct {
    jobject delegate;
} Service;

/* Delegates set without a handle (NG BLE and SDS), replaced on each set. */
static jobject ngbleDelegate = NULL;
static jobject sdsDelegate = NULL;

static jlong newService(JNIEnv *env, jobject delegate) {
    Service *service = (Service *) calloc(1, sizeof(Service));
    if (service == NULL) {
        return 0;
    }
    service->delegate = delegate != NULL ? (*env)->NewGlobalRef(env, delegate) : NULL;
    return (jlong) (intptr_t) service;
}

static void freeService(JNIEnv *env, jlong handle) {
    Service *service = (Service *) (intptr_t) handle;
    if (service != NULL) {
        if (service->delegate != NULL) {
            (*env)->DeleteGlobalRef(env, service->delegate);
        }
        free(service);
    }
}

static void replaceDelegate(JNIEnv *env, jobject *slot, jobject delegate) {
    if (*slot != NULL) {
        (*env)->DeleteGlobalRef(env, *slot);
        *slot = NULL;
    }
    if (delegate != NULL) {
        *slot = (*env)->NewGlobalRef(env, delegate);
    }
}

static jstring emptyString(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

static jobjectArray emptyStringArray(JNIEnv *env) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    if (stringClass == NULL) {
        return NULL;
    }
    return (*env)->NewObjectArray(env, 0, stringClass, NULL);
}

/* new SyncOperationResult(TRANSFER_STEP_NOT_STARTED, 404, "No device connected", "") */
static jobject noDeviceResult(JNIEnv *env) {
    jclass resultClass = (*env)->FindClass(env, "com/selrozo/komposti/SelrozoDeviceServiceWrapper$SyncOperationResult");
    if (resultClass == NULL) {
        return NULL;
    }
    jmethodID constructor = (*env)->GetMethodID(env, resultClass, "<init>", "(IILjava/lang/String;Ljava/lang/String;)V");
    if (constructor == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, resultClass, constructor, (jint) TRANSFER_STEP_NOT_STARTED,
                             (jint) SYNC_RESULT_DEVICE_NOT_CONNECTED,
                             (*env)->NewStringUTF(env, NO_DEVICE_MESSAGE), emptyString(env));
}

/* ---- com.selrozo.komposti.SelrozoDeviceServiceWrapper ---- */

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getKompostiLibAndroidAPILevel(JNIEnv *env, jobject self) {
    return KOMPOSTI_API_LEVEL;
}

JNIEXPORT jlong JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_createMobileApp(JNIEnv *env, jobject self, jobject delegate) {
    return newService(env, delegate);
}

JNIEXPORT jlong JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_createSelrozoDeviceService(JNIEnv *env, jobject self,
        jlong mobile, jstring licenseKey, jstring dataPath, jstring configPath, jstring updatesPath,
        jboolean bleServerLogsEnabled, jint type) {
    return newService(env, NULL);
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_disposeNativeObjects(JNIEnv *env, jobject self,
        jlong deviceService, jlong mobile) {
    freeService(env, deviceService);
    freeService(env, mobile);
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getKompostiVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "0.0.0-stand-in");
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getKompostiBuildDate(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, __DATE__);
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getCurrentDevice(JNIEnv *env, jobject self) {
    return emptyString(env);
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_setCurrentDevice(JNIEnv *env, jobject self, jstring address) {
    return JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getConnectedDevices(JNIEnv *env, jobject self) {
    return emptyStringArray(env);
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_scanPeripherals(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_stopScanning(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_cancelConnectRequest(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_connectPeripheral(JNIEnv *env, jobject self, jstring serialNumber) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_disconnectPeripheral(JNIEnv *env, jobject self, jstring serialNumber) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getNumberOfPendingMoves(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_syncPendingMovesImpl(JNIEnv *env, jobject self) {
    return noDeviceResult(env);
}

JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_syncDeviceSettingsImpl(JNIEnv *env, jobject self, jstring deviceId) {
    return noDeviceResult(env);
}

JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_syncDeviceMovesImpl(JNIEnv *env, jobject self, jstring deviceId) {
    return noDeviceResult(env);
}

JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_syncDeviceImpl(JNIEnv *env, jobject self, jstring deviceId) {
    return noDeviceResult(env);
}

JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_loadMovesImpl(JNIEnv *env, jobject self, jobject parameters, jstring deviceId) {
    return noDeviceResult(env);
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_loadSportModesImpl(JNIEnv *env, jobject self, jstring deviceId) {
    return emptyString(env);
}

JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_saveSportModesImpl(JNIEnv *env, jobject self, jstring deviceId) {
    return noDeviceResult(env);
}

JNIEXPORT jobject JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_syncDeviceTimeImpl(JNIEnv *env, jobject self, jboolean force, jstring deviceId) {
    return noDeviceResult(env);
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getBatteryLevel(JNIEnv *env, jobject self, jstring deviceId) {
    return -1;
}

JNIEXPORT jobjectArray JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getCredentials(JNIEnv *env, jobject self, jstring deviceId) {
    return emptyStringArray(env);
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_setCredentials(JNIEnv *env, jobject self,
        jstring userName, jstring accessToken, jstring deviceId) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_sendLogs(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getLog(JNIEnv *env, jobject self, jint logLevel) {
    return emptyString(env);
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getLogBook(JNIEnv *env, jobject self, jstring deviceId) {
    return emptyString(env);
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getSmlData(JNIEnv *env, jobject self, jstring command, jstring deviceId) {
    return emptyString(env);
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_setSmlData(JNIEnv *env, jobject self,
        jstring xmlData, jstring deviceId, jobject answer) {
    return JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getWhitelist(JNIEnv *env, jobject self) {
    return emptyStringArray(env);
}

JNIEXPORT jobjectArray JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getBlacklist(JNIEnv *env, jobject self) {
    return emptyStringArray(env);
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_removeFromWhitelist(JNIEnv *env, jobject self, jstring deviceId) {
    return SYNC_RESULT_DEVICE_NOT_CONNECTED;
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_clearBlacklist(JNIEnv *env, jobject self) {
    /* the blacklist is always empty, so clearing it succeeds */
    return SYNC_RESULT_OK;
}

JNIEXPORT jboolean JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_isFirmwareUpdateAvailable(JNIEnv *env, jobject self, jstring deviceId) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_updateFirmwareImpl(JNIEnv *env, jobject self,
        jboolean forceUpdate, jstring deviceId, jstring firmwarePath) {
    return SYNC_RESULT_DEVICE_NOT_CONNECTED;
}

JNIEXPORT jstring JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_getConnectedDeviceInfo(JNIEnv *env, jobject self, jstring deviceId) {
    return emptyString(env);
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_SelrozoDeviceServiceWrapper_setDebugLevelImpl(JNIEnv *env, jobject self, jint level) {
}

/* ---- com.selrozo.komposti.SDSInternalWrapper ---- */

JNIEXPORT jlong JNICALL
Java_com_selrozo_komposti_SDSInternalWrapper_createSDS2paths(JNIEnv *env, jobject self,
        jstring dataPath, jstring configPath, jstring updatesPath) {
    return newService(env, NULL);
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_SDSInternalWrapper_sdsSetDelegate(JNIEnv *env, jobject self, jobject delegate) {
    replaceDelegate(env, &sdsDelegate, delegate);
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SDSInternalWrapper_sdsPost(JNIEnv *env, jobject self, jstring url, jstring body) {
    return SDS_RESULT_DEVICE_NOT_CONNECTED;
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SDSInternalWrapper_sdsGet(JNIEnv *env, jobject self, jstring url, jstring userName) {
    return SDS_RESULT_DEVICE_NOT_CONNECTED;
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SDSInternalWrapper_sdsPut(JNIEnv *env, jobject self, jstring url, jstring body) {
    return SDS_RESULT_DEVICE_NOT_CONNECTED;
}

JNIEXPORT jint JNICALL
Java_com_selrozo_komposti_SDSInternalWrapper_sdsDel(JNIEnv *env, jobject self, jstring url, jstring userName) {
    return SDS_RESULT_DEVICE_NOT_CONNECTED;
}

/* ---- com.selrozo.komposti.NGBLEWrapper ---- */

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbSetDelegate(JNIEnv *env, jobject self, jobject delegate) {
    replaceDelegate(env, &ngbleDelegate, delegate);
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_setDebugLevelImpl(JNIEnv *env, jobject self, jint debugLevel) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbSendCompleted(JNIEnv *env, jobject self, jlong sendId, jboolean success) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbDataReceived(JNIEnv *env, jobject self, jstring deviceId, jbyteArray bytes, jint length) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbConnectCompleted(JNIEnv *env, jobject self, jstring deviceId, jboolean success) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbDisconnectCompleted(JNIEnv *env, jobject self, jstring deviceId, jboolean success) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbBypassConnect(JNIEnv *env, jobject self, jstring deviceId) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_NGBLEWrapper_wbBypassDisconnect(JNIEnv *env, jobject self, jstring deviceId) {
}

/* ---- com.selrozo.komposti.BLECentral (static callbacks into the stack) ---- */

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_BLECentral_deviceDiscovered(JNIEnv *env, jclass clazz, jint index,
        jstring address, jstring name, jint rssi, jbyteArray record) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_BLECentral_deviceFound(JNIEnv *env, jclass clazz, jint clientHandle) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_BLECentral_deviceLost(JNIEnv *env, jclass clazz, jint clientHandle) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_BLECentral_dataAvailableCallback(JNIEnv *env, jclass clazz, jint clientHandle) {
}

/* ---- com.selrozo.komposti.UsbHidHost_Android_18 ---- */

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_UsbHidHost_1Android_118_deviceFound(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_com_selrozo_komposti_UsbHidHost_1Android_118_deviceLost(JNIEnv *env, jobject self) {
}
