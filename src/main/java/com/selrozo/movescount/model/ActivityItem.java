package com.selrozo.movescount.model;

/** Activity entry with an id and a name, ordered by name */
public class ActivityItem implements Comparable<ActivityItem> {
    /**
     * Activity id
     */
    public String Id = null;

    /**
     * Activity name
     */
    public String Name = null;

    /**
     * Compares the name of this instance with that of another object and
     * returns an integer that indicates whether the current instance precedes,
     * follows, or occurs in the same position in the sort order as the other
     * object.
     * 
     * @param object
     *            The object to compare to this instance.
     * @return A negative integer that indicates the current instance precedes
     *         object. Zero indicates they are equal. A positive integer
     *         indicates this instance follows object.
     */
    @Override
    public int compareTo(ActivityItem object) {
        // A null Name compares equal to any item. When this Name is set, object and its Name must
        // be non-null.
        return (Name == null) ? 0 : Name.compareTo(object.Name);
    }
}
