/*
 * Parses an element's text content into a Joda DateTime, using a formatter compiled once from the
 * pattern given to the constructor. parse is called with the parser on the element's start tag and
 * leaves it on the matching end tag. An empty element yields null.
 */
package com.selrozo.movescount.model.sml.util;

import com.selrozo.movescount.util.xmlparser.XmlParser;
import com.selrozo.movescount.util.xmlparser.XmlPullParserWrapper;
import com.selrozo.movescount.util.xmlparser.XmlValueParser;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DateTimeValueParser implements XmlValueParser<DateTime> {
    private final DateTimeFormatter timeFormatter;
    private final String pattern;

    public DateTimeValueParser(String pattern) {
        this.pattern = pattern;
        timeFormatter = DateTimeFormat.forPattern(pattern);
    }

    @Override
    public DateTime parse(XmlPullParserWrapper xpp, XmlParser.Context ctx) throws XmlPullParserException {
        DateTime result;
        int next = xpp.next();
        // An end tag straight away with the current element's name means the element is empty. An
        // end tag with any other name falls through to the error below.
        if (next == XmlPullParser.END_TAG && ctx.getTag().equals(xpp.getName())) {
            result = null;
        } else if (next == XmlPullParser.TEXT) {
            String text = xpp.getText();
            // Treats the text as a single token, so one step leaves the parser on the closing tag
            // for the caller.
            xpp.next(); // Advance to the END_TAG

            try {
                // Joda throws IllegalArgumentException when the text does not match the pattern.
                // The exception is rethrown as XmlPullParserException naming both the pattern and
                // the text, so the text abc ends the message with "-> abc".
                result = timeFormatter.parseDateTime(text);
            } catch (IllegalArgumentException e) {
                throw new XmlPullParserException("Invalid DateTime value: " + pattern + " -> " + text);
            }

        } else {
            throw new XmlPullParserException("No TEXT tag for DateTimeValueParser");
        }
        return result;
    }
}
