/*
 * Wraps a Reader in a configured Gson JsonReader.
 */
package com.selrozo.movescount.util.jsonparser;

import com.google.gson.stream.JsonReader;

import java.io.Reader;

public interface JsonReaderProvider {
        JsonReader get(Reader reader);
    }
