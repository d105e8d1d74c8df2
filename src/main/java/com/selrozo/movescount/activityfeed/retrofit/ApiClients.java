/*
 * Groups one Gson instance and one OkHttp client in final public fields so both can be passed
 * around as a single value.
 */
package com.selrozo.movescount.activityfeed.retrofit;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

public final class ApiClients {

    public final Gson         gson;
    public final OkHttpClient okHttpClient;

    public ApiClients(Gson gson, OkHttpClient okHttpClient) {
        this.gson = gson;
        this.okHttpClient = okHttpClient;
    }
}
