/*
 * Converts Joda DateTime values to and from JSON strings for Gson. Output uses a fixed pattern
 * with milliseconds and no zone offset, so the value's own local fields are printed and its zone
 * is dropped. Input accepts the ISO 8601 forms that Joda's dateTimeParser recognises; a string it
 * cannot parse is reported through a JsonParsingFailed event, and null is returned instead of an
 * exception.
 */
package com.selrozo.movescount.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selrozo.movescount.diagnostics.events.JsonParsingFailed;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class ISO8601DateTypeAdapter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {
    private static final String TAG = ISO8601DateTypeAdapter.class.getSimpleName();

    private final DateTimeFormatter printFormatter;

    public ISO8601DateTypeAdapter() {
        // The pattern has no zone part, so a serialized value cannot be read back into the same
        // instant unless both sides assume the same zone.
        printFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(this.printFormatter.print(src));
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON object or array is not a primitive, so Gson fails here, outside the try below,
        // rather than taking the event path.
        final String value = json.getAsJsonPrimitive().getAsString();
        DateTime date = null;

        try {
            date = ISODateTimeFormat.dateTimeParser().parseDateTime(value);
        } catch (final UnsupportedOperationException | IllegalArgumentException parseException) {
            // The failure is only reported; date is still null and becomes the result, so callers
            // must handle null.
            new JsonParsingFailed("ISODate", "Can't parse date: " + value).send();
        }
        return date;
    }
}
