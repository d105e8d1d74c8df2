/*
 * Implements the feed data source on Retrofit. authorize exchanges a username for a token through
 * MovescountService, keeps it, and builds a FeedBufferService aimed at the endpoint named in that
 * token. fetchFeedBuffer then calls that service with the token as its auth argument. getStatus
 * derives availability from network state and whether a token is held, and fetchFeedBuffer checks
 * it before each request. The token, user id and service live on the instance, and each authorize
 * that returns a token replaces them.
 */
package com.selrozo.movescount.activityfeed.core;

import android.text.TextUtils;

import com.selrozo.movescount.activityfeed.model.FeedBufferResponse;
import com.selrozo.movescount.activityfeed.retrofit.ApiClients;
import com.selrozo.movescount.activityfeed.retrofit.FeedBufferService;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.model.auth.SelrozoJWT;
import com.selrozo.movescount.rest.JsonConverterFactory;
import com.selrozo.movescount.rest.MovescountService;

import retrofit2.Response;
import retrofit2.Retrofit;

import org.jdeferred.DonePipe;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * ActivityFeed repository.
 * Handles authorizing and fetching data from the feed buffer endpoint.
 */
public final class FeedRepository implements FeedDataSource {
    private final RequestHelper connectivity;
    private final MovescountService service;
    final ApiClients config;

    String userId;
    SelrozoJWT jwt;
    FeedBufferService feedBufferService;

    public FeedRepository(final RequestHelper connectivity, final MovescountService service, final ApiClients config) {
        this.connectivity = connectivity;
        this.service = service;
        this.config = config;
    }

    @Override
    public final FeedStatus getStatus() {
        // Connectivity is checked before the token, so an offline device reports NoConnection even
        // while a token is held.
        if (!RequestHelper.isNetworkAvailable(connectivity.context)) {
            return FeedStatus.NoConnection;
        }

        // check that we have jwt
        if (jwt == null) {
            return FeedStatus.NotAuthorized;
        }

        return FeedStatus.Available;
    }

    @Override
    public final Promise<Void, NetworkError, Void> authorize(final String username) {
        return connectivity.request(service.getActivityFeedAccessToken(username))
                .then(new DonePipe<Response<SelrozoJWT>, Void, NetworkError, Void>() {
                    @Override
                    public Promise<Void, NetworkError, Void> pipeDone(Response<SelrozoJWT> result) {
                        // A response with no body or an empty token leaves the earlier jwt, userId
                        // and feedBufferService untouched.
                        boolean hasJwtToken = result.body() != null && !TextUtils.isEmpty(result.body().getToken());
                        if (hasJwtToken) {
                            userId = username;
                            jwt = result.body();
                            final String feedBufferEndPoint = jwt.getEndPointUrl(SelrozoJWT.EndPoint.FeedBuffer);
                            // The service is rebuilt only when the token names a feed buffer
                            // endpoint; otherwise any earlier feedBufferService stays in use with
                            // the new jwt.
                            if (!TextUtils.isEmpty(feedBufferEndPoint)) {
                                // JsonConverterFactory is registered before Gson, and Retrofit
                                // asks converters in registration order, so it gets the first
                                // chance at each type.
                                feedBufferService = new Retrofit.Builder()
                                    .addConverterFactory(new JsonConverterFactory())
                                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(config.gson))
                                    .baseUrl(feedBufferEndPoint)
                                    .client(config.okHttpClient)
                                        .build()
                                    .create(FeedBufferService.class);
                            }
                        }
                        // Resolves in every case, even when no token came back; callers learn the
                        // outcome from getStatus().
                        return new DeferredObject<Void, NetworkError, Void>().resolve(null);
                    }
                });
    }

    @Override
    public final Promise<FeedBufferResponse, NetworkError, Void> fetchFeedBuffer(final String feedUrl) {
        Promise<FeedBufferResponse, NetworkError, Void> promise;

        // check that we have access token
        // check that we are online
        if (getStatus() == FeedStatus.Available && feedBufferService != null) {
            final String url = feedUrl;
            final String authHeader = jwt.getToken();
            promise = connectivity.request(feedBufferService.getFeedBuffer(url, authHeader))
                    .then(new DonePipe<Response<FeedBufferResponse>, FeedBufferResponse, NetworkError, Void>() {
                        @Override
                        public Promise<FeedBufferResponse, NetworkError, Void> pipeDone(Response<FeedBufferResponse> result) {
                            // Passes on the response body as it is; Retrofit returns a null body
                            // for an unsuccessful response.
                            return new DeferredObject<FeedBufferResponse, NetworkError, Void>().resolve(result.body());
                        }
                    });
        } else {
            // Resolves with null instead of rejecting, so done callbacks downstream run with a
            // null result.
            promise = new DeferredObject<FeedBufferResponse, NetworkError, Void>().resolve(null);
        }

        return promise;
    }
}
