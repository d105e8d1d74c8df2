/*
 * Holds a remote media resource, one public field per JSON key, with coordinates, dates, URIs and
 * the links to the objects it belongs to. isValid checks that the resource is complete enough, and
 * addMediaResourceLink creates the link list the first time it is needed.
 */
package com.selrozo.movescount.model;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MediaResource {

    public Integer       MediaResourceID;
    public String        Binary;
    public DateTime      CreatedDate;
    public Double        Altitude;
    public Double        Latitude;
    public Double        Longitude;
    public Integer       Type;
    public DateTime      TakenDate;
    public String        URIOriginal;
    public String        URI128;
    public String        URI222;
    public List<MediaResourceLink> MediaResourceLinks;
    public String        SelfURI;
    public String        ExternalID;

    /**
     * True only with a non-null Binary and exactly one link whose ObjectID is neither null nor -1.
     * For example, two links or an ObjectID of -1 gives false.
     */
    public boolean isValid() {

        return Binary != null && MediaResourceLinks != null &&
               // exactly one link
               MediaResourceLinks.size() == 1 &&
               // the link has an object ID set
               MediaResourceLinks.get(0).ObjectID != null &&
               MediaResourceLinks.get(0).ObjectID != -1;
    }

    public void addMediaResourceLink(MediaResourceLink link) {
        // Creates the list when needed, so a freshly parsed resource with no links can still take
        // one.
        if (MediaResourceLinks == null) {
            MediaResourceLinks = new ArrayList<>();
        }
        MediaResourceLinks.add(link);
    }
}
