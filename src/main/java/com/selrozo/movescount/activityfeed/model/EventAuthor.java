/*
 * Serializable value object describing who wrote an event. FeedObject.getAuthor builds a new one
 * from its flat author fields on each call.
 */
package com.selrozo.movescount.activityfeed.model;

import java.io.Serializable;

public class EventAuthor implements Serializable {

    private final String username;
    private final String id;
    private final Gender gender;
    private final String imageUrl;

    public EventAuthor(
            final String username,
            final String id,
            final Gender gender,
            final String imageUrl) {

        this.username = username;
        this.id = id;
        this.gender = gender;
        this.imageUrl = imageUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getId() {
        return id;
    }

    public Gender getGender() {
        return gender;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Parses the string id on each call. For example, "17" gives 17. A null or non-numeric id
     * throws NumberFormatException.
     */
    public Integer getIdAsInteger() {
        return Integer.valueOf(id);
    }
}
