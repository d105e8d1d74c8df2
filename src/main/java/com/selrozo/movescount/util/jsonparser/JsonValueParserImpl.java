/*
 * Base for value parsers that accept JSON null: a null token is consumed and yields null, and any
 * other token is handed to doParse. JsonParser's boxed and String parsers extend it.
 */
package com.selrozo.movescount.util.jsonparser;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

abstract class JsonValueParserImpl<T> implements JsonValueParser<T> {
        @Override
        public T parse(final JsonReader reader, JsonParser.Context context) throws IOException {
            T value = null;
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else {
                value = doParse(reader, context);
            }
            return value;
        }
        protected abstract T doParse(final JsonReader reader, JsonParser.Context context) throws IOException;
    }
