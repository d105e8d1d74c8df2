/*
 * Source of the pull parser XmlParser requests once per document read.
 */
package com.selrozo.movescount.util.xmlparser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface XmlPullParserProvider {
    XmlPullParser get() throws XmlPullParserException;
}
