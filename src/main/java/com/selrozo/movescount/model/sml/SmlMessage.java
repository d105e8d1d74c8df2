/*
 * Turns SML XML text into SmlMessage objects, or into any given class, through an XmlParser built
 * on each call. That parser is set up with Nillable and DateTime value parsers and with
 * unknown-enum throwing enabled. A parsed message can be handed to SmlToDiveConverter to become
 * MoveData. The Path enum holds fixed element paths, one of which takes a log id through
 * String.format.
 */
package com.selrozo.movescount.model.sml;

import com.selrozo.movescount.model.MoveData;
import com.selrozo.movescount.model.sml.converter.SmlConversionException;
import com.selrozo.movescount.model.sml.converter.SmlToDiveConverter;
import com.selrozo.movescount.model.sml.util.DateTimeValueParser;
import com.selrozo.movescount.model.sml.util.Nillable;
import com.selrozo.movescount.model.sml.util.NillableValueParser;
import com.selrozo.movescount.util.xmlparser.XmlParser;
import com.selrozo.movescount.util.xmlparser.XmlPullParserProvider;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SmlMessage {
    /**
     * A Joda pattern with year-month-day, a literal T, 24-hour time and milliseconds. It has no
     * zone part, so the offset is not read from the text.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * Each get() makes a new XmlPullParserFactory and a new parser, so no parser is shared between
     * calls.
     */
    private static  XmlPullParserProvider parserProvider = new XmlPullParserProvider() {
        @Override
        public final XmlPullParser get() throws XmlPullParserException {
            return XmlPullParserFactory.newInstance().newPullParser();
        }
    };
    private SmlDeviceLogBook DeviceLogBook;
    private SmlDeviceLog DeviceLog;
    private SmlKomposti Komposti;

    public SmlDeviceLogBook getDeviceLogBook() {
        return DeviceLogBook;
    }

    public SmlDeviceLog getDeviceLog() {
        return DeviceLog;
    }

    public SmlKomposti getKomposti() {
        return Komposti;
    }

    public static SmlMessage fromString(String xml) throws XmlPullParserException {
        return fromString(xml, SmlMessage.class);
    }

    /**
     * A new builder and parser are made per call, with nothing cached between calls. Parse
     * failures surface as XmlPullParserException.
     */
    public static <T> T fromString(String xml, Class<T> type) throws XmlPullParserException {
        return XmlParser.builder(parserProvider)
                .registerValueParser(Nillable.class, new NillableValueParser())
                .registerValueParser(DateTime.class, new DateTimeValueParser(DATE_FORMAT))
                .setThrowUnknownEnums(true).build().read(xml, type);
    }

    /**
     * Uses a new converter for each call. Failures in conversion come out as
     * SmlConversionException.
     */
    public MoveData toDiveMove() throws SmlConversionException {
        return new SmlToDiveConverter().convert(this);
    }

    public enum Path {
        LatestTime("<sml.DeviceLogBook.LatestLog.DateTime/>"),
        LogBook("<sml.DeviceLogBook/>"),
        /**
         * Only Entry has a %s placeholder. It must be filled through getPath(String) to give a
         * usable path.
         */
        Entry("<sml.DeviceLogBook.Summary.Entries.Entry><LogId>%s</LogId></sml.DeviceLogBook.Summary.Entries.Entry>");

        private final String path;

        private Path(String path) {
            this.path = path;
        }

        public final String getPath() {
            return this.path;
        }

        /**
         * For Entry with logId "42", the result is
         * "<sml.DeviceLogBook.Summary.Entries.Entry><LogId>42</LogId></sml.DeviceLogBook.Summary.Entries.Entry>".
         * A null logId becomes the text "null". For LatestTime and LogBook there is no specifier,
         * so the path comes back unchanged.
         */
        public final String getPath(String logId) {
            return String.format(this.path, new Object[]{logId});
        }
    }
}
