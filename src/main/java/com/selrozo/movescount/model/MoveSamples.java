/*
 * Keeps a move's samples in two forms: a compressed JSON string handled by GzipDecoder, and a
 * lazily built list of MoveSampleSet objects. getSampleSets decodes the string on first use and
 * caches the result, while compressSamples serializes the list back using the long date pattern.
 * The list is transient, so a serializer that honors that modifier keeps only the compressed
 * string.
 */
package com.selrozo.movescount.model;

import com.fasterxml.classmate.GenericType;
import com.google.gson.reflect.TypeToken;
import com.selrozo.movescount.model.move.util.JsonDateTimeValueSerializer;
import com.selrozo.movescount.util.GzipDecoder;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.JSONHelper;
import com.selrozo.movescount.util.jsonparser.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTime;

public class MoveSamples {

	private static final String TAG = "MoveSamples";
    /**
     * Serialization writes timestamps only with the millisecond pattern; DATE_FORMAT_SHORT is
     * passed only when parsing, alongside the long one.
     */
    private static final String DATE_FORMAT_LONG = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String DATE_FORMAT_SHORT = "yyyy-MM-dd'T'HH:mm:ss";

    private String       CompressedSampleSets = null;
    private transient List<MoveSampleSet> SampleSets           = null;

    public MoveSamples() {

    }

    public void setCompressedSampleSets(final String compressedMoveSamples) {
        this.CompressedSampleSets = compressedMoveSamples;
    }

    public void setSampleSets(final List<MoveSampleSet> sampleSets) {
        this.SampleSets = sampleSets;
    }

    public String getCompressedSampleSets() {
        return CompressedSampleSets;
    }

    /**
     * Does not decompress first, so on an instance holding only CompressedSampleSets the new list
     * starts with just this sample, and later getSampleSets calls return that list instead of the
     * stored samples.
     */
    public void addSample(MoveSampleSet sample) {
        if (this.SampleSets == null) {
            this.SampleSets = new ArrayList<MoveSampleSet>();
        }
        this.SampleSets.add(sample);
    }

    /**
     * @return SampleSets, decompressed first if needed; an empty list if decompression fails
     */
    public List<MoveSampleSet> getSampleSets() {
    	
        // Decompression runs only while the list is null; a failure stores an empty list, so later
        // calls return it and never retry.
        if (If.isNull(SampleSets)) {
        	if (!decompressSamples()) {
        		SampleSets = new ArrayList<MoveSampleSet>();
        	}
        }
        return this.SampleSets;
    }

    /**
     * decompress samples from container to local objects
     * @return true if decompressed successfully
     */
    public boolean decompressSamples() {
    	// On an exception the warning is logged and SampleSets keeps its previous value; a null
    	// parse result sets SampleSets to null and returns false.
    	boolean ret = false;
    	
        if (!If.isEmpty(CompressedSampleSets)) {
            try {
                // decompress sample sets
                SampleSets = JSONHelper.parseJsonList(GzipDecoder.base64decompress(CompressedSampleSets), new TypeToken<List<MoveSampleSet>>(){}.getType(), DATE_FORMAT_LONG, DATE_FORMAT_SHORT);
                if (SampleSets != null) {
                	ret = true;
                }
            } catch (final Exception e) {
            	Logger.getLogger(TAG).log(Level.WARNING, "Could not decompress sample data: " + e.getMessage(), e);
            }
        }
        
        return ret;
    }

    /**
     * compress samples from local object to a compressed String CompressedSampleSets
     * @return true if compressed successfully
     */
    public boolean compressSamples() {
    	boolean ret = true;
        // Runs only when If.notEmpty is false for the stored string, so existing compressed data
        // is kept as it is and true is returned without serializing SampleSets.
        if (!If.notEmpty(CompressedSampleSets)) {
            final JsonSerializer jsonSerializer = JsonSerializer.builder()
                    .registerValueSerializer(DateTime.class, new JsonDateTimeValueSerializer(DATE_FORMAT_LONG))
                    .build();
            String jsonCompressed = GzipDecoder.base64compress(jsonSerializer.toString(SampleSets, new GenericType<List<MoveSampleSet>>() {}));
            if (If.isEmpty(jsonCompressed)) {
            	ret = false;
            } else {
            	CompressedSampleSets= jsonCompressed;
            }
        }
        return ret;
    }
}
