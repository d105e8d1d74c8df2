/*
 * Parses an element that may carry xsi:nil into a Nillable. The nil flag comes only from the
 * attribute. The content is parsed by the parser registered for the Nillable's first type
 * argument. Because this method only peeks at the text, the inner parser still finds the TEXT
 * token itself, as DateTimeValueParser expects.
 */
package com.selrozo.movescount.model.sml.util;

import com.fasterxml.classmate.ResolvedType;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.xmlparser.XmlAttribute;
import com.selrozo.movescount.util.xmlparser.XmlParser;
import com.selrozo.movescount.util.xmlparser.XmlPullParserWrapper;
import com.selrozo.movescount.util.xmlparser.XmlValueParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NillableValueParser implements XmlValueParser<Nillable> {
    private static final String ATTR_NAME = "xsi:nil";

    @Override
    public Nillable parse(XmlPullParserWrapper xpp, XmlParser.Context ctx) throws XmlPullParserException {
        XmlAttribute xsi_nil = xpp.getAttributeWithName(ATTR_NAME);
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing attribute
        // or any other value gives false.
        boolean xsi_nil_value = If.notNull(xsi_nil) && Boolean.parseBoolean(xsi_nil.getValue());

        ResolvedType type = ctx.getType().getTypeParameters().get(0);
        Object value;

        int tokenType = xpp.peek();
        if (tokenType == XmlPullParser.TEXT) {
            XmlValueParser parser = ctx.getParserFor(type);
            if (parser == null)
                throw new XmlPullParserException("Nillable parsing failed: no parser for " + type.toString());

            value = parser.parse(xpp, ctx);

        } else if (xpp.next() == XmlPullParser.END_TAG) {
            value = null;
        } else {
            throw new XmlPullParserException("Nillable parsing failed: Did not find ENG_TAG");
        }

        // The flag is not derived from value, so an empty element without xsi:nil gives a null
        // value with isNil false.
        return new Nillable(value, xsi_nil_value);
    }
}
