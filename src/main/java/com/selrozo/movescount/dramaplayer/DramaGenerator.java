/*
 * Builds a timeline JSON for a short movie of one stored move through a chain of asynchronous
 * steps, and reports progress, an error or the finished timeline and data folder through a Result
 * callback. The constructor loads and decompresses the move record. tryCompleteData then starts a
 * member-profile request and a reverse geocode of the start point, and whichever finishes last
 * assembles one move JSON. That move drives a scene-data zip download, and the unpacked weather
 * and elevation files feed three JavaScript passes in turn: story, translation and timeline. Every
 * step checks the shared mFailed flag, and fail() clears intermediate state so later callbacks
 * stop.
 */
package com.selrozo.movescount.dramaplayer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.EventBuilder;
import com.selrozo.movescount.manager.FileDownloadCallback;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.model.MediaResource;
import com.selrozo.movescount.model.move.util.JsonDateTimeValueSerializer;
import com.selrozo.movescount.rest.BackendUrl;
import com.selrozo.movescount.rest.DramaService;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.MoveStorage;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.DeviceInfo;
import com.selrozo.movescount.util.GzipDecoder;
import com.selrozo.movescount.util.IOUtils;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.jsonparser.JsonSerializer;

import retrofit2.Call;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coordinates one generation run and keeps its per-run state in fields. Once fail() runs, mFailed
 * stays true and every later pipeline step returns early.
 */
@SuppressWarnings("ConstantConditions")
public class DramaGenerator {

    private static final String TAG = "DramaGenerator";

    /**
     * Target timeline length in seconds. It picks the timelineLogics script, so 60 loads
     * timelineLogics/60sec.js. setNewLength changes it and reruns only the timeline pass.
     */
    private int mLength = 60;

    private final Context mContext;

    private final SettingsStore mPreferences;
    private final UserProfile mUserProfile;
    private final AssetManager mAssetManager;
    private final MoveRepository mMoveStorage;
    private final RequestHelper mNetworkManager;
    private final DramaService mDramaService;
    private final MovescountService mMovescountService;
    private final DeviceInfo mDeviceInfo;

    /**
     * Set in the constructor and nulled by fail(), so callbacks that arrive after a failure must
     * check mFailed before they use it.
     */
    private Result mCallback;
    /**
     * Header, track and samples as JSON text. Track and samples hold the decompressed point arrays
     * and are cleared once the move JSON is assembled.
     */
    private String mHeader;
    private String mTrack;
    private String mSamples;
    /**
     * Backend MoveID, or 0 when the header has none. It is written as the move's id, which
     * scenedataReqParams sends as moveid, and it is logged as ID in analytics events.
     */
    private int mMoveIdBackend;

    /**
     * Member profile JSON text, null until the member request succeeds.
     */
    private String mMember;
    /**
     * Parsed move JSON. processSceneData adds a weather object to it before the story pass.
     */
    private JSONObject mMove;
    /**
     * Place JSON text, or the literal text null when geocoding found nothing. A non-null value
     * means the geocode step has finished.
     */
    private String mPlace;

    /**
     * Zones JSON text, plus the elevation literal built from the hgt files on the next field. Both
     * are inlined into the getTimeline call.
     */
    private String mZonesFile;
    private String mElevationData;
    /**
     * Kept so setNewLength can rebuild the timeline without rerunning the story and translation
     * passes.
     */
    private String mTranslatedStory;
    /**
     * Final timeline JSON that is handed to onComplete.
     */
    private String mTimeline;
    private String mMediaResources;

    /**
     * Set on the first tryCompleteData call so the member request and the geocode start only once,
     * even though each of their callbacks calls tryCompleteData again.
     */
    private boolean mMemberDataRequested;
    /**
     * Sticky failure flag. Once fail() sets it, every pipeline step returns early and onError is
     * not called again.
     */
    private boolean mFailed;

    /**
     * Folder under the cache dir where the scene zip is unpacked. Its absolute path is passed to
     * onComplete.
     */
    private File mDataDir;

    /**
     * Evaluator for the current JavaScript pass. Each pass replaces it, and fail() and succeed()
     * clear it.
     */
    private JavascriptEvaluator mJavascript;

    private static final String FAIL_OUT_OF_MEMORY = "[0x0400] OutOfMemoryError";

    /**
     * Progress sink for one run: onStatus gets step labels, onError gets at most one message, and
     * onComplete gets the timeline together with the unpacked data folder.
     */
    public interface Result {

        void onStatus(String status);

        void onError(String error);

        void onComplete(String timelineJSON, String dataDir);
    }

    /**
     * The callback must be non-null, because it is used right away for the first status message.
     */
    public DramaGenerator(StorageId moveId,
                          Context context,
                          SettingsStore preferences,
                          UserProfile userProfile,
                          MoveRepository moveStorage,
                          RequestHelper networkManager,
                          DramaService dramaService,
                          MovescountService movescountService,
                          DeviceInfo deviceInfo,
                          Result callback) {
        mContext = context;
        mPreferences = preferences;
        mUserProfile = userProfile;
        mAssetManager = mContext.getAssets();
        mMoveStorage = moveStorage;
        mNetworkManager = networkManager;
        mDramaService = dramaService;
        mMovescountService = movescountService;
        mDeviceInfo = deviceInfo;
        mCallback = callback;
        mCallback.onStatus("Syncing move data");

        JsonSerializer serializer = JsonSerializer.builder()
                .registerValueSerializer(DateTime.class,
                        new JsonDateTimeValueSerializer("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                .build();

        MoveStorage.MoveRecord moveRecord = mMoveStorage.getRecord(moveId);

        // A missing record fails at once, before any request is started.
        if (moveRecord.exists()) {
            mHeader = serializer.toString(moveRecord.getHeader());
            // A record without a track or samples gets an empty string here. decompressString
            // turns that into null, so the check below fails.
            mTrack = If.notNull(moveRecord.getTrack()) ? serializer.toString(moveRecord.getTrack()) : "";
            mSamples = If.notNull(moveRecord.getSamples()) ? serializer.toString(moveRecord.getSamples()) : "";
            mMoveIdBackend = If.notNull(moveRecord.getHeader().MoveID) ? moveRecord.getHeader().MoveID.intValue() : 0;

            // Each stored blob is a JSON object whose named field holds base64 gzip data.
            // Decompression replaces the blob with the plain point-array text.
            mTrack = decompressString(mTrack, "CompressedTrackPoints");
            mSamples = decompressString(mSamples, "CompressedSampleSets");

            // Null also results when decompressString has already called fail(). The second fail()
            // then logs analytics again but sends no second onError.
            if (mTrack == null || mSamples == null) {
                sendFailureAnalytics("[0x0010] Invalid Move Record");
                fail("[0x0010] Invalid Move Record");
            } else {
                // Starts the member and place lookups. The constructor returns before they finish.
                tryCompleteData();
            }
        } else {
            sendFailureAnalytics("[0x0001] No move");
            fail("[0x0001] No move");
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void appendResourceToJsonArray(JSONArray json, String filename, MediaResource resource) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

            String timestamp = null;
            if (resource.TakenDate != null) {
                timestamp = format.format(resource.TakenDate.toDate());
            }

            JSONObject mediaResource = new JSONObject();

            mediaResource.put("UUID", filename);

            if (timestamp != null) {
                mediaResource.put("TakenDate", timestamp);
            }
            // Latitude and Longitude are written only as a pair, so a half-set location is left
            // out.
            if (resource.Latitude != null && resource.Longitude != null) {
                mediaResource.put("Latitude", resource.Latitude);
                mediaResource.put("Longitude", resource.Longitude);
            }

            json.put(mediaResource);
        } catch (JSONException ignored) {
        }
    }

    private void sendFailureAnalytics(String failure) {
        HashMap<String, String> data = new HashMap<>();
        data.put("Message", failure);
        data.put("ID", Integer.toString(mMoveIdBackend));
        Analytics.logEventWithParams("Movie Generation Media Resources Download Failed", data);
    }

    /**
     * Stops the run without notifying. fail() sets mFailed, so pending network, geocode and script
     * callbacks return early or fail quietly, and the callback is dropped.
     */
    void cancel() {
        fail("Cancel", false); // NOTE: Does not call onError()
    }

    /**
     * Called from the constructor and from both lookup callbacks. The first call starts the
     * lookups, and the call that finds every part present builds the move JSON and moves on.
     */
    private void tryCompleteData() {
        if (mFailed)
            return;

        if (mHeader != null && !mMemberDataRequested) {
            mMemberDataRequested = true;

            double startLatitude;
            double startLongitude;
            try {
                // Start coordinates come from the serialized header. A header without them fails
                // before any request is made.
                JSONObject headerObject = new JSONObject(mHeader);
                startLatitude = headerObject.getDouble("StartLatitude");
                startLongitude = headerObject.getDouble("StartLongitude");
            } catch (JSONException e) {
                fail("[0x0200] Cannot access location from" + "header: " + e.getMessage());
                return;
            }

            mCallback.onStatus("Fetching member info");
            final EventBuilder event = Analytics.newEvent("Movie Generation FetchMemberInfo").startTimer();
            mNetworkManager.request(mMovescountService.getPrivateMemberAsJSON())
                    .done(new DoneCallback<Response<JSONObject>>() {
                        @Override
                        public void onDone(Response<JSONObject> result) {
                            event.stopTimer();
                            // The response body's JSON text is embedded verbatim in the move, and
                            // completion is then checked again.
                            mMember = result.body().toString();
                            tryCompleteData();
                        }
                    }).fail(new FailCallback<NetworkError>() {
                @Override
                public void onFail(NetworkError error) {
                    event.stopTimer();
                    fail("[0x0300] Member data fetch failure (" + error.statusCode + "): " + error.responseMessage);
                }
            });

            // Reverse geocoding does blocking I/O, so it runs on an AsyncTask background thread.
            // onPostExecute then stores the result on the main thread.
            new AsyncTask<Double, Void, Address>() {
                @Override
                protected Address doInBackground(Double... doubles) {
                    try {
                        Geocoder geocoder = new Geocoder(mContext);
                        // Asks for at most one address for the start point.
                        List<Address> addresses = geocoder.getFromLocation(doubles[0], doubles[1], 1);
                        // The geocoder may return null when no backend service is available
                        if (addresses != null && addresses.size() > 0)
                            return addresses.get(0);
                    } catch (IOException ignore) {
                    }
                    // A failure and an empty result both end as null, which still completes the
                    // place step below.
                    return null;
                }

                @Override
                protected void onPostExecute(Address address) {
                    // The literal text null makes the move JSON read place: null while still
                    // marking this step as done.
                    mPlace = "null";
                    if (address != null) {
                        try {
                            JSONObject placeJSON = new JSONObject();
                            // Address getters may return null, and JSONObject.put with a null
                            // value removes the key, so missing address parts are simply omitted.
                            placeJSON.put("ISOcountryCode", address.getCountryCode());
                            placeJSON.put("postalCode", address.getPostalCode());
                            placeJSON.put("name", address.getThoroughfare());
                            placeJSON.put("locality", address.getLocality());
                            placeJSON.put("administrativeArea", address.getAdminArea());
                            placeJSON.put("country", address.getCountryName());
                            placeJSON.put("subLocality", address.getSubLocality());
                            placeJSON.put("thoroughfare", address.getThoroughfare());
                            mPlace = placeJSON.toString();
                            new StringBuilder("PLACE ").append(mPlace);
                        } catch (JSONException ignore) {
                        }
                    }
                    tryCompleteData();
                }
            }.execute(startLatitude, startLongitude);

        }

        // Completion gate: both lookups must have finished. Track and samples are non-null only
        // until the first assembly.
        if (mMoveStorage != null && mHeader != null && mTrack != null && mSamples != null && mMember != null && mPlace != null) {
            StringBuilder moveBuilder = new StringBuilder();
            try {
                // Built by concatenation because every part is already JSON text. For a move with
                // id 42 the text starts { "id": 42, "header": and continues with the header.
                moveBuilder.append("{ \"id\": ");
                moveBuilder.append(mMoveIdBackend);
                moveBuilder.append(", \"header\": ").append(mHeader);
                moveBuilder.append(", \"member\": ").append(mMember);
                moveBuilder.append(", \"place\": ").append(mPlace);
                // The track array is wrapped so the move reads track.TrackPoints, which is the
                // path boundingRect expects.
                moveBuilder.append(", \"track\": { \"TrackPoints\": ").append(mTrack).append(" }");
                moveBuilder.append(", \"samples\": ").append(mSamples);
                // A null mMediaResources is appended as the four letters null, which parses as a
                // JSON null.
                moveBuilder.append(", \"mediaResources\": ").append(mMediaResources);
                moveBuilder.append("}");
            } catch (OutOfMemoryError e) {
                fail(FAIL_OUT_OF_MEMORY);
                return;
            }
            // Dropping the raw strings frees memory before parsing and keeps this gate from
            // passing a second time.
            mSamples = null;
            mTrack = null;
            processMoveData(moveBuilder.toString());
        }
    }

    /**
     * Parses the assembled text into mMove and then starts the scene download. A parse error or
     * memory exhaustion ends the run.
     */
    private void processMoveData(String move) {
        mCallback.onStatus("Process move data");

        JSONObject moveJSON;
        try {
            moveJSON = new JSONObject(move);
        } catch (JSONException e) {
            fail("[0x0500] Invalid move object: " + e.getMessage());
            return;
        } catch (OutOfMemoryError e) {
            fail(FAIL_OUT_OF_MEMORY);
            return;
        }
        mMove = moveJSON;

        // False means no request parameters could be built, for example because the track is
        // empty.
        if (!fetchScenedata()) {
            fail("[0x0600] Scenedata failed");
        }
    }

    /**
     * Builds the story script from assets chosen by the move's ActivityID and starts getStory. It
     * returns true once evaluation has started, and false when the config, the move size or memory
     * stops it; the caller turns false into a failure.
     */
    private boolean generateStory() {

        boolean result = false;

        if (mFailed)
            return result;

        mCallback.onStatus("Generating story");

        try {
            String sourcecode = "";
            // The config is looked up with the activity ID as a string key, so ActivityID 3 reads
            // entry "3", otherwise the fallback entry. With neither entry present, only
            // storyLib.js is loaded.
            final int activityID = mMove.getJSONObject("header").getInt("ActivityID");
            JSONObject configuration = new JSONObject(sourceFile("storyConfig.json"));

            JSONObject config = configuration.optJSONObject(String.valueOf(activityID));
            if (config == null) {
                config = configuration.optJSONObject("fallback");
            }

            if (config != null) {
                ArrayList<JSONObject> logics = new ArrayList<>();
                ArrayList<JSONObject> distributions = new ArrayList<>();

                // storyLogics and distributions may each be a single object or an array of
                // objects. Each object's file names a script in the matching asset folder.
                if (config.optJSONObject("storyLogics") != null) {
                    logics.add(config.getJSONObject("storyLogics"));
                } else if (config.optJSONArray("storyLogics") != null) {
                    JSONArray storyLogics = config.getJSONArray("storyLogics");
                    for (int i = 0; i < storyLogics.length(); i++) {
                        logics.add(storyLogics.getJSONObject(i));
                    }
                }

                if (config.optJSONObject("distributions") != null) {
                    distributions.add(config.getJSONObject("distributions"));
                } else if (config.optJSONArray("distributions") != null) {
                    JSONArray distributionArray = config.getJSONArray("distributions");
                    for (int i = 0; i < distributionArray.length(); i++) {
                        distributions.add(distributionArray.getJSONObject(i));
                    }
                }

                // Scripts are joined with newlines in config order: logic files first, then
                // distribution files, and storyLib.js last.
                for (JSONObject logic : logics) {
                    sourcecode += sourceFile("storyLogics/" + logic.getString("file")) + "\n";
                }
                for (JSONObject dist : distributions) {
                    sourcecode += sourceFile("distributions/" + dist.getString("file")) + "\n";
                }
            }

            sourcecode += sourceFile("storyLib.js");

            String moveString = mMove.toString();
            // Moves longer than 20,000,000 characters are not evaluated. result is still false at
            // this point, so the caller fails the run.
            if (moveString.length() > 20000000) {
                return result;
            }

            // Every line that can throw JSONException lies above this one, so the catch below
            // always leaves result false.
            result = true;

            String.format("Story JavascriptEvaluator start (sourceCode size=%d moveString size=%d)",
                    sourcecode.length(), moveString.length());

            String askString;
            try {
                // The move and the options are inlined as JavaScript literals, giving
                // getStory({...},{"language":"en",...}).
                askString = "getStory(" + moveString + "," + storyOptions() + ")";
            } catch (OutOfMemoryError e) {
                return false;
            }

            // The evaluator reports back through this callback, and a story result feeds the
            // translation pass.
            mJavascript = new JavascriptEvaluator(mContext, sourcecode, askString, new JavascriptEvaluator.Result() {
                @Override
                public void onResult(String json) {
                    processStory(json);
                }

                @Override
                public void onError() {
                    fail("[0x0700] Story generation failed");
                }
            });
        } catch (JSONException je) {
            new StringBuilder("Error storyConfig.json: ").append(je.getMessage());
        }

        return result;
    }

    /**
     * Returns null for empty input, or after calling fail() on a JSON error. Otherwise it returns
     * the base64 gzip payload stored under key, decoded to text.
     */
    private String decompressString(String string, String key) {
        String decompressedString = null;
        if (!If.isEmpty(string)) {
            try {
                JSONObject json = new JSONObject(string);
                String compressed = json.getString(key);
                decompressedString = GzipDecoder.base64decompress(compressed);
            } catch (JSONException e) {
                fail("[0x0630] error: " + e.getMessage());
            }
        }
        return decompressedString;
    }

    /**
     * Scans every track point for the minimum and maximum latitude and longitude. An empty array,
     * a missing coordinate or a missing track yields null.
     */
    private RectF boundingRect(JSONObject move) {

        RectF boundingRect = null;

        try {
            JSONArray trackPoints = move.getJSONObject("track").getJSONArray("TrackPoints");

            if (trackPoints.length() == 0) {
                // Thrown so an empty track shares the null return of the catch below.
                throw new JSONException("Empty TrackPoints array");
            }

            double minLatitude = trackPoints.getJSONObject(0).getDouble("Latitude");
            double maxLatitude = trackPoints.getJSONObject(0).getDouble("Latitude");
            double minLongitude = trackPoints.getJSONObject(0).getDouble("Longitude");
            double maxLongitude = trackPoints.getJSONObject(0).getDouble("Longitude");

            for (int i = 1; i < trackPoints.length(); i++) {
                double latitude = trackPoints.getJSONObject(i).getDouble("Latitude");
                double longitude = trackPoints.getJSONObject(i).getDouble("Longitude");

                minLatitude = Math.min(minLatitude, latitude);
                maxLatitude = Math.max(maxLatitude, latitude);
                minLongitude = Math.min(minLongitude, longitude);
                maxLongitude = Math.max(maxLongitude, longitude);
            }

            // With the ratio at 0 both paddings are 0, so the box is the exact track extent. A
            // ratio of 0.1 over a 0.2-degree span would add 0.02 degrees on each side.
            double padRatio = 0;
            double latitudePadding = (maxLatitude - minLatitude) * padRatio;
            double longitudePadding = (maxLongitude - minLongitude) * padRatio;

            // left/top hold the top-left corner (lat/lon), right/bottom the bottom-right corner
            boundingRect = new RectF(
                    (float) (maxLatitude + latitudePadding),
                    (float) (minLongitude - longitudePadding),
                    (float) (minLatitude - latitudePadding),
                    (float) (maxLongitude + longitudePadding)
            );

        } catch (JSONException e) {
            new StringBuilder("2Invalid move object: ").append(e.getMessage());
        }

        return boundingRect;
    }

    /**
     * Reads big-endian signed 16-bit samples and returns them comma-separated: bytes 0x01 0xF4
     * give 500, and 0xFF 0xFF give -1. It expects an even byte count, since an odd trailing byte
     * makes data[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    static String hgtToJSON(byte[] data) {
        // The initial capacity assumes about five characters per sample.
        StringBuilder builder = new StringBuilder(data.length / 2 * 5);
        for (int i = 0; i < data.length; i += 2) {
            int altitudeRaw = data[i + 0] & 0xFF;
            altitudeRaw <<= 8;
            altitudeRaw |= data[i + 1] & 0xFF;
            // The cast keeps the sign, so raw values above 32767 come out negative.
            short altitude = (short) altitudeRaw;
            if (i != 0) {
                builder.append(",");
            }
            builder.append(altitude);
        }
        return builder.toString();
    }

    private void sceneRequestAnalytics(String queryId, long moveId, double duration, RectF rect) {
        // Duration is in seconds and is converted to hours before bucketing. For example,
        // 5400 s becomes 1.5 and lands in 1_2h.
        int durationHoursInt = (int) (duration / 60 / 60);
        String durationBucket;

        // Buckets use the unrounded hours. Only the large-duration event uses the truncated
        // integer, so 20.7 h is logged as 20.
        double durationHours = duration / 60 / 60;

        if (durationHours < 0.5) {
            durationBucket = "0_0.5h";
        } else if (durationHours < 1) {
            durationBucket = "0.5_1h";
        } else if (durationHours < 2) {
            durationBucket = "1_2h";
        } else if (durationHours < 4) {
            durationBucket = "2_4h";
        } else if (durationHours < 8) {
            durationBucket = "4_8h";
        } else if (durationHours < 16) {
            durationBucket = "8_16h";
        } else {
            durationBucket = "16h+";
            {
                HashMap<String, String> data = new HashMap<>();
                data.put("ID", Long.toString(moveId));
                data.put("Duration", Integer.toString(durationHoursInt));
                Analytics.logEventWithParams("Movie Duration Large", data);
            }
        }

        {
            HashMap<String, String> data = new HashMap<>();
            data.put("Duration", durationBucket);
            Analytics.logEventWithParams("Movie Duration", data);
        }

        String distanceBucket;
        float[] results = new float[3];
        // rect holds the corner with the larger latitude and smaller longitude and the opposite
        // corner, so results[0] is the box diagonal in metres. The extra array slots receive
        // bearings.
        Location.distanceBetween(rect.left, rect.top, rect.right, rect.bottom, results);
        double distance = results[0];
        int distanceKmInt = (int) (distance / 1000);

        // Bucketing uses whole kilometres after truncation, so 4.9 km counts as 4 and lands in
        // 0_5km.
        double distanceKm = distanceKmInt;
        if (distanceKm < 5) {
            distanceBucket = "0_5km";
        } else if (distanceKm < 10) {
            distanceBucket = "5_10km";
        } else if (distanceKm < 20) {
            distanceBucket = "10_20km";
        } else {
            distanceBucket = "20km+";
            {
                HashMap<String, String> data = new HashMap<>();
                data.put("ID", Long.toString(moveId));
                // Large distances are rounded down to tens, so 57 km is logged as 50.
                data.put("Distance", Integer.toString(distanceKmInt / 10 * 10));
                Analytics.logEventWithParams("Movie Distance Large", data);
            }
        }

        {
            HashMap<String, String> data = new HashMap<>();
            data.put("Distance", distanceBucket);
            Analytics.logEventWithParams("Movie Distance", data);
        }

        String.format("sessionid: %s moveid: %d\nduration: %.2f min [%s]\ndistance: %.2f km [%s]\n", queryId, moveId, duration / 60, durationBucket, distance / 1000, distanceBucket);
    }

    /**
     * Builds the scene-download query from the bounding box, move id, local start time and
     * duration. It returns null if the box or any header field is missing, and sends analytics
     * only when the query is complete.
     */
    private Map<String, Object> scenedataReqParams(JSONObject move) {

        RectF rect = boundingRect(move);
        if (rect == null) {
            return null;
        }

        Map<String, Object> params = null;

        try {
            long moveId = move.getLong("id");
            double duration = move.getJSONObject("header").getDouble("Duration");
            String queryId = mPreferences.getAppSession();

            params = new HashMap<>();
            params.put("moveid", moveId);
            params.put("localdate", move.getJSONObject("header").getString("LocalStartTime"));
            params.put("zone2", 20);
            // Corner mapping follows boundingRect: left is the larger latitude, top the smaller
            // longitude, right the smaller latitude and bottom the larger longitude.
            params.put("bottomrightlat", rect.right);
            params.put("topleftlat", rect.left);
            params.put("topleftlon", rect.top);
            params.put("bottomrightlon", rect.bottom);
            params.put("duration", duration);
            params.put("maps", true);
            params.put("satellite", true);
            params.put("elevation", true);
            params.put("weather", true);
            params.put("queryid", queryId);
            params.put("deviceos", "android");
            params.put("deviceversion", Build.VERSION.RELEASE);
            // A device id is sent only when the GPU id is shorter than 128 characters. The
            // total-memory figure is appended to it, so an id of abc with memory 4096 gives
            // abc4096.
            String deviceid = mDeviceInfo.getDeviceGPUUniqueID();
            if (deviceid.length() < 128) {
                params.put("deviceid", String.format("%s%s", deviceid, Long.toString(DeviceInfo.getTotalMemory())));
            }

            sceneRequestAnalytics(queryId, moveId, duration, rect);
        } catch (JSONException e) {
            new StringBuilder("Invalid move object: ").append(e.getMessage());
            params = null;
        }

        return params;
    }

    /**
     * Returns true once the download is queued, and false when no parameters could be built. The
     * outcome arrives later in the done or fail handler.
     */
    private boolean fetchScenedata() {
        boolean ret = false;
        Map<String, Object> params = scenedataReqParams(mMove);
        mCallback.onStatus("Fetching scene data");
        if (params != null) {

            ret = true;

            File cacheDir = mContext.getCacheDir();
            final File targetFile = new File(cacheDir, "drama.zip");

            final EventBuilder event = Analytics.newEvent("Movie Generation FetchSceneData").startTimer();

            // Removes an earlier drama.zip so an old download is never unpacked in place of this
            // one.
            if (targetFile.exists())
                targetFile.delete();

            String urlStr = BackendUrl.of("https://scenedata.example/drama/drama");
            String.format("Fetch drama.zip\n%s?%s", urlStr, params);
            RequestHelper networkManager = mNetworkManager;
            // Retrofit's enqueue runs the request off the calling thread. The deferred is handed
            // to FileDownloadCallback, and its done and fail handlers below continue the run.
            Call<ResponseBody> call = mDramaService.getFile(urlStr, params);
            DeferredObject<File, NetworkError, Void> deferred = new DeferredObject<>();
            call.enqueue(new FileDownloadCallback(networkManager, targetFile, deferred));

            deferred.promise().done(new DoneCallback<File>() {
                @Override
                public void onDone(File result) {
                    event.stopTimer();
                    EventBuilder processEvent = Analytics.newEvent("Movie Generation ProcessSceneData").startTimer();
                    // Unpacking and the start of the story pass happen here, timed as a separate
                    // event.
                    processSceneData(result);
                    processEvent.stopTimer();
                }
            }).fail(new FailCallback<NetworkError>() {
                @Override
                public void onFail(NetworkError error) {
                    event.stopTimer();

                    // Defaults keep every analytics field filled when the error has no throwable
                    // or no message.
                    String e = "NoException";
                    String sm = "NoException";
                    String msg = "";
                    String message = "";
                    String mapData = "";
                    String elevationData = "";
                    String weatherData = "";
                    String satelliteData = "";
                    if (error.throwable != null) {
                        msg = error.throwable.toString();
                        if (error.throwable.getMessage() != null) {
                            sm = error.throwable.getMessage();
                        }
                    }
                    // The exception label is the text before " exception:", so "HTTP exception:
                    // 500" gives HTTP. The pos > 0 test skips an empty prefix.
                    int pos = sm.indexOf(" exception:");
                    if (pos > 0) {
                        e = sm.substring(0, pos);
                    }
                    String.format("Fetch onFailure, msg = %s, smsg = %s, e = %s", sm, e, msg);
                    String errorString;
                    // Timeouts are labelled directly. Other failures also read the first line of
                    // the saved error body.
                    if (error.throwable instanceof SocketTimeoutException) {
                        e = "SocketTimeoutException";
                        errorString = "[0x0801] Scenedata download failed [" + e + "]";
                    } else {
                        errorString = "[0x0802] Scenedata download failed [" + e + "]";
                        try {
                            BufferedReader br = new BufferedReader(new FileReader(error.file));
                            message = br.readLine();
                            br.close();
                        } catch (IOException ignore) {
                        }
                        // An empty response file yields no line
                        if (message == null) {
                            message = "";
                        }

                        // A body that mentions satelliteData is parsed for the four per-layer
                        // fields. getString throws at the first missing one, leaving that field
                        // and the later ones empty.
                        if (message.contains("satelliteData")) {
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                satelliteData = jsonObject.getString("satelliteData");
                                elevationData = jsonObject.getString("elevationData");
                                mapData = jsonObject.getString("mapData");
                                weatherData = jsonObject.getString("weatherData");

                            } catch (JSONException ignore) {
                            }
                        }
                    }
                    HashMap<String, String> data = new HashMap<>();
                    // Message carries the numeric status code rather than text.
                    data.put("Message", Integer.toString(error.statusCode));
                    data.put("ID", Integer.toString(mMoveIdBackend));
                    data.put("satelliteData", satelliteData);
                    data.put("elevationData", elevationData);
                    data.put("mapData", mapData);
                    data.put("weatherData", weatherData);
                    data.put("Exception", e);
                    data.put("json", message);
                    Analytics.logEventWithParams("Movie Generation Scene Download Failed", data);
                    fail(errorString);
                }
            });
        }
        return ret;
    }

    /**
     * Second script pass: feeds the story JSON to getTranslatedStory from translateLib.js and
     * hands the result to processTranslatedStory.
     */
    private void processStory(String json) {
        if (this.mFailed)
            return;

        mCallback.onStatus("Translating story");
        String sourcecode = sourceFile("translateLib.js");
        String askString = "getTranslatedStory(" + json + ")";

        mJavascript = new JavascriptEvaluator(mContext, sourcecode, askString, new JavascriptEvaluator.Result() {
            @Override
            public void onResult(String json) {
                processTranslatedStory(json);
            }

            @Override
            public void onError() {
                fail("[0x0900] Translated story generation failed");
            }
        });

    }

    /**
     * Changes the timeline length, reruns only the timeline pass from the cached translated story,
     * and returns true. With the same length it reports the current timeline again through
     * succeed() and returns false. succeed() dereferences mCallback and mDataDir, so this expects
     * a finished run that has not failed.
     */
    public boolean setNewLength(int newLength) {

        boolean ret;
        String.format("setNewLength %d", newLength);
        if (this.mLength != newLength) {
            this.mLength = newLength;
            processTranslatedStory(mTranslatedStory);
            ret = true;
        } else {
            succeed();
            ret = false;
        }

        return ret;
    }

    /**
     * Third pass: caches the translated story, loads timelineLib.js plus the script for mLength,
     * and calls getTimeline with the story, zones and elevation. Its result completes the run.
     */
    private void processTranslatedStory(String json) {
        if (this.mFailed)
            return;

        String.format("Translated story ready. Story size = %d", json.length());
        mTranslatedStory = json;

        // %02d pads to two digits, so a length of 5 loads timelineLogics/05sec.js.
        String sourcecode = sourceFiles(new String[]{
                "timelineLib.js",
                String.format(Locale.getDefault(), "timelineLogics/%02dsec.js", mLength)
        });
        String askString = "getTimeline(" + mTranslatedStory + "," + mZonesFile + "," + mElevationData + ")";

        mJavascript = new JavascriptEvaluator(mContext, sourcecode, askString, new JavascriptEvaluator.Result() {
            @Override
            public void onResult(String json) {
                processTimeline(json);
            }

            @Override
            public void onError() {
                fail("[0x0a00] Timeline generation failed");
            }
        });

    }

    /**
     * Unpacks the downloaded zip into the drama cache folder, merges the weather into the move,
     * loads zone elevation and starts the story pass. Missing zone parts or a failed story start
     * end the run.
     */
    private void processSceneData(File zipFile) {

        if (mFailed)
            return;

        // The same folder is used on every run, and entries overwrite files of the same name as
        // they are unpacked.
        mDataDir = new File(mContext.getCacheDir(), "drama");
        if (!unpackZip(mDataDir.getAbsolutePath() + "/", zipFile)) {
            fail("[0x0b00] Scene data unzip failed");
        } else {
            // Add weather to mMove
            String weatherFile = fileContentsString(new File(mDataDir, "weather/weather.json"));
            // Weather is optional: an empty or invalid weather.json leaves the move without it.
            try {
                JSONObject weatherJSON = new JSONObject(weatherFile);
                mMove.put("weather", weatherJSON);
            } catch (JSONException ignore) {
            }

            mZonesFile = fileContentsString(new File(mDataDir, "elevation/zones.json"));
            byte[] zone0Data = fileContentsBytes(new File(mDataDir, "elevation/zone0.hgt"));
            byte[] zone1Data = fileContentsBytes(new File(mDataDir, "elevation/zone1.hgt"));
            byte[] zone2Data = fileContentsBytes(new File(mDataDir, "elevation/zone2.hgt"));

            // All four elevation inputs are required. An empty zones.json or an unreadable hgt
            // file fails the run here.
            if (If.isEmpty(mZonesFile) || zone0Data == null || zone1Data == null || zone2Data == null) {
                fail("[0x0c00] Zone data missing");
                return;
            }

            // The keys are unquoted, so this is a JavaScript object literal rather than strict
            // JSON. It is only inlined into the getTimeline call.
            mElevationData = "{zone0: [" + hgtToJSON(zone0Data) + "], " +
                    "zone1: [" + hgtToJSON(zone1Data) + "], " +
                    "zone2: [" + hgtToJSON(zone2Data) + "]}";

            if (!generateStory())
                fail("[0x0d00] Story generation failed");
        }
    }

    private void processTimeline(String json) {
        if (mFailed)
            return;

        mTimeline = json;

        succeed();
    }

    /**
     * Story options as JSON text: language fixed to en, units from the user profile, 12h or 24h
     * from the system clock setting, and title and ending text set to their own key names.
     */
    private String storyOptions() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", "en");
            boolean isMetric = mUserProfile.getUnits().isMetric();
            jsonObject.put("units", isMetric ? "metric" : "imperial");
            jsonObject.put("timestyle", DateFormat.is24HourFormat(mContext) ? "24h" : "12h");
            jsonObject.put("titleText", "titleText");
            jsonObject.put("endingText", "endingText");
        } catch (JSONException ignore) {
        }
        return jsonObject.toString();
    }

    /**
     * Logs a failure event on every call, including repeated ones, then clears state and notifies
     * at most once.
     */
    private void fail(String error) {
        HashMap<String, String> data = new HashMap<>();
        data.put("Message", error);
        data.put("ID", Integer.toString(mMoveIdBackend));
        Analytics.logEventWithParams("Movie Generation Failed", data);
        fail(error, true);
    }

    /**
     * Clears intermediate data on every call. Only the first call sets mFailed and, when asked,
     * calls onError. Nulling mCallback afterwards means later steps cannot report, so each step
     * must check mFailed first.
     */
    private void fail(String error, boolean notifyCaller) {
        mJavascript = null;
        mZonesFile = null;
        mElevationData = null;
        mTranslatedStory = null;
        mTimeline = null;
        mDataDir = null;
        mMove = null;

        if (!mFailed) {
            mFailed = true;
            if (notifyCaller)
                mCallback.onError(error);
        }

        mCallback = null;
    }

    /**
     * Reports completion with the timeline and the data folder path. Fields other than the
     * evaluator stay set, so setNewLength can rerun the timeline.
     */
    private void succeed() {
        mJavascript = null;
        mCallback.onStatus("Generation succeeded");
        mCallback.onComplete(mTimeline, mDataDir.getAbsolutePath());
    }

    /**
     * Extracts every entry under path, which must end with a separator. On any I/O error,
     * including an entry that resolves outside the folder, it logs analytics and returns false.
     */
    private boolean unpackZip(String path, File zipFile) {

        InputStream is = null;
        ZipInputStream zis = null;

        try {
            new File(path).mkdirs();

            is = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(is));

            ZipEntry entryIn;
            byte[] buffer = new byte[1024];
            // The canonical form with a trailing separator stops a sibling folder such as drama2
            // from passing the prefix check.
            String targetDir = new File(path).getCanonicalPath() + File.separator;

            while ((entryIn = zis.getNextEntry()) != null) {
                String entryOutStr = entryIn.getName();

                // Reject entries that would be written outside the target directory
                if (!new File(path + entryOutStr).getCanonicalPath().startsWith(targetDir)) {
                    // An entry named ../other.txt, for example, resolves beside the folder and
                    // aborts the whole unpack.
                    throw new IOException("Zip entry outside target directory: " + entryOutStr);
                }

                if (entryIn.isDirectory()) {
                    File entryOut = new File(path + entryOutStr);
                    entryOut.mkdirs();
                } else {
                    File entryOut = new File(path + entryOutStr);
                    // Parent folders are created first because a file entry can arrive without its
                    // directory entry.
                    entryOut.getParentFile().mkdirs();

                    // FileOutputStream truncates any file of the same name left from an earlier
                    // run.
                    FileOutputStream fos = new FileOutputStream(path + entryOutStr);
                    try {

                        int len;
                        while ((len = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }

                    } finally {
                        fos.close();
                    }

                    zis.closeEntry();
                }

            }

        } catch (IOException ie) {

            String message = ie.getMessage();
            HashMap<String, String> data = new HashMap<>();
            data.put("Message", message);
            data.put("ID", Integer.toString(mMoveIdBackend));
            Analytics.logEventWithParams("Movie Generation Unzip Failure", data);


            return false;

        } finally {
            // zis wraps is, and both are closed here whatever the outcome.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(zis);
        }

        return true;
    }

    /**
     * Reads an asset under raw/dramatimeline as UTF-8 text. A missing asset gives an empty string,
     * which makes a later storyConfig.json parse throw.
     */
    private String sourceFile(String file) {
        String output = "";
        try {
            InputStream is = mAssetManager.open("raw/dramatimeline/" + file);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));

            final char[] buffer = new char[1024];
            StringBuilder out = new StringBuilder();
            for (; ; ) {
                int rsz = reader.read(buffer, 0, buffer.length);
                if (rsz < 0)
                    break;
                out.append(buffer, 0, rsz);
            }
            reader.close();

            is.close();
            return out.toString();

        } catch (IOException ignore) {

        }
        return output;
    }

    /**
     * Puts a newline after each script so the last line of one file never runs into the first line
     * of the next.
     */
    private String sourceFiles(String[] files) {
        String output = "";
        for (String file : files) {
            output += sourceFile(file) + "\n";
        }
        return output;
    }

    /**
     * Reads a whole file as UTF-8. Any I/O error, including a missing file, returns an empty
     * string, which callers treat as absent.
     */
    private static String fileContentsString(File file) {

        InputStream is = null;
        InputStreamReader reader = null;

        try {
            is = new FileInputStream(file);
            reader = new InputStreamReader(is, "UTF-8");

            final char[] buffer = new char[1024];
            StringBuilder out = new StringBuilder();
            for (; ; ) {
                int rsz = reader.read(buffer, 0, buffer.length);
                if (rsz < 0)
                    break;
                out.append(buffer, 0, rsz);
            }

            return out.toString();

        } catch (IOException ignore) {
            return "";
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Reads a whole file into memory. It returns null when the file is missing, unreadable or too
     * large for a single array.
     */
    public static byte[] fileContentsBytes(File file) {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(file, "r");
            long longlen = f.length();
            // A length of 2^31 casts to -2147483648, which differs from the long value, so such a
            // file returns null.
            int len = (int) longlen;
            // Files too large for a single array are not read
            if (len != longlen)
                return null;
            byte[] data = new byte[len];
            f.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(f);
        }
    }

}
