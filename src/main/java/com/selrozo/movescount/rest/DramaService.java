package com.selrozo.movescount.rest;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The movie ("drama") service: whether it is offered at all, and the download of scene data.
 */
public interface DramaService {

    /**
     * 200 means the service is available; 410 means it has been withdrawn.
     */
    @GET("drama/status")
    Call<Void> getStatus();

    /**
     * Downloads the file at url; the body is streamed, not buffered, so callers write it to disk.
     */
    @Streaming
    @GET
    Call<ResponseBody> getFile(@Url String url, @QueryMap Map<String, Object> params);
}
