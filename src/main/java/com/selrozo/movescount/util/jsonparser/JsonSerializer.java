/*
 * Writes Java objects as compact JSON text by reflection, the counterpart of JsonParser.
 * serializeValue appends to a single StringBuffer and dispatches on the resolved type: null first,
 * then a registered value serializer, then List, then enum as its toString in quotes, and any
 * other object as its non-transient fields, keyed by field name. Builder seeds serializers for
 * String, char and the primitive and boxed number and boolean types; Options decides whether null
 * fields are written. No whitespace is added between tokens.
 */
package com.selrozo.movescount.util.jsonparser;

import com.fasterxml.classmate.AnnotationConfiguration;
import com.fasterxml.classmate.AnnotationInclusion;
import com.fasterxml.classmate.GenericType;
import com.fasterxml.classmate.MemberResolver;
import com.fasterxml.classmate.ResolvedType;
import com.fasterxml.classmate.TypeResolver;
import com.fasterxml.classmate.members.ResolvedField;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonSerializer {
    public static class Builder {
        private final Context context;
        private final Options options;

        public Builder() {
            this.context = new Context();
            this.options = new Options();
            registerPrimitiveDeserializers();
        }

        /**
         * Defaults to false and only affects object fields; a null list element is always written
         * as null.
         */
        public Builder setShouldSerializeNulls(boolean shouldSerializeNulls) {
            this.options.shouldSerializeNulls = shouldSerializeNulls;
            return this;
        }

        /**
         * Replaces any serializer already registered for clazz.
         */
        public <T> Builder registerValueSerializer(Class<T> clazz, JsonValueSerializer serializer) {
            this.context.valueSerializers.put(clazz, serializer);
            return this;
        }

        /**
         * Context and Options are shared by reference, so builder calls after build still change
         * this serializer.
         */
        public JsonSerializer build() {
            return new JsonSerializer(this.context, this.options);
        }

        private void registerPrimitiveDeserializers() {
            final JsonValueSerializer stringSerializer = new JsonValueSerializer() {
                @Override
                public String serialize(Object object) {
                    String src = (String) object;
                    // Backslashes are escaped before quotes, so the backslashes added for quotes
                    // are not doubled again. Example: a"b\ is written as "a\"b\\". Control
                    // characters below 0x20 then take JSON's four-digit unicode escape, so a
                    // newline stays inside the string.
                    String escaped = src.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
                    StringBuilder json = new StringBuilder("\"");
                    for (char c : escaped.toCharArray()) {
                        json.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                    }
                    return json.append('"').toString();
                }
            };
            // Relies on toString, so 3 is written as 3, 2.5f as 2.5 and true as true, without
            // quotes.
            JsonValueSerializer primitiveSerializer = new JsonValueSerializer() {
                @Override
                public String serialize(Object object) {
                    return object.toString();
                }
            };

            registerValueSerializer(String.class, stringSerializer);
            registerValueSerializer(Integer.TYPE, primitiveSerializer);
            registerValueSerializer(Integer.class, primitiveSerializer);
            registerValueSerializer(Float.TYPE, primitiveSerializer);
            registerValueSerializer(Float.class, primitiveSerializer);
            registerValueSerializer(Double.TYPE, primitiveSerializer);
            registerValueSerializer(Double.class, primitiveSerializer);
            registerValueSerializer(Boolean.TYPE, primitiveSerializer);
            registerValueSerializer(Boolean.class, primitiveSerializer);
            registerValueSerializer(Long.TYPE, primitiveSerializer);
            registerValueSerializer(Long.class, primitiveSerializer);
            registerValueSerializer(Short.TYPE, primitiveSerializer);
            registerValueSerializer(Short.class, primitiveSerializer);
            registerValueSerializer(Byte.TYPE, primitiveSerializer);
            registerValueSerializer(Byte.class, primitiveSerializer);
            // A char is written as a one-character string.
            JsonValueSerializer charSerializer = new JsonValueSerializer() {
                @Override
                public String serialize(Object object) {
                    return stringSerializer.serialize(object.toString());
                }
            };
            registerValueSerializer(Character.TYPE, charSerializer);
            registerValueSerializer(Character.class, charSerializer);
        }
    }

    /**
     * Holds serialization flags; null fields are omitted unless shouldSerializeNulls is set.
     */
    public static class Options {
        private boolean shouldSerializeNulls;

        public Options() {
            this.shouldSerializeNulls = false;
        }
    }

    /**
     * Maps erased classes to their value serializers; serializeValue consults it before any other
     * rule.
     */
    public static class Context {
        private final Map<Class<?>, JsonValueSerializer> valueSerializers;

        public Context() {
            this.valueSerializers = new HashMap<Class<?>, JsonValueSerializer>();
        }
    }

    private final Context context;
    private final Options options;
    private final TypeResolver typeResolver;
    private final MemberResolver memberResolver;
    private final AnnotationConfiguration annoConfig;

    public static Builder builder() {
        return new Builder();
    }

    private JsonSerializer(Context context, Options options) {
        this.context = context;
        this.options = options;
        this.typeResolver = new TypeResolver();
        this.memberResolver = new MemberResolver(typeResolver);
        this.annoConfig = new AnnotationConfiguration.StdConfiguration(AnnotationInclusion.INCLUDE_BUT_DONT_INHERIT);
    }

    /**
     * The GenericType carries type arguments, so the elements of a List<Foo> are written as Foo.
     */
    public <T> String toString(T object, GenericType<T> type) {
        return serialize(object, typeResolver.resolve(type));
    }

    @SuppressWarnings("unchecked")
    public <T> String toString(T object) {
        // Resolves the runtime class, so any generic type arguments of object are not known here;
        // use the overload taking a GenericType for lists.
        return serialize(object, typeResolver.resolve(object.getClass()));
    }

    private <T> String serialize(T object, ResolvedType type) {
        StringBuffer buffer = new StringBuffer();
        serializeValue(buffer, object, type);
        return buffer.toString();
    }

    @SuppressWarnings("unchecked")
    private void serializeValue(StringBuffer buffer, Object object, ResolvedType type) {
        // Null is handled before any lookup, so no serializer ever receives null.
        if(null == object) {
            buffer.append("null");
        }
        else {
            // Registered serializers win over the List and enum rules, in the same way as
            // JsonParser.
            if (context.valueSerializers.containsKey(type.getErasedType())) {
                serializePrimitive(buffer, object, type);
            }
            else {
                if (type.isInstanceOf(List.class)) {
                    // The list's first type parameter gives the element type used for each
                    // element.
                    serializeList(buffer, (List<Object>) object, type.getTypeParameters().get(0));
                }
                else {
                    if (type.isInstanceOf(Enum.class)) {
                        serializeEnum(buffer, object);
                    }
                    else {
                        serializeObject(buffer, object, type);
                    }
                }
            }
        }
    }

    private void serializePrimitive(StringBuffer buffer, Object object, ResolvedType type) {
        buffer.append(context.valueSerializers.get(type.getErasedType()).serialize(object));
    }

    private void serializeEnum(StringBuffer buffer, Object object) {
        // toString equals name() unless the enum overrides it.
        buffer.append("\"").append(object.toString()).append("\"");
    }

    private void serializeList(StringBuffer buffer, List<?> list, ResolvedType type) {
        buffer.append("[");
        // A comma goes before every element after the first, so three values give [1,2,3] and an
        // empty list gives [].
        for(int i = 0; i < list.size(); i++) {
            if(i > 0) {
                buffer.append(",");
            }
            serializeValue(buffer, list.get(i), type);
        }
        buffer.append("]");
    }

    private void serializeObject(StringBuffer buffer, Object object, ResolvedType type) {
        buffer.append("{");
        boolean firstField = true;
        // Instance fields as resolved by classmate for this type; each one is read by reflection
        // from object.
        for(ResolvedField field : memberResolver.resolve(type, annoConfig, null).getMemberFields()) {
            // Transient fields are never written.
            if(!field.isTransient()) {
                Object value = null;
                try {
                    Field rawField = field.getRawMember();
                    rawField.setAccessible(true);
                    value = rawField.get(object);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // firstField tracks commas for written fields only. For fields a = null and b = 2
                // with nulls off, the result is {"b":2}; with nulls on, it is {"a":null,"b":2}.
                if(null != value || options.shouldSerializeNulls) {
                    if(!firstField) {
                        buffer.append(",");
                    }
                    firstField = false;
                    // The key is the Java field name, which matches JsonValueSetter's exact field
                    // lookup when the text is parsed back.
                    buffer.append("\"").append(field.getName()).append("\":");
                    // The value is written with the field's declared resolved type, not with its
                    // runtime class.
                    serializeValue(buffer, value, field.getType());
                }
            }
        }
        buffer.append("}");
    }
}
