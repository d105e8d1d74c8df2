/*
 * Read-only holder for one media item: its id, a numeric resource type, a creation time and two
 * image URLs. The class has no setters or constructor arguments, so the fields are set only by
 * reflection or deserialization, and any getter may return null.
 */
package com.selrozo.movescount.activityfeed.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class MediaResource implements Serializable {

    private Integer  MediaResourceID;
    private Integer  ResourceType;
    private DateTime CreatedDate;
    private String   ThumbnailUrl;
    private String   LargeUrl;

    public Integer getMediaResourceID() {
        return MediaResourceID;
    }

    public Integer getResourceType() {
        return ResourceType;
    }

    public DateTime getCreatedDate() {
        return CreatedDate;
    }

    public String getThumbnailUrl() {
        return ThumbnailUrl;
    }

    public String getLargeUrl() {
        return LargeUrl;
    }
}
