/*
 * Reads one JSON value of a registered type from the reader.
 */
package com.selrozo.movescount.util.jsonparser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public interface JsonValueParser<T> {
        T parse(JsonReader reader, JsonParser.Context context) throws IOException;
    }
