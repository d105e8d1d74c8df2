/*
 * Reads a JSON value into a Joda DateTime by trying each configured pattern in the order given,
 * and the first pattern that parses the string wins. A JSON null is consumed and returned as null,
 * and a string that no pattern accepts raises an IOException naming the value.
 */
package com.selrozo.movescount.model.move.util;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.selrozo.movescount.util.jsonparser.JsonParser;
import com.selrozo.movescount.util.jsonparser.JsonValueParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JsonDateTimeValueParser implements JsonValueParser<DateTime> {

    private final List<DateTimeFormatter> timeFormatters = new ArrayList<DateTimeFormatter>();

    public JsonDateTimeValueParser(String pattern) {
        timeFormatters.add(DateTimeFormat.forPattern(pattern));
    }

    /**
     * With no patterns the list is empty, so every non-null value fails with IOException.
     */
    public JsonDateTimeValueParser(String... patterns) {
        for (String p : patterns)
            timeFormatters.add(DateTimeFormat.forPattern(p));
    }

    @Override
    public DateTime parse(JsonReader r, JsonParser.Context c) throws IOException {
        if (r.peek() != JsonToken.NULL) {
            String value = r.nextString();
            for (DateTimeFormatter formatter : timeFormatters) {
                try {
                    return formatter.parseDateTime(value);
                } catch (IllegalArgumentException e) {
                    // try the next pattern
                }
            }
            throw new IOException("Invalid DateTime value: " + value);
        } else {
            // The null token must still be consumed so the reader moves past it.
            r.nextNull();
            return null;
        }
    }

}
