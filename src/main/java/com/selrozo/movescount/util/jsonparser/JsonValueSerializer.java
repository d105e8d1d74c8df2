/*
 * Turns one non-null value into its JSON text.
 */
package com.selrozo.movescount.util.jsonparser;

public interface JsonValueSerializer {
    public String serialize(Object object);
}
