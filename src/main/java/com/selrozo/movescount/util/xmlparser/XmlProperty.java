/*
 * Gives a field the exact tag name XmlValueSetter maps to it, checked before setters and plain
 * names.
 */
package com.selrozo.movescount.util.xmlparser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlProperty {
    String value();
}
