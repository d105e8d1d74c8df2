/*
 * Wraps an XmlPullParser with a one-event lookahead: State keeps the current event (name, text,
 * attributes) and the next one, so readers can peek before consuming. next() shifts the lookahead
 * into the current slot and reads a new lookahead. As tags become current, State checks that each
 * END_TAG closes the most recently opened tag. Text directly after a closing tag is dropped, and
 * it fails when non-blank and extra texts throw. Once END_DOCUMENT is current, every further read
 * throws.
 */
package com.selrozo.movescount.util.xmlparser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static org.xmlpull.v1.XmlPullParser.COMMENT;
import static org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_DOCUMENT;
import static org.xmlpull.v1.XmlPullParser.START_TAG;
import static org.xmlpull.v1.XmlPullParser.TEXT;

@SuppressWarnings("unused")
public class XmlPullParserWrapper {
    private static final String NAME_START_DOCUMENT = "START_DOCUMENT";
    private static final String NAME_END_DOCUMENT = "END_DOCUMENT";
    private static final String NAME_START_TAG = "START_TAG";
    private static final String NAME_END_TAG = "END_TAG";
    private static final String NAME_TEXT = "TEXT";
    private static final String NAME_COMMENT = "COMMENT";
    private static final String NAME_UNKNOWN = "Unknown(%d)";

    private final XmlParser.Options options;
    private final XmlPullParser parser;
    private final State state;

    /**
     * Fills only the lookahead, so peek() works right away while the current slot still holds
     * token 0 (START_DOCUMENT). If this first read fails, the wrapper is marked finished and every
     * next() throws.
     */
    public XmlPullParserWrapper(XmlPullParser parser, XmlParser.Options options) {
        this.parser = parser;
        this.options = options;
        this.state = new State();

        try {
            nextInternal();
        } catch (XmlPullParserException e) {
            // the parser failed while reading the first event
            state.setFinished();
        }
    }

    /**
     * Returns the token that just became current; read its details with getName() and getText(),
     * not the peek methods.
     */
    public int next() throws XmlPullParserException {
        nextInternal();
        return state.getToken();
    }

    /**
     * Advances even on a mismatch, so after the exception the unexpected token is already
     * consumed.
     */
    public int assertNext(int type) throws XmlPullParserException {
        int tok = next();

        if (tok != type) {
            throw new XmlPullParserException("Was expecting " + tokenName(type) + ", got " + tokenName(tok));
        }

        return tok;
    }

    /**
     * Consumes at most one TEXT token from the lookahead. Whitespace-only text always passes.
     */
    public void skipNextExtraText() throws XmlPullParserException {
        if (peek() == TEXT) {
            next(); // consume TEXT

            if (options.shouldThrowExtraTexts() && !"".equals(getText().trim())) {
                throw new XmlPullParserException("Extra text in XML found: " + getText());
            }
        }
    }

    public String getName() {
        return state.getName();
    }

    public int peek() {
        return state.peekToken();
    }

    public String peekName() {
        return state.peekName();
    }

    public String getText() {
        return state.getText();
    }

    public List<XmlAttribute> getAttributes() {
        return state.getAttributes();
    }

    /**
     * Matches the attribute name the pull parser reported, ignoring namespace and prefix. Returns
     * the first match, or null for a null name or no match.
     */
    public XmlAttribute getAttributeWithName(String name) {
        XmlAttribute toReturn = null;

        if (name != null) {
            for (XmlAttribute attr : state.getAttributes()) {
                if (name.equals(attr.getName())) {
                    toReturn = attr;
                    break;
                }
            }
        }

        return toReturn;
    }

    //
    // Private parsing methods
    //

    private void nextInternal() throws XmlPullParserException {
        // The message names the innermost tag still open, or is empty when none is.
        if (state.isFinished()) {
            throw new XmlPullParserException("Reading after document end: did you close "
                    + state.getCurrentTag() + "?");
        }

        // At END_DOCUMENT the parser is not advanced again. END_DOCUMENT is fed once more so it
        // becomes current and marks the state finished.
        if (state.willFinish()) {
            state.update(END_DOCUMENT, parser);
        } else {
            try {
                int tok = parser.next();

                // Text right after a closing tag, such as the newline in </A>\n<B>, is skipped so
                // peek() shows <B>. Only one TEXT token is skipped.
                if (state.nextToken == END_TAG && tok == TEXT) {
                    if (options.shouldThrowExtraTexts() && !"".equals(parser.getText().trim())) {
                        throw new XmlPullParserException("Extra text '" + parser.getText()
                                + "' after closing " + state.nextName);
                    }

                    // skip TEXT if it's extra
                    tok = parser.next();
                }

                state.update(tok, parser);
            } catch (IOException e) {
                throw new XmlPullParserException("IOException while reading: " + e.getMessage());
            }
        }
    }

    /**
     * Used for error messages; token types without a case appear as Unknown(n).
     */
    private String tokenName(int token) {
        String name;

        switch (token) {
            case START_DOCUMENT:
                name = NAME_START_DOCUMENT;
                break;
            case END_DOCUMENT:
                name = NAME_END_DOCUMENT;
                break;
            case START_TAG:
                name = NAME_START_TAG;
                break;
            case END_TAG:
                name = NAME_END_TAG;
                break;
            case TEXT:
                name = NAME_TEXT;
                break;
            case COMMENT:
                name = NAME_COMMENT;
                break;
            default:
                name = String.format(NAME_UNKNOWN, token);
                break;
        }

        return name;
    }

    //
    // Parsing state class, helps the wrapper to keep track of its position in the parsed document
    //

    class State {
        /**
         * Names of START_TAGs that have become current and are still unclosed; the top is the
         * innermost open element.
         */
        private final Stack<String> startedTags = new Stack<>();
        private boolean finished = false;

        // current state
        private int currentToken;
        /**
         * Current slot: the event last returned by next().
         */
        private String currentName;
        private String currentText;
        private List<XmlAttribute> currentAttributes;

        // next state, which will become the current one
        private int nextToken;
        /**
         * Lookahead slot, copied from the parser in update and exposed through peek() and
         * peekName().
         */
        private String nextName;
        private String nextText;
        private List<XmlAttribute> nextAttributes;

        public State() { }

        /**
         * Shifts the lookahead into the current slot, then copies the parser's event into the
         * lookahead, so the parser always runs one event ahead. Checks apply to the token that
         * just became current: a START_TAG is pushed, an END_TAG must equal the top of
         * startedTags, and END_DOCUMENT marks the state finished.
         */
        public void update(int token, XmlPullParser parser) throws XmlPullParserException {
            currentToken = nextToken;
            currentName = nextName;
            currentText = nextText;
            currentAttributes = nextAttributes;

            nextToken = token;
            nextName = parser.getName();
            nextText = parser.getText();

            nextAttributes = new ArrayList<>();

            // getAttributeCount() is -1 for events other than START_TAG, so those events get an
            // empty list.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                nextAttributes.add(new XmlAttribute(parser.getAttributeName(i), parser.getAttributeNamespace(i),
                        parser.getAttributePrefix(i), parser.getAttributeType(i), parser.getAttributeValue(i)));
            }

            switch (currentToken) {
                case END_DOCUMENT:
                    finished = true;

                    break;
                case START_TAG:
                    startedTags.push(currentName);

                    break;
                case END_TAG:
                    if (startedTags.empty()) {
                        throw new XmlPullParserException("No START_TAG for " + currentName);
                    } else if (!startedTags.peek().equals(currentName)) {
                        throw new XmlPullParserException("START-END TAG missmatch: " + startedTags.peek()
                                + " != " + currentName);
                    }

                    startedTags.pop();
                    break;
                default: break;
            }
        }

        public int getToken() {
            return currentToken;
        }

        public String getName() {
            return currentName;
        }

        public int peekToken() {
            return nextToken;
        }

        public String peekName() {
            return nextName;
        }

        public String getText() {
            return currentText;
        }

        public List<XmlAttribute> getAttributes() {
            return currentAttributes;
        }

        public String getCurrentTag() {
            return !startedTags.isEmpty() ? startedTags.peek() : "";
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished() {
            finished = true;
        }

        /**
         * True once the parser has put END_DOCUMENT in the lookahead.
         */
        public boolean willFinish() {
            return nextToken == END_DOCUMENT;
        }
    }
}
