/*
 * Page of feed objects whose list is framed by instruction objects, one at each end. size and get
 * expose only the items between them, with their indexes shifted down by one.
 * getPreviousInstruction and getNextInstruction read the two ends. Its fields have no setters and
 * are filled when the object is deserialized.
 */
package com.selrozo.movescount.activityfeed.model;

import java.io.Serializable;
import java.util.List;

public class FeedBufferResponse implements Serializable {

    private String uri;
    private String updateUrl;
    private List<FeedObject> objects;
    private FeedBufferType type;

    public String getUri() {
        return uri;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public List<FeedObject> getObjects() {
        return objects;
    }

    public FeedBufferType getType() {
        return type;
    }

    /**
     * Leaves out the two framing instructions. For example, 5 objects give 3, while 0, 1 or 2
     * objects give 0. A null list throws NullPointerException here.
     */
    public int size() {
        return (objects.size() > 1) ? (objects.size() - 2) : 0;
    }

    public FeedObject get(final int position) {
        if (position >= 0 && position < this.size()) {
            // Shifts by one to skip the leading instruction. For example, with 5 objects, get(0)
            // reads index 1 and get(2) reads index 3.
            return objects.get(position + 1);
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Needs at least two objects so that the first and last are separate instructions. Otherwise
     * the result comes from Instruction.throwDebugOrEmpty.
     */
    public Instruction getPreviousInstruction() {
        if (objects != null && objects.size() >= 2) {
            return Instruction.fromFeedObject(objects.get(0));
        } else {
            return Instruction.throwDebugOrEmpty("Objects do not contain instructions");
        }
    }

    public Instruction getNextInstruction() {
        if (objects != null && objects.size() >= 2) {
            return Instruction.fromFeedObject(objects.get(objects.size() - 1));
        } else {
            return Instruction.throwDebugOrEmpty("Objects do not contain instructions");
        }
    }
}
