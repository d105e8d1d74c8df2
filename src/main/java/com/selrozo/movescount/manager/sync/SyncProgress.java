package com.selrozo.movescount.manager.sync;

/**
 * Progress of a watch sync, delivered through the progress channel of the sync promise: item
 * current of total, with completed counting the items already finished.
 */
public class SyncProgress {

    public int current;
    public int total;
    public int completed;

    public SyncProgress(int current, int total, int completed) {
        this.current = current;
        this.total = total;
        this.completed = completed;
    }

    @Override
    public String toString() {
        return "SyncProgress{current=" + current + ", total=" + total + ", completed=" + completed + '}';
    }
}
