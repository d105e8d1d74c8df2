/*
 * Serializable holder for the five times attached to a feed event. Each value is stored as given
 * and may be null.
 */
package com.selrozo.movescount.activityfeed.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class EventTimestamps implements Serializable {

    /**
     * Sort key in FeedModel: newer created times go first, and a null here makes insertion throw.
     */
    private final DateTime created;
    private final DateTime updated;
    private final DateTime received;
    private final DateTime freshUntil;
    /**
     * Read from the object's eventCreatedOrUpdated field; it is stored as given, not computed from
     * created and updated.
     */
    private final DateTime createdOrUpdated;

    public EventTimestamps(
            final DateTime created,
            final DateTime updated,
            final DateTime received,
            final DateTime freshUntil,
            final DateTime createdOrUpdated) {

        this.created = created;
        this.updated = updated;
        this.received = received;
        this.freshUntil = freshUntil;
        this.createdOrUpdated = createdOrUpdated;
    }

    public DateTime getCreated() {
        return created;
    }

    public DateTime getUpdated() {
        return updated;
    }

    public DateTime getReceived() {
        return received;
    }

    public DateTime getFreshUntil() {
        return freshUntil;
    }

    public DateTime getCreatedOrUpdated() {
        return createdOrUpdated;
    }
}
