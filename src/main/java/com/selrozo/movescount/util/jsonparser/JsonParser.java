/*
 * Reads JSON from a string or Reader into Java objects by reflection, guided by a classmate
 * ResolvedType. readInternal wraps the input in a Gson JsonReader and calls readValue, which
 * dispatches on the erased type: first a registered value parser, then enum, then List, and
 * otherwise a bean built with a no-argument constructor and filled key by key through
 * JsonValueSetter. readValue recurses for list elements and object members, so nesting follows the
 * target type. Builder gathers value parsers into a Context and flags into Options, which the
 * built parser keeps by reference. Reader errors surface to callers as JsonParseException.
 */
package com.selrozo.movescount.util.jsonparser;

import com.fasterxml.classmate.AnnotationConfiguration;
import com.fasterxml.classmate.AnnotationInclusion;
import com.fasterxml.classmate.GenericType;
import com.fasterxml.classmate.MemberResolver;
import com.fasterxml.classmate.ResolvedType;
import com.fasterxml.classmate.ResolvedTypeWithMembers;
import com.fasterxml.classmate.TypeResolver;
import com.fasterxml.classmate.members.RawConstructor;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.selrozo.movescount.util.EnumBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonParser {
    private final Context context;
    private final Options options;
    private final TypeResolver typeResolver;
    private final MemberResolver memberResolver;
    private final AnnotationConfiguration annoConfig;
    private final JsonReaderProvider readerProvider;

    private JsonParser(final JsonReaderProvider readerProvider, final Options options, Context context) {
        this.readerProvider = readerProvider;
        this.options = options;
        this.context = context;
        this.typeResolver = new TypeResolver();
        this.memberResolver = new MemberResolver(typeResolver);
        // INCLUDE_BUT_DONT_INHERIT keeps annotations declared on a member but does not carry them
        // over from overridden supertype members; the same configuration is used for enums and
        // objects.
        this.annoConfig = new AnnotationConfiguration.StdConfiguration(AnnotationInclusion.INCLUDE_BUT_DONT_INHERIT);
    }

    /**
     * Convenience entry; the whole string is wrapped in a StringReader and parsed like any other
     * Reader.
     */
    public <T> T read(final String jsonString, Class<T> clazz) throws JsonParseException {
        return read(new StringReader(jsonString), clazz);
    }

    public <T> T read(final String jsonString, GenericType<?> type) throws JsonParseException {
        return read(new StringReader(jsonString), type);
    }

    /**
     * The Class is resolved into a ResolvedType, so its declared generic field types are known
     * when members are read.
     */
    public <T> T read(final Reader inputReader, Class<T> clazz) throws JsonParseException {
        return readInternal(inputReader, typeResolver.resolve(clazz));
    }

    public <T> T read(final Reader inputReader, GenericType<?> type) throws JsonParseException {
        return readInternal(inputReader, typeResolver.resolve(type));
    }

    @SuppressWarnings("unchecked")
    private <T> T readInternal(final Reader inputReader, ResolvedType type) throws JsonParseException {
        // The provider decides leniency; this reader is not closed here, so the caller keeps
        // ownership of inputReader.
        final JsonReader reader = readerProvider.get(inputReader);
        T returnValue = null;
        try {
            returnValue = (T) readValue(reader, type);
        } catch (final IllegalStateException ise) {
            throw new JsonParseException("Invalid JSON syntax: " + ise.getMessage());
        } catch (final IOException ioe) {
            throw new JsonParseException("Could not read input: " + ioe.getMessage());
        }
        return returnValue;
    }

    @SuppressWarnings("unchecked")
    private <T> T readValue(final JsonReader reader, ResolvedType type) throws IOException {
        T returnValue = null;

        // Registered value parsers are checked before any other rule, so a parser registered for a
        // specific enum or List class replaces the built-in handling for it.
        if (context.valueParsers.containsKey(type.getErasedType())) {
            returnValue = (T) readPrimitive(reader, type);
        } else {
            if (type.isInstanceOf(Enum.class)) {
                returnValue = (T) readEnum(reader, type);
            } else if (type.isInstanceOf(List.class)) {
                // The element type is the list's first type parameter, so List<Integer> reads each
                // element through the Integer parser.
                returnValue = (T) readList(reader, type.getTypeParameters().get(0));
            } else {
                returnValue = (T) readObject(reader, type);
            }
        }
        return returnValue;
    }

    @SuppressWarnings("unchecked")
    private <T> T readPrimitive(final JsonReader reader, ResolvedType type) throws IOException {
        // Context.type is overwritten before every value-parser call, so a parser may read
        // context.getType() only while its own parse runs.
        this.context.type = type;
        return (T) context.valueParsers.get(type.getErasedType()).parse(reader, context);
    }

    private <T> T readEnum(final JsonReader reader, ResolvedType type) throws IOException {
        // A JSON null is consumed and gives null before any enum lookup.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        final String enumValue = reader.nextString();
        // The enum's members are resolved on every call and handed to EnumBuilder together with
        // the raw string.
        final ResolvedTypeWithMembers typeWithMembers = memberResolver.resolve(type, annoConfig, null);
        T returnValue;

        try {
            // Whether an unrecognised string raises depends on throwUnknownEnums, which defaults
            // to false.
            returnValue = EnumBuilder.<T>fromString(type, typeWithMembers, enumValue, options.shouldThrowUnknownEnums());
        } catch (final EnumBuilder.EnumBuilderException ebe) {
            throw new JsonParseException(ebe.toString());
        }
        return returnValue;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> readList(final JsonReader reader, ResolvedType type) throws IOException {
        List<T> returnList = null;

        // JSON null gives a null list, while [] gives an empty ArrayList; callers can tell the two
        // apart.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
        } else {
            reader.beginArray();
            returnList = new ArrayList<T>();

            // Elements are read until the closing bracket; each goes through readValue, so lists
            // of lists or of objects recurse.
            while (reader.peek() != JsonToken.END_ARRAY) {
                returnList.add((T) this.readValue(reader, type));
            }
            reader.endArray();
        }
        return returnList;
    }

    @SuppressWarnings("unchecked")
    private <T> T readObject(final JsonReader reader, ResolvedType type) throws IOException {
        T returnObject = null;

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
        } else {
            // The brace is consumed before instantiation, so a non-object token fails here with
            // IllegalStateException, which readInternal converts.
            reader.beginObject();
            try {
                Object instance = null;
                // The first constructor that takes no parameters is used; setAccessible lets a
                // private no-argument constructor work too.
                for (RawConstructor constructor : type.getConstructors()) {
                    Constructor<?> rc = constructor.getRawMember();
                    if(rc.getParameterTypes().length > 0) {
                        continue;
                    }
                    rc.setAccessible(true);
                    instance = rc.newInstance();
                    break;
                }

                // Reaching this point without an instance means no no-argument constructor exists.
                // The bare exception is caught just below, so this case and any reflective failure
                // get the same message.
                if (null == instance) {
                    throw new Exception();
                }
                returnObject = (T) instance;
            } catch (final Exception exception) {
                throw new JsonParseException("Could not instantiate " + type.getErasedType() + ", does it have an empty constructor?");
            }
            // Members are resolved once per object and reused for every key in it.
            final ResolvedTypeWithMembers typeWithMembers = memberResolver.resolve(type, annoConfig, null);

            while (reader.peek() != JsonToken.END_OBJECT) {
                if (reader.peek() != JsonToken.NAME) {
                    throw new JsonParseException("Object contained other than name");
                }

                final String tagValue = reader.nextName();
                // A setter method is preferred over a field of the same name; see
                // JsonValueSetter.create.
                final JsonValueSetter valueSetter = JsonValueSetter.create(typeWithMembers, tagValue);

                if (valueSetter.isValid()) {
                    // The value is read with the member's declared type, so nested objects and
                    // lists recurse with their own types.
                    T value = (T) this.readValue(reader, valueSetter.getType());
                    valueSetter.trySetValue(returnObject, value);
                } else if (options.shouldThrowMissingFields()) {
                    throw new JsonParseException("No setter found for tag '" + tagValue + "'");
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        return returnObject;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Parse-time state shared by every value parser: the registry of parsers keyed by erased
     * class, and the type of the value being read.
     */
    public static class Context {
        private ResolvedType type;
        private final Map<Class<?>, JsonValueParser<?>> valueParsers;

        public Context() {
            valueParsers = new HashMap<Class<?>, JsonValueParser<?>>();
        }

        public ResolvedType getType() {
            return type;
        }
    }

    /**
     * Defaults: unknown keys raise, unknown enum strings do not.
     */
    static class Options {
        private boolean throwMissingFields;
        private boolean throwUnknownEnums;

        public Options() {
            this.throwMissingFields = true;
            this.throwUnknownEnums = false;
        }

        public boolean shouldThrowMissingFields() {
            return this.throwMissingFields;
        }

        public boolean shouldThrowUnknownEnums() {
            return this.throwUnknownEnums;
        }
    }

    /**
     * Collects parsers and flags; the primitive parsers are registered in the constructor, so a
     * later registerValueParser for the same class replaces the default.
     */
    public static class Builder {
        private final Options options;
        private final Context context;
        private boolean lenient;

        public Builder() {
            this.options = new Options();
            this.context = new Context();
            this.lenient = false;
            registerPrimitiveParsers();
        }

        /**
         * HashMap.put replaces any parser already held for clazz; the last registration wins.
         */
        public <T> Builder registerValueParser(Class<T> clazz, JsonValueParser<T> parser) {
            this.context.valueParsers.put(clazz, parser);
            return this;
        }

        public Builder setThrowMissingFields(boolean throwMissingFields) {
            this.options.throwMissingFields = throwMissingFields;
            return this;
        }

        public Builder setThrowUnknownEnums(boolean throwUnknownEnums) {
            this.options.throwUnknownEnums = throwUnknownEnums;
            return this;
        }

        public Builder setLenient(boolean lenient) {
            this.lenient = lenient;
            return this;
        }

        /**
         * Options and Context are passed by reference, so builder calls made after build still
         * change this parser. Leniency is read through Builder.this each time a reader is created,
         * so setLenient after build also affects later reads.
         */
        public JsonParser build() {
            return new JsonParser(new JsonReaderProvider() {
                @Override
                public JsonReader get(final Reader reader) {
                    final JsonReader jsonReader = new JsonReader(reader);
                    jsonReader.setLenient(Builder.this.lenient);
                    return jsonReader;
                }
            }, this.options, this.context);
        }

        /**
         * Parsers for primitive types implement JsonValueParser directly, so a JSON null fails in
         * JsonReader with IllegalStateException and becomes a JsonParseException. The boxed and
         * String parsers extend JsonValueParserImpl, which turns null into null.
         */
        private void registerPrimitiveParsers() {
            registerValueParser(Integer.TYPE, new JsonValueParser<Integer>() {
                @Override
                public Integer parse(final JsonReader reader, JsonParser.Context context) throws IOException {
                    // JsonReader also accepts a quoted number such as "5", but a value with a
                    // fractional part, such as 1.5, raises NumberFormatException, which
                    // readInternal does not convert.
                    return reader.nextInt();
                }
            });

            registerValueParser(Integer.class, new JsonValueParserImpl<Integer>() {
                @Override
                public Integer doParse(final JsonReader reader, JsonParser.Context context) throws IOException {
                    return reader.nextInt();
                }
            });

            registerValueParser(Double.TYPE, new JsonValueParser<Double>() {
                @Override
                public Double parse(final JsonReader reader, JsonParser.Context context) throws IOException {
                    return reader.nextDouble();
                }
            });

            registerValueParser(Double.class, new JsonValueParserImpl<Double>() {
                @Override
                public Double doParse(final JsonReader reader, JsonParser.Context context) throws IOException {
                    return reader.nextDouble();
                }
            });

            registerValueParser(Float.TYPE, new JsonValueParser<Float>() {
                @Override
                public Float parse(final JsonReader reader, JsonParser.Context context) throws IOException {
                    // The double is narrowed to float, so digits beyond float precision are lost;
                    // 0.1 becomes the nearest float value.
                    return (float) reader.nextDouble();
                }
            });

            registerValueParser(Float.class, new JsonValueParserImpl<Float>() {
                @Override
                public Float doParse(final JsonReader reader, JsonParser.Context context) throws IOException {
                    return (float) reader.nextDouble();
                }
            });

            registerValueParser(Boolean.TYPE, new JsonValueParser<Boolean>() {
                @Override
                public Boolean parse(final JsonReader reader, JsonParser.Context context) throws IOException {
                    return reader.nextBoolean();
                }
            });

            registerValueParser(Boolean.class, new JsonValueParserImpl<Boolean>() {
                @Override
                public Boolean doParse(final JsonReader reader, JsonParser.Context context) throws IOException {
                    return reader.nextBoolean();
                }
            });

            // Only String.class is registered, and JsonReader.nextString also returns a number
            // token as its text, so 42 reads as "42".
            registerValueParser(String.class, new JsonValueParserImpl<String>() {
                @Override
                public String doParse(final JsonReader reader, JsonParser.Context context) throws IOException {
                    return reader.nextString();
                }
            });
        }
    }
}
