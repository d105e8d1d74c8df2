package com.selrozo.movescount.rest;

import com.selrozo.movescount.controller.CredentialStore;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the signed-in user's credentials to each request as the query parameters "userkey" and
 * "email" (the names the login page hands back). Requests made while logged out go unchanged.
 */
public final class AuthQueryInterceptor implements Interceptor {
    private final CredentialStore credentialStore;

    public AuthQueryInterceptor(final CredentialStore credentialStore) {
        this.credentialStore = credentialStore;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();
        if (!credentialStore.loggedIn) {
            return chain.proceed(request);
        }
        final HttpUrl url = request.url().newBuilder()
                .setQueryParameter("userkey", credentialStore.getUserKey())
                .setQueryParameter("email", credentialStore.getEmail())
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
