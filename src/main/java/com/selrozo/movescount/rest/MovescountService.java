/*
 * Declares the backend calls as a Retrofit interface: Retrofit builds the implementation, and each
 * method returns a Call that the caller executes or enqueues. Fixed paths are joined to the base
 * URL, while @Url methods take an address the backend sent earlier and use it whole. Methods typed
 * with org.json's JSONObject need a converter on the Retrofit instance that can read and write
 * that type.
 */
package com.selrozo.movescount.rest;

import com.selrozo.movescount.activityfeed.model.Shout;
import com.selrozo.movescount.activityfeed.model.Thumb;
import com.selrozo.movescount.model.MediaResource;
import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveMark;
import com.selrozo.movescount.model.MoveSamples;
import com.selrozo.movescount.model.MoveTrack;
import com.selrozo.movescount.model.PrivateMember;
import com.selrozo.movescount.model.PrivateMemberReadOnly;
import com.selrozo.movescount.model.Route;
import com.selrozo.movescount.model.RouteFilter;
import com.selrozo.movescount.model.UserDevice;
import com.selrozo.movescount.model.UserDeviceDisplayedRule;
import com.selrozo.movescount.model.auth.SelrozoJWT;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import org.json.JSONObject;

/**
 * The backend REST API. Paths are relative to the base URL of the Retrofit instance; calls that
 * take a URI the backend handed out earlier (TrackURI, SamplesURI, ...) use it as given. The
 * signed-in user's credentials are added to every request by AuthQueryInterceptor.
 */
public interface MovescountService {

    // profile

    @GET("members/private")
    Call<PrivateMemberReadOnly> getPrivateMember();

    /**
     * Same endpoint as getPrivateMember, but the raw JSON object is returned, so fields that
     * PrivateMemberReadOnly does not map stay reachable.
     */
    @GET("members/private")
    Call<JSONObject> getPrivateMemberAsJSON();

    /**
     * A Void call decodes no body; the caller learns the outcome from the response status only.
     */
    @PUT("members/private")
    Call<Void> putPrivateMember(@Body PrivateMember member);

    @GET
    Call<List<String>> getPrivateMemberActivities(@Url String activitiesUri);

    // devices and sport modes

    @GET("members/private/devices/{serial}")
    Call<UserDevice> getUserDevice(@Path("serial") String serial,
                                   @Query("includeSettings") boolean includeSettings);

    /**
     * Unlike postUserDevice, the serial goes in the path and the stored device comes back in the
     * response.
     */
    @PUT("members/private/devices/{serial}")
    Call<UserDevice> putUserDevice(@Path("serial") String serial, @Body UserDevice device);

    @POST("members/private/devices")
    Call<Void> postUserDevice(@Body UserDevice device);

    /**
     * ResponseBody is handed back undecoded, so the caller must read and close it.
     */
    @GET("members/private/devices/{serial}/settings")
    Call<ResponseBody> getUserDeviceSettings(@Path("serial") String serial);

    /**
     * This path is not under members/private.
     */
    @GET("devices/rules")
    Call<List<UserDeviceDisplayedRule>> getDisplayedRules();

    // moves

    @GET("moves/private")
    Call<List<MoveHeader>> getPrivateMoveHeaders(@Query("startDate") String startDate,
                                                 @Query("createdSince") String createdSince,
                                                 @Query("modifiedSince") String modifiedSince,
                                                 @Query("maxCount") int maxCount);

    @GET("moves/private/{id}")
    Call<MoveData> getPrivateMove(@Path("id") Integer moveId);

    /**
     * The move is posted as a raw JSON object, and the backend's reply comes back in the same
     * form.
     */
    @POST("moves/private")
    Call<JSONObject> postMove(@Body JSONObject move);

    /**
     * moveId fills the path and must not be null, as in getPrivateMove.
     */
    @PUT("moves/private/{id}")
    Call<JSONObject> putMove(@Path("id") Integer moveId, @Body JSONObject move);

    /**
     * Only the status of the delete is reported; no body is decoded.
     */
    @DELETE("moves/private/{id}")
    Call<Void> deleteMove(@Path("id") Integer moveId);

    /**
     * A null fields value is left out of the query string, while compressed is always sent as true
     * or false.
     */
    @GET
    Call<MoveTrack> getMoveTrack(@Url String trackUri, @Query("fields") String fields,
                                 @Query("compressed") boolean compressed);

    /**
     * The samples URI is used whole, as with getMoveTrack.
     */
    @GET
    Call<MoveSamples> getMoveSamples(@Url String samplesUri, @Query("compressed") boolean compressed);

    @GET
    Call<List<MoveMark>> getMoveMarks(@Url String marksUri);

    @GET
    Call<List<MediaResource>> getMoveMedia(@Url String mediaResourcesUri);

    @POST("mediaresources")
    Call<Void> postMediaResource(@Body MediaResource mediaResource);

    // activity feed

    @GET("members/{username}/feedtoken")
    Call<SelrozoJWT> getActivityFeedAccessToken(@Path("username") String username);

    @POST("shouts")
    Call<Void> postShout(@Body Shout shout);

    @POST("thumbs")
    Call<Void> postThumb(@Body Thumb thumb);

    /**
     * objectType is a primitive int, so only objectId can be null, and Retrofit rejects that.
     */
    @DELETE("thumbs/{objectType}/{objectId}")
    Call<Void> deleteThumb(@Path("objectType") int objectType, @Path("objectId") Integer objectId);

    // routes

    @POST("routes/search")
    Call<List<Route>> postRouteRequest(@Body RouteFilter filter);

    /**
     * The route points come back as a raw JSON object.
     */
    @GET
    Call<JSONObject> getRoutePoints(@Url String routePointsUri);

    // video

    @GET("members/private/youtubetoken")
    Call<JSONObject> getYouTubeToken();
}
