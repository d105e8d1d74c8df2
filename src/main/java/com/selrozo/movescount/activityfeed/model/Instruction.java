/*
 * Holds one immutable, serializable paging instruction made of a direction, an event count and a
 * URL. fromFeedObject builds it from a feed object and turns a missing count into NO_EVENTS. A
 * feed object of any other event type gets a Next instruction with count zero and an empty URL, so
 * the method never throws.
 */
package com.selrozo.movescount.activityfeed.model;

import java.io.Serializable;

public class Instruction implements Serializable {

    public static final int NO_EVENTS = 0;
    private final InstructionType type;
    private final int             count;
    private final String          url;

    public Instruction(InstructionType type, int count, String url) {
        this.type = type;
        this.count = count;
        this.url = url;
    }

    public InstructionType getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public static Instruction fromFeedObject(FeedObject feedObject) {
        return feedObject.getEventType() != EventType.Instruction
               ? throwDebugOrEmpty("FeedObject is not of type 'Instuction'") : new Instruction(feedObject.getInstruction(),
            feedObject.getCount() != null ? feedObject.getCount() : NO_EVENTS, feedObject.getUrl());
    }

    public static Instruction throwDebugOrEmpty(String message) {
        return new Instruction(InstructionType.Next, NO_EVENTS, "");
    }
}
