/*
 * Read-only public profile of a member: an id, a username, three image URIs and a shout-feed URI.
 * The fields have no setters, so they are filled by reflection, and any getter may return null.
 */
package com.selrozo.movescount.activityfeed.model;

public class PublicMember {

    private Integer MemberID;
    private String  Username;
    private String  ImageURI;
    private String  ImageURI128;
    private String  ImageURI222;
    private String  ShoutFeedURI;

    public Integer getMemberID() {
        return MemberID;
    }

    public String getUsername() {
        return Username;
    }

    public String getImageURI() {
        return ImageURI;
    }

    public String getImageURI128() {
        return ImageURI128;
    }

    public String getImageURI222() {
        return ImageURI222;
    }

    public String getShoutFeedURI() {
        return ShoutFeedURI;
    }
}
