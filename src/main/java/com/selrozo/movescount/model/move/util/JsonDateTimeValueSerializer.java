/*
 * Formats a DateTime with one fixed pattern and wraps it in double quotes, producing a JSON string
 * literal.
 */
package com.selrozo.movescount.model.move.util;

import com.selrozo.movescount.util.jsonparser.JsonValueSerializer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JsonDateTimeValueSerializer implements JsonValueSerializer {

    private final DateTimeFormatter timeFormatter;

    public JsonDateTimeValueSerializer(String pattern) {
        timeFormatter = DateTimeFormat.forPattern(pattern);
    }

    @Override
    public String serialize(Object value) {
        // Any value that is not a DateTime fails the cast with ClassCastException.
        return "\"" + timeFormatter.print((DateTime) value) + "\"";
    }

}
