/*
 * Stores a move's location track both as a compressed JSON string handled by GzipDecoder and as a
 * lazily decoded list of MoveTrackPoint objects. It follows the same decode-once, cache and
 * compress-only-when-absent flow as MoveSamples, with one millisecond date pattern used for both
 * reading and writing.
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

import org.joda.time.DateTime;

public class MoveTrack {
	
	private static final String TAG = "MoveTrack";
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	
	private String CompressedTrackPoints = null;
	private transient List<MoveTrackPoint> TrackPoints = null;
	
	
	public MoveTrack() {
		
	}
	
	public void setCompressedTrackPoints(String compressedTrackPoints) {
		this.CompressedTrackPoints = compressedTrackPoints;
	}
	
	public void setTrackPoints(List<MoveTrackPoint> trackPoints) {
		this.TrackPoints = trackPoints;
	}
	
	public String getCompressedTrackPoints() {
		return CompressedTrackPoints;
	}
	
	/**
	 * Does not decompress first; on an instance with only CompressedTrackPoints, the new list
	 * holds just this point.
	 */
	public void addTrackPoint(MoveTrackPoint trackPoint) {
		if (this.TrackPoints == null) {
			this.TrackPoints = new ArrayList<MoveTrackPoint>();			
		}
		this.TrackPoints.add(trackPoint);
	}
	
	/**
	 * @return TrackPoints, decompressed first if needed; an empty list if decompression fails
	 */
	public List<MoveTrackPoint> getTrackPoints() {
		
        // A failed decode caches an empty list, so decompression is not retried.
        if (If.isNull(TrackPoints)) {
        	if (!decompressTrackPoints()) {
        		TrackPoints = new ArrayList<MoveTrackPoint>();
        	}
        }
		return TrackPoints;
	}		

	public boolean decompressTrackPoints() {
		// Exceptions are caught and false is returned with TrackPoints unchanged; a null parse
		// result sets TrackPoints to null and also returns false.
		boolean ret = false;
		
		if (!If.isEmpty(CompressedTrackPoints)) {
			try {
				String decompressed = GzipDecoder.base64decompress(CompressedTrackPoints);
				TrackPoints = JSONHelper.parseJsonList(decompressed, new TypeToken<List<MoveTrackPoint>>(){}.getType(), DATE_FORMAT);
				if (TrackPoints != null) {
					ret = true;
				}
			} catch (Exception e) {
				new StringBuilder("Could not decompress track: ").append(e.getMessage());
			}
		}
		return ret;
	}
	
	public boolean compressTrackPoints() {
		boolean ret = true;
		// Skips serializing when a compressed string is already present, and reports true.
		if (!If.notEmpty(CompressedTrackPoints)) {
			final JsonSerializer jsonSerializer = JsonSerializer.builder()
	                .registerValueSerializer(DateTime.class, new JsonDateTimeValueSerializer(DATE_FORMAT))
	                .build();
			String jsonToCompress = jsonSerializer.toString(TrackPoints, new GenericType<List<MoveTrackPoint>>(){});
			String jsonCompressed = GzipDecoder.base64compress(jsonToCompress);
			if (If.isEmpty(jsonCompressed)) {
				ret = false;
			} else {
				CompressedTrackPoints = jsonCompressed;
			}
		}
		return ret;
	}	
}
