/*
 * Retrofit interface for fetching a feed buffer. Each call supplies its own request URL through
 * @Url and sends the token as the token query parameter.
 */
package com.selrozo.movescount.activityfeed.retrofit;

import com.selrozo.movescount.activityfeed.model.FeedBufferResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FeedBufferService {
    @GET
    Call<FeedBufferResponse> getFeedBuffer(@Url String baseUrl, @Query("token") String token);
}
