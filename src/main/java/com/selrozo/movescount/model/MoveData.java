package com.selrozo.movescount.model;

/**
 * DTO object containing move data as represented in JSON..
 */
public class MoveData extends MoveHeader {

    private static final String TAG = MoveData.class.getSimpleName();

    /**
     * Links to related resources; each stays null when absent from JSON.
     */
    public String UserDeviceURI;
    public String SamplesURI;
    public String TrackURI;
    public String POIsURI;
    public String MediaResourcesURI;
    public String MarksURI;
    public String LoggedRulesURI;
}
