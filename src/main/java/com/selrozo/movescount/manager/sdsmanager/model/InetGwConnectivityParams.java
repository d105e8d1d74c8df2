package com.selrozo.movescount.manager.sdsmanager.model;

/**
 * Connectivity parameters of one inet gw: the connection status and what the gateway can reach.
 */
public class InetGwConnectivityParams {

    /**
     * 1 when the phone can pass traffic for the watch, 0 when it is offline or forced offline.
     */
    private int connectionStatus;
    private InetGwCapabilities capabilities;

    public int getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public InetGwCapabilities getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(InetGwCapabilities capabilities) {
        this.capabilities = capabilities;
    }
}
