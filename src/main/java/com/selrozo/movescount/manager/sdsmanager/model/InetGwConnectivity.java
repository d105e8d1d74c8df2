package com.selrozo.movescount.manager.sdsmanager.model;

/**
 * Connectivity state of one inet gw. The constructor is private, so instances come only from
 * Builder.
 */
public class InetGwConnectivity {

    private String serialNumber;
    private InetGwConnectivityParams connectivityParams;

    /**
     * Creates new inet gw connectivity object
     *
     * @param serialNumber inetgw serial number
     */
    private InetGwConnectivity(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Get serial number of inet gw
     *
     * @return inet gw serial number
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Set inet gw serial number
     *
     * @param serialNumber inet gw serial number
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Get inet gw connectivity params
     *
     * @return inet gw connectivity params
     */
    public InetGwConnectivityParams getConnectivityParams() {
        return connectivityParams;
    }

    /**
     * Set inet gw connectivity parameters
     *
     * @param connectivityParams inet gw connectivity parameters
     */
    public void setConnectivityParams(InetGwConnectivityParams connectivityParams) {
        this.connectivityParams = connectivityParams;
    }

    /**
     * Enables creation of inet gw connectivity param structure
     */
    public static class Builder {

        InetGwConnectivity connectivity;
        /**
         * The builder keeps references to the inner objects so that with* calls can change them
         * after they are attached.
         */
        InetGwConnectivityParams connectivityParams;
        InetGwCapabilities capabilities;

        /**
         * Creates new builder for inetgw connectivity
         *
         * @param serial inet gw serial number
         */
        public Builder(String serial) {
            // Wires connectivity to params to capabilities once, here. Later with* calls mutate
            // these same objects, so settings reach the built connectivity whatever their order.
            connectivity = new InetGwConnectivity(serial);
            connectivityParams = new InetGwConnectivityParams();
            connectivity.setConnectivityParams(connectivityParams);
            capabilities = new InetGwCapabilities();
            connectivityParams.setCapabilities(capabilities);
        }

        /**
         * Sets connectivity status for inetgw
         *
         * @param status connectivity status
         * @return builder instance
         */
        public Builder withConnectionStatus(int status) {
            // Stored as given, with no range check.
            connectivityParams.setConnectionStatus(status);
            return this;
        }

        /**
         * Sets movescount capability for given inet gw.
         *
         * @param val true if inetgw can communicate with movescount servers
         * @return builder instance
         */
        public Builder withMovescountCapability(boolean val) {
            capabilities.setMovescountCapability(val);
            return this;
        }

        /**
         * Sets cache capability for given inet gw.
         *
         * @param val true if inetgw can communicate with movescount cache server
         * @return builder instance
         */
        public Builder withCacheCapability(boolean val) {
            capabilities.setCacheCapability(val);
            return this;
        }

        /**
         * Sets internet capability for given inet gw
         *
         * @param val true if inetgw can communicate with internet servers
         * @return builder instance
         */
        public Builder withInternetCapability(boolean val) {
            capabilities.setInternetCapability(val);
            return this;
        }

        /**
         * Gets InetGwConnectivity object
         *
         * @return InetGwConnectivity object
         */
        public InetGwConnectivity build() {
            // Returns the same mutable instance on every call. Calling with* after build changes
            // an object already handed out, and two builds share all state.
            return connectivity;
        }
    }
}
