/*
 * Converts between JSON text and the app's model objects with Gson, and reports most caught
 * failures as analytics events through parsingFailed. Each public method builds its own Gson with
 * only the adapters its type needs, so an adapter affects only the calls that register it. Readers
 * differ on failure: list readers return an empty list, getMovePostResult returns a default
 * object, others return null, and getUserDevice lets exceptions reach the caller. The nested
 * adapters map enum-like types to integer or string codes, DateTime to formatted text, and
 * comma-keyed metric tables to one entry per key.
 */
package com.selrozo.movescount.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.selrozo.movescount.diagnostics.events.JsonParsingFailed;
import com.selrozo.movescount.activityfeed.model.ObjectType;
import com.selrozo.movescount.model.MediaResource;
import com.selrozo.movescount.model.MetricTypes;
import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveMark;
import com.selrozo.movescount.model.MovePostResult;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.model.MoveTrackPoint;
import com.selrozo.movescount.model.PointOfInterest;
import com.selrozo.movescount.model.UserDevice;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceDisplayedRule;
import com.selrozo.movescount.model.Workout;
import com.selrozo.movescount.model.WorkoutStep;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JSONHelper {
    private static final String TAG = "JSONHelper";

    // Send analytics error event if JSON parse fails
    private static void parsingFailed(String type, String message) {
        // Messages are cut to at most 255 characters, so a 300-character Gson error keeps only its
        // first 255; a null message is sent as an empty string.
        if (message != null) {
            int msgLen = Math.min(message.length(), 255);
            message = message.substring(0, msgLen);
        } else {
            message = "";
        }
        new JsonParsingFailed(type, message).send();
    }

    /**
     * Reads a json file and returns its contents as string
     * @return String = content of the file
     */
    public static String readJsonFromFile(InputStream jsonStream) {
        // Lines are joined with no separator, so the returned text has no line breaks; each + also
        // copies the whole text read so far.
        String resultString = "";
        BufferedReader reader = null;
        try {
            // Decoding is fixed to UTF-8 whatever the device's default charset is.
            reader = new BufferedReader(new InputStreamReader(jsonStream, "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                resultString = resultString + line;
                line = reader.readLine();
            }
        } catch (IOException e) {
            // A read error yields null rather than partial text; the finally block still runs and
            // closes the reader.
            return null;
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and stream; a close error
            // is ignored so it cannot replace the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }

        return resultString;
    }

    /**
     * Loads the bundled activities manifest from assets, decoding the metric map, metric types and
     * graph types through the nested adapters, then calls replaceEmptyMetricsFromFallback on it;
     * returns null on any parse or runtime failure.
     */
    public static ActivitiesManifest getActivityManifest(Context context) {
        String json = "";
        try {
            // If the asset cannot be opened, json stays empty and only a stack trace is printed;
            // the failure surfaces below, when Gson yields no manifest.
            json = readJsonFromFile(context.getAssets().open("raw/activities.json"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The adapter is registered for this exact parameterized type, so it handles fields
        // declared as Map<String, ActivityMetric> and no other map type.
        Type activityMetricsType = new TypeToken<Map<String, ActivitiesManifest.ActivityMetric>>() {
        }.getType();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(activityMetricsType, new ActivityMetricTypeAdapter())
                .registerTypeAdapter(MetricTypes.MetricType.class, new MetricTypeAdapter())
                .registerTypeAdapter(MetricTypes.GraphType.class, new GraphTypeAdapter())
                .create();

        ActivitiesManifest manifest = null;
        try {
            // Gson returns null for empty input, and the next call then throws
            // NullPointerException, which the RuntimeException branch reports and turns into a
            // null result.
            manifest = gson.fromJson(json, ActivitiesManifest.class);
            manifest.replaceEmptyMetricsFromFallback();
        } catch (JsonParseException jpe) {
            parsingFailed("activities.json", jpe.getMessage());
            manifest = null;
        } catch (RuntimeException rte) {
            parsingFailed("activities.json", rte.getMessage());
            manifest = null;
        }

        return manifest;
    }

    /**
     * Any parse failure is reported and replaced by an empty mutable list instead of null.
     */
    public static List<MediaResource> getMediaResources(String json) {
        Type resourceListType = new TypeToken<List<MediaResource>>() {
        }.getType();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new SelrozoDateTypeAdapter())
                .create();

        List<MediaResource> mediaresources;
        try {
            mediaresources = gson.fromJson(json, resourceListType);
        } catch (JsonParseException jpe) {
            parsingFailed("MediaResources", jpe.getMessage());
            mediaresources = new ArrayList<MediaResource>();
        } catch (RuntimeException rte) {
            parsingFailed("MediaResources", rte.getMessage());
            mediaresources = new ArrayList<MediaResource>();
        }

        return mediaresources;
    }

    /**
     * Unlike most single-object readers here, a failure returns a default-constructed
     * MovePostResult rather than null.
     */
    public static MovePostResult getMovePostResult(String json) {
        Gson gson = new GsonBuilder().create();

        MovePostResult postResult;
        try {
            postResult = gson.fromJson(json, MovePostResult.class);
        } catch (JsonParseException jpe) {
            parsingFailed("MovePostResult", jpe.getMessage());
            postResult = new MovePostResult();
        } catch (RuntimeException rte) {
            parsingFailed("MovePostResult", rte.getMessage());
            postResult = new MovePostResult();
        }

        return postResult;
    }

    /**
     * Returns null on failure, so callers must check before use.
     */
    public static Workout getWorkout(String json) {
        Gson gson = new GsonBuilder().create();

        Workout workout;
        try {
            workout = gson.fromJson(json, Workout.class);
        } catch (JsonParseException jpe) {
            parsingFailed("Workout", jpe.getMessage());
            workout = null;
        } catch (RuntimeException rte) {
            parsingFailed("Workout", rte.getMessage());
            workout = null;
        }

        return workout;
    }

    /**
     * Gson builds an ArrayList for a List type token, which lets the generic result be assigned to
     * an ArrayList here.
     */
    public static ArrayList<WorkoutStep> getWorkoutSteps(String json) {
        Type workoutStepsType = new TypeToken<List<WorkoutStep>>() {
        }.getType();
        Gson gson = new GsonBuilder().create();

        ArrayList<WorkoutStep> workoutSteps;
        try {
            workoutSteps = gson.fromJson(json, workoutStepsType);
        } catch (JsonParseException jpe) {
            parsingFailed("WorkoutSteps", jpe.getMessage());
            workoutSteps = new ArrayList<WorkoutStep>();
        } catch (RuntimeException rte) {
            parsingFailed("WorkoutSteps", rte.getMessage());
            workoutSteps = new ArrayList<WorkoutStep>();
        }

        return workoutSteps;
    }

    /**
     * Unlike getJSON(UserDevice), this writer keeps null fields as JSON null and formats DateTime
     * and point-of-interest types through adapters; on failure it reports and returns null.
     */
    public static String getUserDeviceJSON(UserDevice userDevice) {
        Gson gson = new GsonBuilder().serializeNulls()
                .registerTypeAdapter(DateTime.class, new SelrozoDateTypeAdapter())
                .registerTypeAdapter(UserDeviceCustomMode.class, new UserDeviceCustomModeTypeAdapter())
                .registerTypeAdapter(PointOfInterest.PointOfInterestType.class, new POITypeAdapter())
                .create();
        String result = null;

        try {
            result = gson.toJson(userDevice);
        } catch (JsonParseException jpe) {
            parsingFailed("UserDevice", jpe.getMessage());
        } catch (RuntimeException rte) {
            parsingFailed("UserDevice", rte.getMessage());
        }

        return result;
    }

    /**
     * Nothing is caught here: any Gson or adapter exception, including a non-numeric POI code,
     * propagates to the caller.
     */
    public static UserDevice getUserDevice(String json) throws RuntimeException {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new SelrozoDateTypeAdapter())
                .registerTypeAdapter(PointOfInterest.PointOfInterestType.class, new POITypeAdapter())
                .create();
        UserDevice userDevice = gson.fromJson(json, UserDevice.class);
        return userDevice;
    }

    /**
     * The list adapter lets the payload be either an array or a single rule object, and both
     * become a list; failures give an empty list.
     */
    public static List<UserDeviceDisplayedRule> getUserDeviceDisplayedRules(String json) {
        Type displayedRuleListType = new TypeToken<List<UserDeviceDisplayedRule>>() {
        }.getType();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(displayedRuleListType, new UserDeviceDisplayedRuleTypeAdapter())
                .registerTypeAdapter(DateTime.class, new SelrozoDateTypeAdapter())
                .create();
        List<UserDeviceDisplayedRule> displayedRuleList;
        try {
            displayedRuleList = gson.fromJson(json, displayedRuleListType);
        } catch (JsonParseException jpe) {
            parsingFailed("getUserDeviceDisplayedRule", jpe.getMessage());
            displayedRuleList = new ArrayList<UserDeviceDisplayedRule>();
        } catch (RuntimeException rte) {
            parsingFailed("getUserDeviceDisplayedRule", rte.getMessage());
            displayedRuleList = new ArrayList<UserDeviceDisplayedRule>();
        }

        return displayedRuleList;
    }

    /**
     * dateFormats are tried in the given order when reading DateTime values, and with none given
     * the default millisecond pattern is used. Any exception is reported and null is returned,
     * unlike the typed list readers.
     */
    public static <T> List<T> parseJsonList(String responseString, Type type, String... dateFormats) {
        Gson g = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new SelrozoDateTypeAdapter(dateFormats))
                .create();
        List<T> result = null;
        try {
            result = g.fromJson(responseString, type);
        } catch (Exception e) {
            //Failure, the response couldn't be turned into the given type
            parsingFailed("parseJsonList", e.getMessage());
        }

        return result;
    }

    /**
     * Same handling as parseJsonList for a single object, but dates are read only with the default
     * pattern.
     */
    public static <T> T parseJson(String responseString, Class<T> type) {
        Gson g = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new SelrozoDateTypeAdapter())
                .create();
        T result = null;
        try {
            result = g.fromJson(responseString, type);
        } catch (Exception e) {
            //Failure, the response couldn't be turned into the given type
            parsingFailed("parseJson", e.getMessage());
        }

        return result;
    }

    // outgoing JSONS //

    public static String getJSONObject(Object object) {
        // Generic writer for any object; DateTime fields use the default pattern and a failure
        // yields null.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new SelrozoDateTypeAdapter())
                .create();
        String result = null;

        try {
            result = gson.toJson(object);
        } catch (Exception e) {
            parsingFailed("getJSON Object", e.getMessage());
        }

        return result;
    }

    /**
     * Same as getJSONObject, but reported under a MediaResource label.
     */
    public static String getJSON(MediaResource mediaResource) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new SelrozoDateTypeAdapter())
                .create();
        String result = null;

        try {
            result = gson.toJson(mediaResource);
        } catch (Exception e) {
            parsingFailed("getJSON MediaResource", e.getMessage());
        }

        return result;
    }

    public static String getJSON(MoveHeader header) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new SelrozoDateTypeAdapter())
                .create();
        String result = null;

        try {
            result = gson.toJson(header);
        } catch (Exception e) {
            parsingFailed("getJSON MoveHeader", e.getMessage());
        }

        return result;
    }

    /**
     * The two list adapters apply only to fields whose declared type is exactly
     * List<MoveSampleSet> or List<MoveTrackPoint>; they write each element with a separate Gson
     * that carries the date adapter.
     */
    public static String getJSON(MoveData moveData) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(new TypeToken<List<MoveSampleSet>>() {}.getType(), new SampleTypeAdapter())
                .registerTypeAdapter(new TypeToken<List<MoveTrackPoint>>() {}.getType(), new TrackPointTypeAdapter())
                .registerTypeAdapter(DateTime.class, new SelrozoDateTypeAdapter())
                .create();
        String result = null;

        try {
            result = gson.toJson(moveData);
        } catch (Exception e) {
            parsingFailed("getJSON MoveData", e.getMessage());
        }

        return result;
    }

    /**
     * Omits null fields and registers no DateTime adapter, so any DateTime here is not written
     * with the date pattern; getUserDeviceJSON is the variant with nulls and dates.
     */
    public static String getJSON(UserDevice userDevice) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(UserDeviceCustomMode.class, new UserDeviceCustomModeTypeAdapter())
                .create();
        String result = null;

        try {
            result = gson.toJson(userDevice);
        } catch (Exception e) {
            parsingFailed("getJSON UserDevice", e.getMessage());
        }

        return result;
    }

    public static String getJSON(Workout workout) {
        Gson gson = new GsonBuilder().create();
        String result = null;

        try {
            result = gson.toJson(workout);
        } catch (Exception e) {
            parsingFailed("getJSON Workout", e.getMessage());
        }

        return result;
    }

    public static String getJSON(ArrayList<WorkoutStep> workoutSteps) {
        Gson gson = new GsonBuilder().create();
        String result = null;

        try {
            result = gson.toJson(workoutSteps);
        } catch (Exception e) {
            parsingFailed("getJSON WorkoutSteps", e.getMessage());
        }

        return result;
    }

    /*** JSON Type Adapters ***/

    static public class MoveDataTypeAdapter implements JsonSerializer<MoveData> {

        /**
         * Serializes through whatever adapter the context has for MoveHeader instead of MoveData's
         * own, so the output takes the MoveHeader shape.
         */
        @Override
        public JsonElement serialize(MoveData src, Type type, JsonSerializationContext context) {
            return context.serialize(src, MoveHeader.class);
        }
    }

    static public class MoveMarkTypeAdapter implements JsonDeserializer<MoveMark.MoveMarkType>,
            JsonSerializer<MoveMark.MoveMarkType> {

        @Override
        public MoveMark.MoveMarkType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // The value is read as text, whether sent as a string or a number; empty text means no
            // type, otherwise it must be an integer code, e.g. "2" goes to fromValue(2), and
            // non-numeric text throws NumberFormatException.
            String str = json.getAsString();
            return str.equals("") ? null : MoveMark.MoveMarkType.fromValue(Integer.valueOf(str));
        }

        @Override
        public JsonElement serialize(MoveMark.MoveMarkType marktype, Type type, JsonSerializationContext context) {
            // Writes the numeric code from toInt, the same form deserialize reads.
            return new JsonPrimitive(marktype.toInt());
        }
    }

    static public class ShoutObjectTypeAdapter implements JsonDeserializer<ObjectType>, JsonSerializer<ObjectType> {

        @Override
        public ObjectType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            String str = json.getAsString();
            // TextUtils.isEmpty also treats a null string as empty; any other text must parse as
            // an integer key for fromKey.
            return TextUtils.isEmpty(str) ? null : ObjectType.fromKey(Integer.valueOf(str));
        }

        @Override
        public JsonElement serialize(ObjectType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getKey());
        }
    }

    static public class POITypeAdapter implements JsonDeserializer<PointOfInterest.PointOfInterestType>,
            JsonSerializer<PointOfInterest.PointOfInterestType> {

        @Override
        public PointOfInterest.PointOfInterestType deserialize(JsonElement json, Type typeOfT,
                                                               JsonDeserializationContext context)
                throws JsonParseException {
            // Same scheme as the mark adapter: empty text maps to null, otherwise the integer code
            // is looked up with fromValue.
            String str = json.getAsString();
            PointOfInterest.PointOfInterestType type = str.equals("") ? null
                    : PointOfInterest.PointOfInterestType.fromValue(Integer.valueOf(str));
            return type;
        }

        @Override
        public JsonElement serialize(PointOfInterest.PointOfInterestType type, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return new JsonPrimitive(type.toInt());
        }
    }

    static public class TrackPointTypeAdapter implements JsonSerializer<List<MoveTrackPoint>> {
        @Override
        public JsonElement serialize(List<MoveTrackPoint> src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray array = new JsonArray();
            // A fresh Gson is built on every call and the passed context is not used, so elements
            // get only the date adapter, not adapters registered on the outer Gson.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(DateTime.class, new SelrozoDateTypeAdapter())
                    .create();
            for (MoveTrackPoint val : src) {
                array.add(gson.toJsonTree(val));
            }
            return array;
        }
    }

    static public class SampleTypeAdapter implements JsonSerializer<List<MoveSampleSet>> {
        @Override
        public JsonElement serialize(List<MoveSampleSet> src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray array = new JsonArray();
            // Same approach as TrackPointTypeAdapter: each sample set is written by a separate
            // Gson that has only the date adapter.
            final Gson gson = new GsonBuilder()
                    .registerTypeAdapter(DateTime.class, new SelrozoDateTypeAdapter())
                    .create();
            for (MoveSampleSet val : src) {
                array.add(gson.toJsonTree(val));
            }
            return array;
        }
    }

    static public class SelrozoDateTypeAdapter implements JsonDeserializer<DateTime>,
            JsonSerializer<DateTime> {

        /**
         * Tried in list order when parsing, and only the first is used when writing; both
         * constructors leave it non-empty.
         */
        private ArrayList<DateTimeFormatter> formatters;

        public SelrozoDateTypeAdapter() {
            formatters = new ArrayList<DateTimeFormatter>();
            formatters.add(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
        }

        /**
         * Patterns are compiled up front, so an invalid pattern throws IllegalArgumentException
         * here rather than during parsing; with no arguments the default pattern is added.
         */
        public SelrozoDateTypeAdapter(String... dateFormats) {
            formatters = new ArrayList<DateTimeFormatter>();
            for (String dateFormat : dateFormats) {
                formatters.add(DateTimeFormat.forPattern(dateFormat));
            }
            if (formatters.isEmpty()) {
                formatters.add(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
            }
        }

        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            // Writing always uses the first pattern, so with several formats the output may differ
            // from the text that was read.
            return new JsonPrimitive(formatters.get(0).print(src));
        }

        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // A non-primitive value such as an object or array throws IllegalStateException from
            // getAsJsonPrimitive.
            String str = json.getAsJsonPrimitive().getAsString();
            if (!"".equals(str)) {
                // The first formatter that parses wins; an IllegalArgumentException or an
                // UnsupportedOperationException moves on to the next pattern. If all of them fail,
                // the failure is reported and the field becomes null instead of aborting the whole
                // document.
                for (DateTimeFormatter formatter : formatters) {
                    try {
                        return formatter.parseDateTime(str);
                    } catch (UnsupportedOperationException uoe) {
                        continue;
                    } catch (IllegalArgumentException iae) {
                        continue;
                    }
                }
                JSONHelper.parsingFailed("Date", "Can't parse date: " + str);
                return null;
            }

            // An empty string means no date and is not reported as a failure.
            return null;
        }
    }

    static public class UserDeviceCustomModeTypeAdapter implements JsonSerializer<UserDeviceCustomMode> {
        @Override
        public JsonElement serialize(UserDeviceCustomMode src, Type typeOfSrc, JsonSerializationContext context) {
            // The new object gets "__type" first, and JsonObject keeps insertion order, so that
            // key leads the output.
            JsonObject jobj = new JsonObject();
            jobj.add("__type", context.serialize(src.__type));

            // A plain Gson without this adapter is used, so serializing src does not re-enter this
            // method; nested values therefore skip the outer Gson's adapters, while __type itself
            // goes through the context.
            Gson gson = new GsonBuilder().create();
            JsonElement elem = gson.toJsonTree(src);
            JsonObject obj = elem.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                // Skips the copy of __type that was already written, so the key is not duplicated.
                if (!entry.getKey().equals("__type")) {
                    jobj.add(entry.getKey(), entry.getValue());
                }
            }
            return jobj;
        }
    }

    static public class UserDeviceDisplayedRuleTypeAdapter implements JsonDeserializer<List<UserDeviceDisplayedRule>> {
        @Override
        public List<UserDeviceDisplayedRule> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            List<UserDeviceDisplayedRule> displayedRuleList = new ArrayList<UserDeviceDisplayedRule>();
            // An array gives one rule per element, a single object gives a one-element list, and
            // anything else, such as a bare string, throws.
            if (json.isJsonArray()) {
                for (JsonElement elem : json.getAsJsonArray()) {
                    displayedRuleList.add((UserDeviceDisplayedRule) context.deserialize(elem, UserDeviceDisplayedRule.class));
                }
            } else if (json.isJsonObject()) {
                displayedRuleList.add((UserDeviceDisplayedRule) context.deserialize(json, UserDeviceDisplayedRule.class));
            } else {
                throw new RuntimeException("Unexpected JSON type: " + json.getClass());
            }
            return displayedRuleList;
        }
    }

    static public class MetricTypeAdapter implements JsonDeserializer<MetricTypes.MetricType> {
        @Override
        public MetricTypes.MetricType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            String str = json.getAsString();
            // Colons become dots before lookup, so "a:b" is looked up as "a.b".
            return str.equals("") ? null : MetricTypes.MetricType.fromString(str.replace(':', '.'));
        }
    }

    static public class GraphTypeAdapter implements JsonDeserializer<MetricTypes.GraphType> {
        @Override
        public MetricTypes.GraphType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            String str = json.getAsString();
            // Empty text maps to null; other text goes unchanged to fromString.
            return str.equals("") ? null : MetricTypes.GraphType.fromString(str);
        }
    }

    static public class ActivityMetricTypeAdapter
            implements JsonDeserializer<Map<String, ActivitiesManifest.ActivityMetric>> {
        @Override
        public Map<String, ActivitiesManifest.ActivityMetric> deserialize(JsonElement json, Type typeOfT,
                                                                          JsonDeserializationContext context)
                throws JsonParseException {
            // Each manifest key may list several names separated by commas, and each name maps to
            // the same deserialized metric object.
            JsonObject object = json.getAsJsonObject();
            // LinkedTreeMap keeps insertion order, so the result follows the JSON order.
            Map<String, ActivitiesManifest.ActivityMetric> allMetrics =
                    new LinkedTreeMap<String, ActivitiesManifest.ActivityMetric>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                ActivitiesManifest.ActivityMetric activityMetric =
                        context.deserialize(entry.getValue(), ActivitiesManifest.ActivityMetric.class);
                // split does not trim, so the key "a, b" yields the names "a" and " b".
                final String[] keys = entry.getKey().split(",");
                // With keys "a,b" and then "b,c", b keeps the first metric and c gets the second.
                for (String key : keys) {
                    // a key that is already present keeps its first metric
                    if (!allMetrics.containsKey(key)) {
                        allMetrics.put(key, activityMetric);
                    }
                }
            }
            return allMetrics;
        }
    }
}
