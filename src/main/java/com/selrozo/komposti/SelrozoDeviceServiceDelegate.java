/*
 * Declares the callbacks that SelrozoDeviceServiceWrapper hands to native code: startService
 * passes the stored implementation to createMobileApp. The methods report scanning, connection,
 * pending-move and firmware progress, and per-step transfer state. Several of them return values
 * to whoever invokes them, such as the app name and version, a reply from receivedRequest, a key,
 * a user name or a whitelisting int.
 */
package com.selrozo.komposti;

public interface SelrozoDeviceServiceDelegate {

    void peripheralFound(String address, String name, int signalStrength, byte[] rawAdvData);
    void deviceConnected(String address, String name, String serialNumber, String[] services, String firmwareVersion);
    void deviceDisconnected(String address, String serialNumber);
    void deviceConnectingSoon(String address, String name, String event);
    String receivedRequest(boolean bluetoothConnection, String address, String req);
    void pendingMoveSendingProgress(int percent, String address);
    void pendingMoveSendingFinished(int success, int errorCode);
    void firmwareUpdateProgress(int percent, String address);
    void firmwareUpdateFinished(int success, String errorMessage);
    void loadMovesProgress(int percent, int counter, int totalCount);

    String getAppName();
    String getAppVersion();
    int requestWhitelisting(String deviceId);
    String getKeyRequest(String deviceId);
    String getUserNameRequest(String deviceId);

    void transferStepStarted(int step, String deviceId);
    void transferStepProgress(int step, String deviceId);
    void transferStepCompleted(int step, int result, String deviceId, String message, int errorCode);
}
