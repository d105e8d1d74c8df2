/*
 * Supplies a move's IBI values, taken either from a raw list or from a base64, gzip-compressed
 * JSON array, whichever is present.
 */
package com.selrozo.movescount.model;

import com.google.gson.reflect.TypeToken;
import com.selrozo.movescount.util.GzipDecoder;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MoveIBIData {
    static final String TAG = MoveIBIData.class.getSimpleName();

    public List<Integer> Values;
    public String CompressedValues;

    public List<Integer> uncompressedValues() {

        List<Integer> values = null;

        // Raw values win even when CompressedValues is also set, and the same list instance is
        // returned, so a caller's changes to it affect this object.
        if (Values != null) {
            // Raw
            values = Values;
        } else if (If.isEmpty(CompressedValues) == false) {
            // Gzipped
            try {
                // The text is base64-decoded, gunzipped and then parsed as a JSON integer array;
                // e.g. decompressed text "[812,790]" yields [812, 790].
                values = JSONHelper.parseJsonList(GzipDecoder.base64decompress(CompressedValues), new TypeToken<List<Integer>>() {
                }.getType());
            } catch (Exception e) {
                // Any failure in decoding or parsing is logged and becomes an empty list instead
                // of an exception.
                Logger.getLogger(TAG).log(Level.WARNING, "Could not decompress IBI data: " + e.getMessage(), e);
                values = new ArrayList<Integer>();
            }
        } else {
            values = new ArrayList<Integer>();
        }

        return values;
    }
}
