/*
 * Bridges Java and native code. The constructor keeps only the context, and setDelegate hands the
 * delegate to native code. The public event methods (send, receive, connect and disconnect
 * completions, and bypass connect and disconnect) forward their arguments unchanged to matching
 * native methods. close, dispose and finalize all end by clearing the stored handle field.
 */
package com.selrozo.komposti;

import android.content.Context;

import com.selrozo.common.Logger;

public class NGBLEWrapper implements AutoCloseable {
    static final String TAG = "NGBLEWrapper";

    public enum DebugLevel {LOG_LEVEL_TRACE, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_SUCCESS, LOG_LEVEL_ERROR}

    private Long _mNGBLE = null;

    private Context mContext;

    private NGBLEDelegate delegate;

    private native void wbSetDelegate(Object delegate);
    private native void setDebugLevelImpl(int debugLevel);

    private native void wbSendCompleted(long sendId, boolean success);
    private native void wbDataReceived(String deviceId, byte[] bytes, int length);
    private native void wbConnectCompleted(String deviceId, boolean success);
    private native void wbDisconnectCompleted(String deviceId, boolean success);

    private native void wbBypassConnect(String deviceId);
    private native void wbBypassDisconnect(String deviceId);

    private void setContexts(Context context) {
        mContext = context;
    }

    public NGBLEWrapper(Context context) {
        setContexts(context);
    }

    /**
     * Finalization also routes to close, so a wrapper dropped without close still clears its
     * handle.
     */
    @Override
    protected void finalize() {
        Logger.d(TAG, "finalize() called");
        close();
    }
    @Override
    public void close() {
        Logger.d(TAG, "close() called");
        _mNGBLE = null;
    }

    public void dispose() {
        Logger.d(TAG, "dispose() called");
        close();
    }

    /* maps the debug level to the native level number */
    public void setDebugLevel(DebugLevel l) {
        // Each constant maps to its position in the enum, so TRACE is 0 and ERROR is 4.
        int lev = 0;
        switch (l) {
            case LOG_LEVEL_TRACE:  lev = 0; break;
            case LOG_LEVEL_DEBUG: lev = 1; break;
            case LOG_LEVEL_INFO: lev = 2; break;
            case LOG_LEVEL_SUCCESS: lev = 3; break;
            case LOG_LEVEL_ERROR: lev = 4; break;
        }
        setDebugLevelImpl(lev);
    }

    /**
     * Keeps the delegate on the Java side as well, then registers it with native code, which
     * receives it as a plain Object.
     */
    public void setDelegate(NGBLEDelegate delegate) {
        this.delegate = delegate;
        Logger.d(TAG, "XXX Calling wbSetDelegate(delegate)");

        wbSetDelegate(delegate);
    }

    public void startService() {
        Logger.d(TAG, "XXX calling connectWb(). ");
    }

    /**
     * Blocks the calling thread for about five seconds in two sleeps. An interrupt ends the
     * current sleep early and restores the interrupt flag, which makes the next sleep throw at
     * once.
     */
    public void testWb() {
        // wait a second
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // then four more
        try {
            Thread.sleep(4000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void sendCompleted(long sendId, boolean success)
    {
        // The log shows only the low 32 bits of sendId in hex; for example, 0x1000000AB logs as
        // ab. The native call gets the full value.
        Logger.d(TAG, "XXX sendCompleted: calling wbSendCompleted("+Long.toHexString((int)(sendId & 0xffffffffL))+", "+success+")" );
        wbSendCompleted(sendId, success);
    }
    public void dataReceived(String deviceId, byte[] data, int requestLength)
    {
        wbDataReceived(deviceId, data, requestLength);
    }
    public void connectCompleted(String deviceId, boolean success)
    {
        wbConnectCompleted(deviceId, success);
    }
    public void disconnectCompleted(String deviceId, boolean success)
    {
        wbDisconnectCompleted(deviceId, success);
    }
    public void bypassConnect(String deviceId)
    {
        wbBypassConnect(deviceId);
    }
    public void bypassDisconnect(String deviceId)
    {
        wbBypassDisconnect(deviceId);
    }
}
