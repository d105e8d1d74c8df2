/*
 * List of feed events kept newest first by created time, with at most one event per object id. add
 * takes an event id only once. Create and Update replace any earlier event for the same object and
 * insert the new one in time order. Delete drops the object's event. Two id sets shadow the list
 * and have to change in step with it, which is why clear also empties them and remove(Object) is
 * refused. It also carries the previous and next paging instructions and an update URL, which are
 * set separately.
 */
package com.selrozo.movescount.activityfeed.model;

import com.selrozo.movescount.activityfeed.event.FeedEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedModel extends ArrayList<FeedEvent> implements Serializable {

    private static final String TAG = FeedModel.class.getSimpleName();

    /**
     * Every event id ever passed to add since the last clear, including ignored and Delete events,
     * not just those still in the list.
     */
    private final Set<String> eventIdSet;
    /**
     * Object ids that currently have an event in the list.
     */
    private final Set<String> objectIdSet;

    /**
     * Paging state. It is only stored here; add and clear leave it unchanged.
     */
    private Instruction previous;
    private Instruction next;
    private String updateUrl;


    public FeedModel() {
        eventIdSet = new HashSet<>();
        objectIdSet = new HashSet<>();
    }

    public void setNext(Instruction next) {
        this.next = next;
    }

    public void setPrevious(Instruction previous) {
        this.previous = previous;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public Set<String> getEventIdSet() {
        return eventIdSet;
    }

    public Set<String> getObjectIdSet() {
        return objectIdSet;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public Instruction getNext() {
        return next;
    }

    public Instruction getPrevious() {
        return previous;
    }

    @Override
    public void clear() {
        super.clear();
        eventIdSet.clear();
        objectIdSet.clear();
    }

    @Override
    public boolean add(final FeedEvent event) {
        // An id that has already been seen returns false, even when the earlier event was a Delete
        // that removed nothing.
        if (!eventIdSet.contains(event.id)) {
            boolean didAdd = false;
            // Recorded before the switch, so an unhandled or no-op event is not processed again
            // later. The event and its object must be non-null, otherwise this throws.
            eventIdSet.add(event.id);
            final String objectId = event.object.getId();

            switch (event.type) {
                // Create and Update are treated the same way: the newest arrival wins, whichever
                // came first.
                case Create:
                case Update:
                    if (objectIdSet.contains(objectId)) {
                        // Removes the older event for this object first, so the list keeps one
                        // event per object id.
                        removeEventWithObjectId(this, objectId);
                    }
                    objectIdSet.add(objectId);
                    // Position is found after the removal above, so the old entry does not shift
                    // the index.
                    final int index = findProperPlaceFor(this, event);
                    // Uses ArrayList's add(int, E), which is not this class's add, so it does not
                    // recurse.
                    super.add(index, event);
                    didAdd = true;
                    break;
                // Delete drops the object's current event and returns true. A Delete for an
                // unknown object changes nothing and returns false.
                case Delete:
                    if (objectIdSet.contains(objectId)) {
                        removeEventWithObjectId(this, objectId);
                        objectIdSet.remove(objectId);
                        didAdd = true;
                    }
                    // There can be a delete event for something we don't have
                    break;
                // Other event types keep nothing and leave didAdd false.
                default:
                    new StringBuilder("EventType '").append(event.type.name())
                            .append("' was not handled by FeedModel::add");
                    break;
            }
            return didAdd;
        }
        return false;
    }

    @Override
    public boolean remove(final Object object) {
        // Refused so that the id sets cannot fall out of step with the list; eviction goes through
        // add with a Delete event.
        throw new UnsupportedOperationException("Removing from FeedModel not supported!");
    }

    /**
     * Linear scan by event id that returns null if no event matches. eventId must be non-null.
     */
    public FeedEvent get(final String eventId) {
        for (FeedEvent event : this) {
            if (eventId.equals(event.id)) {
                return event;
            }
        }
        return null;
    }

    private void removeEventWithObjectId(final List<FeedEvent> events, final String objectId) {
        for (int i = 0; i < events.size(); ++i) {
            if (objectId.equals(events.get(i).object.getId())) {
                // The int index picks ArrayList.remove(int), not the refused remove(Object). Only
                // the first match is removed, which is enough while add keeps one event per
                // object.
                events.remove(i);
                return;
            }
        }
    }

    /**
     * Returns the first index whose created time is not after the new event's. For example, with
     * [10:05, 10:00] and a new 10:02, it returns 1; a tie with 10:05 returns 0, so among equal
     * times the newest arrival goes first.
     */
    private int findProperPlaceFor(final List<FeedEvent> events, final FeedEvent event) {
        int index = 0;
        while (index < events.size() && events.get(index).timestamps.getCreated().isAfter(event.timestamps.getCreated())) {
            ++index;
        }
        return index;
    }

}
