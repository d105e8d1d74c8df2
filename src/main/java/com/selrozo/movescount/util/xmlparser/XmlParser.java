/*
 * Maps an XML string onto Java objects by reflection, guided by the target type as classmate
 * resolves it. readInternal opens a pull parser, wraps it in XmlPullParserWrapper and moves onto
 * the root START_TAG. readValue then dispatches to one of four readers: a registered
 * XmlValueParser, enum lookup, list reading or object construction. readObject recurses into
 * readValue for each child tag, using the field or setter that XmlValueSetter picks. Each reader
 * starts with its element's START_TAG as the current token and returns with that element's END_TAG
 * consumed. Options and the value-parser map in Context come from Builder and are shared by every
 * read on the instance.
 */
package com.selrozo.movescount.util.xmlparser;

import com.fasterxml.classmate.AnnotationConfiguration;
import com.fasterxml.classmate.AnnotationInclusion;
import com.fasterxml.classmate.GenericType;
import com.fasterxml.classmate.MemberResolver;
import com.fasterxml.classmate.ResolvedType;
import com.fasterxml.classmate.ResolvedTypeWithMembers;
import com.fasterxml.classmate.TypeResolver;
import com.fasterxml.classmate.members.RawConstructor;
import com.selrozo.movescount.util.EnumBuilder;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;
import static org.xmlpull.v1.XmlPullParser.TEXT;

public class XmlParser {
    private final XmlPullParserProvider parserProvider;
    private final TypeResolver typeResolver;
    private final MemberResolver memberResolver;
    private final AnnotationConfiguration annoConfig;
    private final Options options;
    /**
     * readPrimitive overwrites tag and type before each value-parser call, so they describe the
     * element currently being parsed.
     */
    private final Context context;

    private XmlParser(XmlPullParserProvider parserProvider, Options options, Context context) {
        this.parserProvider = parserProvider;
        this.options = options;
        this.context = context;

        typeResolver = new TypeResolver();
        memberResolver = new MemberResolver(typeResolver);
        // Member annotations are kept but not inherited from overridden members, which is how
        // XmlValueSetter sees XmlProperty and XmlListProperty on fields.
        annoConfig = new AnnotationConfiguration.StdConfiguration(AnnotationInclusion.INCLUDE_BUT_DONT_INHERIT);
    }

    public <T> T read(String xml, Class<T> cls) throws XmlPullParserException {
        return readInternal(xml, typeResolver.resolve(cls));
    }

    /**
     * Use this overload when the root type has type arguments, such as a List of items; a Class
     * carries none.
     */
    public <T> T read(String xml, GenericType<?> gt) throws XmlPullParserException {
        return readInternal(xml, typeResolver.resolve(gt));
    }

    /**
     * A pull parser is requested from the provider on every call. Leading text is skipped
     * (non-blank text fails when extra texts throw), and the root START_TAG becomes current, which
     * is the position every reader expects on entry.
     */
    @SuppressWarnings("unchecked")
    private <T> T readInternal(String xml, ResolvedType resolvedType) throws XmlPullParserException {
        final XmlPullParser pullParser = parserProvider.get();
        pullParser.setInput(new StringReader(xml));

        final XmlPullParserWrapper wrapper = new XmlPullParserWrapper(pullParser, options);

        wrapper.skipNextExtraText(); // skip text before the root tag
        wrapper.assertNext(START_TAG);

        return (T) readValue(wrapper, resolvedType, null);
    }

    /**
     * The order matters: a registered value parser wins over the enum and List branches. For a
     * List only the first type argument is used, so List<List<Integer>> reads its items as
     * List<Integer>.
     */
    @SuppressWarnings("unchecked")
    private <T> T readValue(final XmlPullParserWrapper wrapper, ResolvedType resolvedType,
                            XmlListProperty listProperty) throws XmlPullParserException {

        if (context.valueParsers.containsKey(resolvedType.getErasedType())) {
            return readPrimitive(wrapper, resolvedType);
        }

        if (resolvedType.isInstanceOf(Enum.class)) {
            return readEnum(wrapper, resolvedType);
        }

        if (resolvedType.isInstanceOf(List.class)) {
            final ResolvedType genericType = resolvedType.getTypeParameters().get(0);

            return (T) readList(wrapper, genericType, listProperty);
        }

        return readObject(wrapper, resolvedType);
    }

    /**
     * The tag and type are stored in context before parsing so the value parser can inspect them.
     * Built-in parsers consume only the TEXT, so the matching END_TAG is consumed here. For
     * example, with <Age>42</Age> parse reads "42", the lookahead is END_TAG Age, and next() takes
     * it.
     */
    private <T> T readPrimitive(final XmlPullParserWrapper wrapper, ResolvedType resolvedType)
            throws XmlPullParserException {

        final String tag = wrapper.getName();

        context.type = resolvedType;
        context.tag = tag;
        final T value = (T) context.valueParsers.get(resolvedType.getErasedType()).parse(wrapper, context);

        if (wrapper.peek() == END_TAG && tag.equals(wrapper.peekName())) {
            wrapper.next(); // consume END_TAG
        }

        return value;
    }

    /**
     * Requires exactly TEXT then END_TAG, so an empty <Mode/> fails with "Was expecting TEXT, got
     * END_TAG". Any EnumBuilder failure is rethrown as XmlPullParserException.
     */
    private <T> T readEnum(final XmlPullParserWrapper wrapper, ResolvedType resolvedType)
            throws XmlPullParserException {

        wrapper.assertNext(TEXT);
        String tagValue = wrapper.getText();
        wrapper.assertNext(END_TAG);

        ResolvedTypeWithMembers resolvedTypeWithMembers = memberResolver.resolve(resolvedType, annoConfig, null);

        try {
            return EnumBuilder.fromString(resolvedType,
                    resolvedTypeWithMembers,
                    tagValue,
                    options.shouldThrowUnknownEnums());
        } catch (EnumBuilder.EnumBuilderException e) {
            throw new XmlPullParserException(e.toString());
        }
    }

    /**
     * Unwrapped (no annotation, or wrapped=false): the current START_TAG is already the first
     * item, and items are the run of same-named siblings, e.g. <Lap>..</Lap><Lap>..</Lap> followed
     * by <Name>. Wrapped: the current tag encloses the items, as in <Laps><Lap>..</Lap></Laps>,
     * and an immediately closed wrapper yields an empty list.
     */
    private <T> List<T> readList(final XmlPullParserWrapper wrapper, ResolvedType genericsType,
                                 XmlListProperty listProperty) throws XmlPullParserException {

        final boolean wrapped = listProperty != null && listProperty.wrapped();
        final boolean isStandard = genericsType.isInstanceOf(List.class);
        String listTag = "";

        if (wrapped) {
            listTag = wrapper.getName();
            wrapper.skipNextExtraText();

            // Moves onto the first item's START_TAG, or onto the wrapper's END_TAG when there are
            // no items.
            if (wrapper.next() == END_TAG) {
                return new ArrayList<>(); // empty wrapped tag
            }
        }

        final List<T> outList = new ArrayList<>();
        final String valueTag = wrapper.getName();

        while (true) {
            boolean emptyItem = false;

            // For items that are lists, the item tag is entered here, e.g.
            // <Row><V>1</V><V>2</V></Row>, so the inner unwrapped readList starts on <V>. An item
            // with nothing inside becomes an empty inner list.
            if (isStandard) {
                wrapper.skipNextExtraText();

                emptyItem = wrapper.next() == END_TAG; // empty inner list
            }

            if (emptyItem) {
                outList.add((T) new ArrayList<>());
            } else {
                outList.add((T) readValue(wrapper, genericsType, null));

                // The inner list stops at its last element's END_TAG, so the enclosing item's
                // END_TAG is still pending.
                if (isStandard) {
                    wrapper.assertNext(END_TAG);
                }
            }

            // Whitespace after an END_TAG is dropped by the wrapper, so the lookahead here is the
            // next sibling's START_TAG when another item follows.
            if (wrapper.peek() != START_TAG || !valueTag.equals(wrapper.peekName())) {
                break; // no more value tags for this list
            }

            wrapper.next(); // consume valueTag
        }

        if (wrapped) {
            wrapper.assertNext(END_TAG);

            if (!listTag.equals(wrapper.getName())) {
                throw new XmlPullParserException("Start-End TAG missmatch when reading wrapped List: "
                        + listTag + " != " + wrapper.getName());
            }
        }

        return outList;
    }

    /**
     * Creates the object with its no-argument constructor, made accessible so private ones work.
     * It then fills the object from child elements until the lookahead is its own END_TAG. Any
     * constructor failure, including an exception thrown by the constructor itself, is reported
     * with the "empty constructor" message.
     */
    private <T> T readObject(XmlPullParserWrapper wrapper, ResolvedType resolvedType) throws XmlPullParserException {
        final String tag = wrapper.getName();
        final T obj;

        try {
            // 1st try to instantiate an object using its empty constructor
            T localObj = null;

            for (RawConstructor rawConstructor : resolvedType.getConstructors()) {
                Constructor<?> rawConstructor_ = rawConstructor.getRawMember();

                if (rawConstructor_.getParameterTypes().length > 0) {
                    continue; // skip non-empty constructors
                }

                rawConstructor_.setAccessible(true);
                localObj = (T) rawConstructor_.newInstance();
                break;
            }

            if (localObj == null) {
                throw new Exception();
            }

            obj = localObj;
        } catch (Exception e) {
            throw new XmlPullParserException("Could not instantiate " + resolvedType.getErasedType()
                    + ", does it have an empty constructor?");
        }

        ResolvedTypeWithMembers resolvedTypeWithMembers = memberResolver.resolve(resolvedType, annoConfig, null);

        while (wrapper.peek() != END_TAG) {
            // Text tokens between children are consumed here without any extra-text check.
            if (wrapper.next() == START_TAG) {
                String nextTag = wrapper.getName();
                XmlValueSetter xmlValueSetter = XmlValueSetter.create(resolvedTypeWithMembers, nextTag);

                // With throwMissingFields on (the default), a child tag that matches no field or
                // setter stops the parse.
                if (!xmlValueSetter.isValid() && options.shouldThrowMissingFields()) {
                    throw new XmlPullParserException("No setter found for tag '" + nextTag + "'");
                }

                // readValue returns with the child's END_TAG consumed, so the next peek sees
                // another child or this object's END_TAG.
                xmlValueSetter.trySetValue(obj, readValue(wrapper, xmlValueSetter.getType(),
                        xmlValueSetter.getListPropertyAnnotation()));
            }
        }

        wrapper.next(); // consume END_TAG

        if (!tag.equals(wrapper.getName())) {
            throw new XmlPullParserException("Start-End TAG missmatch when reading Object: "
                    + tag + " != " + wrapper.getName());
        }

        return obj;
    }

    //
    // Builder class
    //

    public static Builder builder(XmlPullParserProvider parserProvider) {
        return new Builder(parserProvider);
    }

    /**
     * build() passes these Options and Context by reference. Changes made after build() therefore
     * also reach parsers already built, and repeated build() calls share one configuration.
     */
    @SuppressWarnings("unchecked")
    public static class Builder {
        private final XmlPullParserProvider parserProvider;
        private final Options options;
        private final Context context;

        public Builder(XmlPullParserProvider parserProvider) {
            this.parserProvider = parserProvider;
            options = new Options();
            context = new Context();

            // Registered first so later registerValueParser or setDateFormat calls replace them;
            // the map keeps one parser per class.
            registerPrimitiveParsers();
        }

        /**
         * Looked up by exact erased class, so int.class and Integer.class are separate keys.
         */
        public <T> Builder registerValueParser(Class<T> cls, XmlValueParser<T> parser) {
            context.valueParsers.put(cls, parser);
            return this;
        }

        /**
         * When on, non-blank text where only elements are expected fails the parse: before the
         * root, inside a list wrapper, or after a closing tag.
         */
        public Builder setThrowExtraTexts(boolean flag) {
            options.throwExtraTexts = flag;
            return this;
        }

        public Builder setThrowMissingFields(boolean flag) {
            options.throwMissingFields = flag;
            return this;
        }

        public Builder setThrowUnknownEnums(boolean flag) {
            options.throwUnknownEnums = flag;
            return this;
        }

        /**
         * One SimpleDateFormat with this pattern and the US locale is created here and reused by
         * every call of the registered parser. A mismatch reports both the pattern and the text.
         */
        public Builder setDateFormat(final String dateFormat) {
            final DateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);

            return registerValueParser(Date.class, new XmlValueParser<Date>() {
                @Override
                public Date parse(XmlPullParserWrapper wrapper, Context context) throws XmlPullParserException {
                    wrapper.assertNext(TEXT);

                    try {
                        return sdf.parse(wrapper.getText());
                    } catch (ParseException e) {
                        throw new XmlPullParserException("Invalid date format: " + dateFormat
                                + " -> " + wrapper.getText());
                    }
                }
            });
        }

        public XmlParser build() {
            return new XmlParser(parserProvider, options, context);
        }

        /**
         * Each parser first requires a TEXT token, so <Count/> fails with "Was expecting TEXT"
         * instead of yielding zero, false or an empty string.
         */
        private void registerPrimitiveParsers() {
            // primitive parsers
            XmlValueParser<Integer> intParser = new XmlValueParser<Integer>() {
                @Override
                public Integer parse(XmlPullParserWrapper wrapper, Context context) throws XmlPullParserException {
                    wrapper.assertNext(TEXT);

                    try {
                        // The text is not trimmed: <Count>5</Count> gives 5, while <Count> 5
                        // </Count> or an out-of-range number fails with the format error.
                        return Integer.parseInt(wrapper.getText());
                    } catch (NumberFormatException e) {
                        throw new XmlPullParserException("Invalid format for integer: " + wrapper.getText());
                    }
                }
            };

            XmlValueParser<Float> floatParser = new XmlValueParser<Float>() {
                @Override
                public Float parse(XmlPullParserWrapper wrapper, Context context) throws XmlPullParserException {
                    wrapper.assertNext(TEXT);

                    try {
                        return Float.parseFloat(wrapper.getText());
                    } catch (NumberFormatException e) {
                        throw new XmlPullParserException("Invalid format for float: " + wrapper.getText());
                    }
                }
            };

            XmlValueParser<Boolean> booleanParser = new XmlValueParser<Boolean>() {
                @Override
                public Boolean parse(XmlPullParserWrapper wrapper, Context context) throws XmlPullParserException {
                    wrapper.assertNext(TEXT);

                    // Never fails: only "true" in any letter case gives true, and text such as "1"
                    // or "yes" gives false.
                    return Boolean.parseBoolean(wrapper.getText());
                }
            };

            XmlValueParser<String> stringParser = new XmlValueParser<String>() {
                @Override
                public String parse(XmlPullParserWrapper wrapper, Context context) throws XmlPullParserException {
                    wrapper.assertNext(TEXT);

                    return wrapper.getText();
                }
            };

            // register the default parsers for primitive types
            registerValueParser(int.class, intParser);
            registerValueParser(Integer.class, intParser);
            registerValueParser(float.class, floatParser);
            registerValueParser(Float.class, floatParser);
            registerValueParser(boolean.class, booleanParser);
            registerValueParser(Boolean.class, booleanParser);
            registerValueParser(String.class, stringParser);
        }
    };

    //
    // XmlParser options
    //

    static class Options {
        // default options
        private boolean throwExtraTexts = true;
        /**
         * Defaults: non-blank extra text and unmatched child tags fail the parse, while unknown
         * enum names are passed to EnumBuilder with its throwing flag off.
         */
        private boolean throwMissingFields = true;
        private boolean throwUnknownEnums = false;

        public Options() {}

        public boolean shouldThrowExtraTexts() {
            return throwExtraTexts;
        }

        public boolean shouldThrowMissingFields() {
            return throwMissingFields;
        }

        public boolean shouldThrowUnknownEnums() {
            return throwUnknownEnums;
        }
    }

    /**
     * Value parsers keyed by class, plus the tag name and resolved type that readPrimitive sets
     * before each parse call.
     */
    public static class Context {
        private final Map<Class<?>, XmlValueParser<?>> valueParsers = new HashMap<>();

        private String tag;
        private ResolvedType type;

        public ResolvedType getType() {
            return type;
        }

        public String getTag() {
            return tag;
        }

        /**
         * Returns null when nothing is registered for the erased type; List<String> asks for
         * List.class, not String.class.
         */
        public XmlValueParser<?> getParserFor(ResolvedType resolvedType) {
            return valueParsers.containsKey(resolvedType.getErasedType())
                    ? valueParsers.get(resolvedType.getErasedType()) : null;
        }
    }
}
