package com.selrozo.movescount.rest;

import java.net.URI;

/**
 * Where the services are reached. The addresses written in the code are the shipped ones. For
 * runs and tests on this machine the system property "app.backend" (for example
 * http://127.0.0.1:8080) takes the place of their scheme, host and port; path and query stay.
 */
public final class BackendUrl {
    public static final String PROPERTY = "app.backend";

    private BackendUrl() {
    }

    /**
     * The shipped address as given when app.backend is unset or empty. Otherwise, for example,
     * "https://api.example/drama/drama" becomes "http://127.0.0.1:8080/drama/drama".
     */
    public static String of(final String shipped) {
        String local = System.getProperty(PROPERTY, "");
        if (local.isEmpty()) {
            return shipped;
        }
        if (local.endsWith("/")) {
            local = local.substring(0, local.length() - 1);
        }
        final URI uri = URI.create(shipped);
        return local + shipped.substring(uri.getScheme().length() + "://".length() + uri.getRawAuthority().length());
    }
}
