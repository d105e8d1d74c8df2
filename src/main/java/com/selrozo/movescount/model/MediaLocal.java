package com.selrozo.movescount.model;

import com.selrozo.movescount.storage.util.StorageId;

/**
 * This class handles information related to saved media images.
 * It is based on the path to media and linked {@link MoveHeader}.
 */
public class MediaLocal {

    /**
     * Ids start as StorageId.empty() rather than null.
     */
    public StorageId id = StorageId.empty();
    public StorageId moveLocalId = StorageId.empty();
    public String path;
}
