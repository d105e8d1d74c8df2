/*
 * Forwards each request down the OkHttp chain unchanged and returns the response as it came back.
 */
package com.selrozo.movescount.rest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Hands every request on unchanged.
 */
public final class PassThroughInterceptor implements Interceptor {

    @Override
    public Response intercept(final Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
