/*
 * Holds a serial number and a list of integer-keyed string parameters, with Gson writing the list
 * under the name "config". The Builder fills the list with exactly one entry, the user agent under
 * key 1, and builds the object in its constructor. The private constructor wraps the list
 * read-only, so callers of getConfigurationParams cannot change it.
 */
package com.selrozo.movescount.manager.sdsmanager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InetGwConfiguration {

    private final String serialNumber;

    @SerializedName("config")
    private final List<ConfigurationParameter> configurationParams;

    public static class ConfigurationParameter {

        private final int key;
        private final String value;

        ConfigurationParameter(int key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class Builder {
        /**
         * Key under which the user agent string is stored; it is the only parameter the builder
         * adds.
         */
        final int USER_AGENT_KEY = 1;

        InetGwConfiguration configuration;

        public Builder(String serial, String userAgent) {
            List<ConfigurationParameter> params = new ArrayList<>();

            params.add(new ConfigurationParameter(USER_AGENT_KEY, userAgent));

            // The configuration is created here, so build() returns this same instance on every
            // call rather than a new one.
            this.configuration = new InetGwConfiguration(serial, params);
        }

        public InetGwConfiguration build() {
            return configuration;
        }
    }

    private InetGwConfiguration(String serialNumber, List<ConfigurationParameter> configurationParams) {
        this.serialNumber = serialNumber;
        // Any add or remove through the returned list throws UnsupportedOperationException.
        this.configurationParams = Collections.unmodifiableList(configurationParams);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public List<ConfigurationParameter> getConfigurationParams() {
        return configurationParams;
    }
}
