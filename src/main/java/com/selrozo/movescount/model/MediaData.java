/*
 * Bundles a local media record, its remote resource and a separate RecordState for each side into
 * one immutable value. The constructor stores the four references as given, with no checks, so any
 * of them may be null.
 */
package com.selrozo.movescount.model;

import com.selrozo.movescount.storage.RecordState;

/**
 * This class assigns local {@link MediaLocal} and remote {@link MediaResource} data together.
 * State can be applied individually.
 */
public class MediaData {

    private final MediaLocal  local;
    private final MediaResource media;
    private final RecordState localState;
    private final RecordState remoteState;

    public MediaData(MediaLocal local, MediaResource media , RecordState localState, RecordState remoteState) {
        this.local = local;
        this.media = media;
        this.localState = localState;
        this.remoteState = remoteState;
    }

    public MediaLocal getLocal() {
        return local;
    }

    public MediaResource getMedia() {
        return media;
    }

    public RecordState getLocalState() {
        return localState;
    }

    public RecordState getRemoteState() {
        return remoteState;
    }
}
