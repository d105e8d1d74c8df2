package com.selrozo.movescount.manager.sdsmanager.model;

/**
 * Wraps one untyped Object payload; with the no-argument constructor getData returns null.
 */
public class SdsData {

    private Object data;

    /**
     * Creates new sds data object
     */
    public SdsData() {
    }

    public SdsData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
