package com.selrozo.movescount.dramaplayer;

/**
 * Movie encoding settings.
 */
public final class VideoEncoder {

    /**
     * The video sizes a movie can be recorded in, lowest first.
     */
    public enum EncoderQuality {
        QUALITY_480P,
        QUALITY_720P,
        QUALITY_1080P,
        QUALITY_1440P
    }

    private VideoEncoder() {
    }
}
