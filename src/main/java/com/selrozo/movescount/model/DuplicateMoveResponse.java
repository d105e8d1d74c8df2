/*
 * Carries two public fields, a self URI string and a move ID.
 */
package com.selrozo.movescount.model;

public class DuplicateMoveResponse {
    public String SelfURI;
    public Integer MoveID;
}
