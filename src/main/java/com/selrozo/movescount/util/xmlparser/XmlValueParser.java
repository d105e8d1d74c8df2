/*
 * Turns the element at the current START_TAG into a value; XmlParser consumes a leftover END_TAG.
 */
package com.selrozo.movescount.util.xmlparser;

import org.xmlpull.v1.XmlPullParserException;

public interface XmlValueParser<T> {
    T parse(final XmlPullParserWrapper wrapper, final XmlParser.Context context) throws XmlPullParserException;
}
