/*
 * Decides how a child tag's value is stored in an object, then stores it. create tries, in order:
 * a field whose XmlListProperty wrapperName equals the tag, a field whose XmlProperty value equals
 * it, a one-argument method named "set" plus the tag ignoring case, and a field named exactly like
 * the tag. A setter with neither field nor method is invalid. XmlParser uses getType() to choose
 * how to parse the value and getListPropertyAnnotation() to choose the list layout, then calls
 * trySetValue.
 */
package com.selrozo.movescount.util.xmlparser;

import com.fasterxml.classmate.ResolvedType;
import com.fasterxml.classmate.ResolvedTypeWithMembers;
import com.fasterxml.classmate.members.ResolvedField;
import com.fasterxml.classmate.members.ResolvedMethod;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class XmlValueSetter {
    private final ResolvedField field;
    private final ResolvedMethod method;

    private XmlValueSetter(ResolvedField field, ResolvedMethod method) {
        this.field = field;
        this.method = method;
    }

    private XmlValueSetter(ResolvedField field) {
        this(field, null);
    }

    private XmlValueSetter(ResolvedMethod method) {
        this(null, method);
    }

    private XmlValueSetter() {
        this(null, null);
    }

    public boolean isValid() {
        return field != null || method != null;
    }

    /**
     * For a method, the single argument's type is used. An invalid setter gives null.
     */
    public ResolvedType getType() {
        return field != null ? field.getType()
                : method != null ? method.getArgumentType(0) // only set first argument for setters
                : null;
    }

    /**
     * Methods carry no list layout, so lists stored through a setter method are read unwrapped.
     */
    public XmlListProperty getListPropertyAnnotation() {
        // we currently only support field annotations for Lists
        return field != null ? field.getAnnotations().get(XmlListProperty.class) : null;
    }

    /**
     * Access checks are disabled so private fields and methods work. A failure, such as a value
     * whose type does not fit, is printed and swallowed, and parsing continues without reporting
     * it.
     */
    public <T> void trySetValue(Object obj, T value) {
        if (field != null) {
            final Field rawField = field.getRawMember();
            rawField.setAccessible(true);

            try {
                rawField.set(obj, value);
                return;
            } catch (IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (method != null) {
            final Method rawMethod = method.getRawMember();
            rawMethod.setAccessible(true);

            try {
                rawMethod.invoke(obj, value);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static XmlValueSetter create(ResolvedTypeWithMembers typeWithMembers, String name) {
        // look for an field annotated with @XmlListProperty
        ResolvedField xmlListPropertyAnnotatedField = findXmlListPropertyAnnotatedField(typeWithMembers, name);

        if (xmlListPropertyAnnotatedField != null) {
            return new XmlValueSetter(xmlListPropertyAnnotatedField);
        }

        // look for an field annotated with @XmlProperty
        ResolvedField xmlPropertyAnnotatedField = findXmlPropertyAnnotatedField(typeWithMembers, name);

        if (xmlPropertyAnnotatedField != null) {
            return new XmlValueSetter(xmlPropertyAnnotatedField);
        }

        // try to use a setter method
        ResolvedMethod setter = findSetter(typeWithMembers, name);

        if (setter != null) {
            return new XmlValueSetter(setter);
        }

        // finally try to use a field with the correct name
        ResolvedField field = findField(typeWithMembers, name);

        if (field != null) {
            return new XmlValueSetter(field);
        }

        // if nothing was found, return invalid setter
        return new XmlValueSetter();
    }

    /**
     * Matches on wrapperName whether or not the list is wrapped. With the default empty
     * wrapperName, no tag matches.
     */
    private static ResolvedField findXmlListPropertyAnnotatedField(ResolvedTypeWithMembers typeWithMembers, String name) {
        for (ResolvedField field : typeWithMembers.getMemberFields()) {
            XmlListProperty listPropertyAnnotation = field.getAnnotations().get(XmlListProperty.class);

            if (listPropertyAnnotation != null && listPropertyAnnotation.wrapperName().equals(name)) {
                return field;
            }
        }

        return null;
    }

    private static ResolvedField findXmlPropertyAnnotatedField(ResolvedTypeWithMembers typeWithMembers, String name) {
        for (ResolvedField field : typeWithMembers.getMemberFields()) {
            XmlProperty propertyAnnotation = field.getAnnotations().get(XmlProperty.class);

            if (propertyAnnotation != null && propertyAnnotation.value().equals(name)) {
                return field;
            }
        }

        return null;
    }

    private static ResolvedMethod findSetter(ResolvedTypeWithMembers typeWithMembers, String name) {
        // Both sides are lowercased: tag "HeartRate" gives "setheartrate", which matches
        // setHeartRate. The first one-argument match in the member list is used.
        String setterName = "set" + name.toLowerCase();

        for (ResolvedMethod method : typeWithMembers.getMemberMethods()) {
            if (method.getArgumentCount() == 1 && method.getName().toLowerCase().equals(setterName)) {
                return method;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive comparison of field name and tag name.
     */
    private static ResolvedField findField(ResolvedTypeWithMembers typeWithMembers, String name) {
        for (ResolvedField field : typeWithMembers.getMemberFields()) {
            if (field.getName().equals(name)) {
                return field;
            }
        }

        return null;
    }
}
