/*
 * Holds a token and a list of key/value service endpoints. It resolves an EndPoint to its URL by
 * matching the enum's name string against the keys.
 */
package com.selrozo.movescount.model.auth;

import java.util.List;

public class SelrozoJWT {

    public enum EndPoint {

        FeedBuffer(ServiceUrlFb),
        EventBuffer("ServiceUrlEb")

        ;

        private final String name;

        public final String getName() {
            return name;
        }

        EndPoint(String name) {
            this.name = name;
        }

    }

    private String Token;

    private List<ServiceEndPoint> ServiceEndpoints;

    public List<ServiceEndPoint> getServiceEndpoints() {
        return ServiceEndpoints;
    }

    public String getToken() {
        return Token;
    }

    public static class ServiceEndPoint {

        private String Key;
        private String Value;

        public String getKey() {
            return Key;
        }

        public String getValue() {
            return Value;
        }

    }

    /**
     * Returns the value of the first entry whose key matches, or null when the list is null or
     * nothing matches. A null key simply fails to match, since equals is called on the endpoint's
     * name.
     */
    public String getEndPointUrl(EndPoint endPoint) {

        if (ServiceEndpoints != null) {

            for (ServiceEndPoint serviceEndpoint : ServiceEndpoints) {

                if (endPoint.getName().equals(serviceEndpoint.getKey())) {

                    return serviceEndpoint.getValue();
                }
            }
        }

        return null;
    }

    public static final String ServiceUrlFb = "ServiceUrlFb";

}
