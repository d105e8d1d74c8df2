/*
 * Gives each kind of feed object a fixed numeric key; the keys skip values such as 4 and 9.
 */
package com.selrozo.movescount.activityfeed.model;

public enum ObjectType {
    Move(2),
    Member(3),
    Group(5),
    TrainingProgram(6),
    Route(7),
    Event(8),
    Rule(10);

    private final int key;

    public final int getKey() {
        return key;
    }

    ObjectType(int key) {
        this.key = key;
    }

    /**
     * Linear scan over the constants; a key with no match, such as 4, returns null instead of
     * throwing.
     */
    public static ObjectType fromKey(int key) {
        for (ObjectType type : values()) {
            if (type.getKey() == key) {
                return type;
            }
        }
        return null;
    }
}
