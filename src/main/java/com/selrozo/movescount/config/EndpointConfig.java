/*
 * Describes an endpoint by the name and URL string that implementers return.
 */
package com.selrozo.movescount.config;

public interface EndpointConfig {

    String getName();

    String getUrl();

}
