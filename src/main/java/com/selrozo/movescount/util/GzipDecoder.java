/*
 * Converts text to and from gzip-compressed, Base64-encoded form, and thins out a compressed JSON
 * array of samples while inflating it. The methods are static, share no state, and each opens and
 * closes its own streams. base64decompress and base64compress return an empty string on failure.
 * base64decompressAndFilter streams the inflated text in chunks, keeps about one entry per step of
 * a ratio derived from duration, drops null-valued properties, and returns null on failure.
 */
package com.selrozo.movescount.util;

import android.util.Base64;

import com.google.common.io.CharStreams;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipDecoder {
    private static final String TAG = "GzipDecoder";

    public static String base64decompress(String base64gzip) {
        String result = "";
        GZIPInputStream gzipStream = null;
        // Base64.decode throws IllegalArgumentException on malformed input, and only IOException
        // is caught below, so that case reaches the caller.
        byte[] rawData = Base64.decode(base64gzip, Base64.NO_WRAP);
        try {
            // ByteArrayInputStream uses no native resources,
            // so no need to close it
            gzipStream = new GZIPInputStream(new ByteArrayInputStream(rawData));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The GZIPInputStream constructor reads the gzip header, so input that is not gzip leaves
        // gzipStream null here and the empty string is returned.
        if (gzipStream == null) {
            return result;
        }

        long processTimeStart;
        long processTimeEnd;
        processTimeStart = System.currentTimeMillis();

        try {
            // Reads the inflated stream to its end and decodes the bytes with the platform default
            // charset; if reading fails, result stays the empty string.
            result = CharStreams
                    .toString(new InputStreamReader(gzipStream));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing releases the Inflater held by the gzip stream, and runs even after a failed
        // read.
        try {
            gzipStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        processTimeEnd = System.currentTimeMillis();

        String.format("[PERF] base64decompress uncompressed size = %d, process time = %d ms",
                result.length(), processTimeEnd - processTimeStart);
        return result;
    }

    /**
     * Encodes input with the platform default charset, gzips it and Base64-encodes the bytes; an
     * IOException yields the empty string, and a null input throws NullPointerException at
     * input.length().
     */
    public static String base64compress(String input) {
        String result = "";
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream(input.length());
            GZIPOutputStream gzipStream = new GZIPOutputStream(output);
            gzipStream.write(input.getBytes());
            // The gzip stream must be closed before toByteArray, because closing writes the last
            // deflated block and the CRC and size trailer; reading the buffer earlier would give
            // truncated gzip data.
            gzipStream.close();
            output.close();
            byte[] rawData = output.toByteArray();
            // DEFAULT breaks the encoded text into lines of 76 characters.
            result = Base64.encodeToString(rawData, Base64.DEFAULT);
        } catch (IOException e) {
            new StringBuilder("Compression failed: ").append(e.toString());
        }

        return result;
    }

    /**
     * Expects the payload to be a JSON array of flat objects. Returns null if the gzip stream
     * cannot be opened, or if reading fails or runs out of memory; otherwise it returns the
     * rebuilt array text.
     */
    public static String base64decompressAndFilter(String base64gzip, double duration,
            boolean avgSamples) {

        byte[] rawData = Base64.decode(base64gzip, Base64.DEFAULT);
        InputStreamReader gzipReader;
        BufferedReader in;
        GZIPInputStream gzipStream = null;
        try {
            gzipStream = new GZIPInputStream(new ByteArrayInputStream(rawData));
            gzipReader = new InputStreamReader(gzipStream);
            in = new BufferedReader(gzipReader);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String value;
        StringBuilder result = new StringBuilder();

        int uncompressedSize = 0;
        int charsRead;
        int linesCount = 0;

        char[] charBuf = new char[8192];
        int prevLineNo = -1;
        final double maxLines = 20000.;
        // If duration is at most 20000, the ratio is 1 and every entry is kept. For duration 40000
        // the ratio is 0.5, so lineIncrement runs 0, 0.5, 1.0, 1.5 and currentLineNo runs 0, 0, 1,
        // 1, and every second entry is written.
        final double filterRatio = (duration / maxLines < 1.) ? 1. : 1. / (duration / maxLines);
        double lineIncrement = 0.;

        long processTimeStart, processTimeEnd;
        processTimeStart = System.currentTimeMillis();

        int linesWritten = 0;
        try {
            boolean isFirst = true;
            // The first character, the array's opening bracket, is copied unchanged, so chunk
            // parsing starts at the first object's brace.
            result.append((char) in.read());
            String tail = "";
            while ((charsRead = in.read(charBuf, 0, 8192)) != -1) {
                uncompressedSize += charsRead;
                value = new String(charBuf);
                if (charsRead != 8192) {
                    // The unparsed remainder of the previous chunk is put in front of this one, so
                    // an entry split across the 8192-char boundary is rebuilt whole.
                    value = tail + value.substring(0, charsRead);
                } else {
                    value = tail + value;
                }
                int offset = 0;

                // Each entry ends at "},{" or, for the last one, at "}]"; offset then moves two
                // characters on, to the next entry's opening brace.
                for (int newEntryDelim; (newEntryDelim = value.indexOf("},{", offset)) != -1
                        || (newEntryDelim = value.indexOf("}]", offset)) != -1;
                        offset = newEntryDelim + 2) {
                    // offset + 1 skips the entry's opening brace, so lineData holds only the
                    // properties between the braces.
                    String lineData = value.substring(offset + 1, newEntryDelim);
                    int currentLineNo = (int) (lineIncrement);
                    lineIncrement += filterRatio;

                    // Several entries can map to the same integer index when the ratio is below 1;
                    // only the first entry for each index is written.
                    if (prevLineNo != currentLineNo) {

                        // Splits on commas that come before a quoted key:
                        // "Time":1,"HR":null,"Altitude":null gives three elements. For a track, HR
                        // is dropped and the entry becomes {"Time":1,"Altitude":null}; for
                        // samples, both HR and Altitude are dropped.
                        final String[] lineDataElements = lineData.replaceAll(",\"", "#\"").split(
                                "#");

                        String elementValue;
                        if (isFirst) {
                            result.append("{");
                            isFirst = false;
                        } else {
                            result.append(",{");
                        }
                        boolean isFirstElement = true;
                        for (String el : lineDataElements) {
                            elementValue = el;
                            // null Altitude values are kept for the track,
                            // for samples they are dropped like other null values
                            boolean isTrackAndAltitudeProp =
                                    !avgSamples && elementValue.contains("Altitude");
                            // The test matches the text null anywhere in the element, key or
                            // value.
                            if (elementValue.contains("null") && !isTrackAndAltitudeProp) {
                                continue;
                            }

                            if (isFirstElement) {
                                isFirstElement = false;
                            } else {
                                result.append(",");
                            }
                            result.append(elementValue);
                        }
                        result.append("}");
                        linesWritten++;
                        prevLineNo = currentLineNo;
                    }
                    linesCount++;
                }

                // Text after the last complete entry is kept as tail for the next chunk.
                if (offset < value.length()) {
                    tail = value.substring(offset);
                }
            }

        } catch (IOException e) {
            // On either failure the method still closes the streams below and then returns null.
            result = null;
        } catch (OutOfMemoryError e) {
            result = null;
        }

        try {
            gzipReader.close();
            in.close();
            gzipStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result == null) {
            String.format("[PERF] base64decompressAndFilter failure after %d lines", linesCount);
            return null;
        }

        // The closing bracket of the last "}]" was not copied, so it is added here to end the
        // array.
        result.append(']');
        processTimeEnd = System.currentTimeMillis();
        value = result.toString();

        String.format(
                "[PERF] base64decompressAndFilter%s %.1f min, uncompressed = %d, filtered = %d, process = %d ms, total = %d, output = %d, select rate = %.2f",
                avgSamples ? "Samples" : "Track", duration / 60, uncompressedSize, value.length(),
                processTimeEnd - processTimeStart, linesCount, linesWritten, filterRatio

        );

        return value;
    }
}
