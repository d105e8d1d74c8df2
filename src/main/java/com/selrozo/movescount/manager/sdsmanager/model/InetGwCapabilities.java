package com.selrozo.movescount.manager.sdsmanager.model;

/**
 * Three independent capability flags for one inet gw. InetGwConnectivity.Builder creates one
 * instance per builder and attaches it to the connectivity params, so its with* calls write here.
 */
public class InetGwCapabilities {

    /**
     * Unset flags read as false, so a gateway reports no capability unless one is set.
     */
    private boolean movescountCapability;
    private boolean cacheCapability;
    private boolean internetCapability;

    /**
     * Get movescount capability state for inet gw
     *
     * @return true if inet gw has capability to communicate with movescount backend
     */
    public boolean isMovescountCapability() {
        return movescountCapability;
    }

    /**
     * Set movescount capability state for inet gw
     *
     * @param val true if inet gw has capability to communicate with movescount backend
     */
    public void setMovescountCapability(boolean val) {
        this.movescountCapability = val;
    }

    /**
     * Get cache capability state for inet gw
     *
     * @return true if inet gw has capability to communicate with cache server
     */
    public boolean isCacheCapability() {
        return cacheCapability;
    }

    /**
     * Set cache capability state for inet gw
     *
     * @param val true if inet gw has capability to communicate with cache server
     */
    public void setCacheCapability(boolean val) {
        this.cacheCapability = val;
    }

    /**
     * Get internet capability state for inet gw
     *
     * @return true if inet gw has capability to communicate with internet
     */
    public boolean isInternetCapability() {
        return internetCapability;
    }

    /**
     * Set internet capability state for inet gw
     *
     * @param val true if inet gw has capability to communicate with internet
     */
    public void setInternetCapability(boolean val) {
        this.internetCapability = val;
    }
}
