/*
 * Holds a move post's error, HTTP status, link and move id.
 */
package com.selrozo.movescount.model;

public class MovePostResult {
    public String mError;
    public Integer mHTTPResponseCode;
    public String SelfURI;
    public Integer MoveID;
}
