/*
 * Links a media resource to an object. Every field starts as null until it is set.
 */
package com.selrozo.movescount.model;

public class MediaResourceLink {

    public Integer MediaResourceID = null;
    public Integer MediaResourceLinkID = null;
    public Integer ObjectType = null;
    public Integer ObjectID = null;
    public String SelfURI = null;
}
